package de.galrivio.sopas.idefix.binding.api.errors;

/**
 * Indicates that the member path is not valid for the selected CID file
 */
public class DFXInvalidMemberPathError extends Error{

    /**
     * The message joins the item name and the path with a dot: "Cfg" and "a" give "Cfg.a".
     */
    public DFXInvalidMemberPathError(String cidItemName, String memberPath) {
        super(String.format("No CID element for path %s.%s found", cidItemName, memberPath));
    }
    public DFXInvalidMemberPathError(String cidItemName, String memberPath, Exception cause) {
        super(String.format("No CID element for path %s.%s found", cidItemName, memberPath), cause);
    }
}
