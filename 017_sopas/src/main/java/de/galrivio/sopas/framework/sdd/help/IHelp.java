package de.galrivio.sopas.framework.sdd.help;

import java.io.IOException;

/**
 * Instances of this interface are providing access to different kind of help offered by the SDD Repository.
 */
public interface IHelp {
    /**
     * Kind of help content, as reported by getType. PDF is the only value.
     */
    public enum HelpType {
        PDF
    }

    /**
     * Opens the help content (i.e.: Pdf file- Web Page etc.) for the end user.
     * 
     * @throws IOException in case the help content can not be shown to the end user
     */
    public void open() throws IOException;

    /**
     * Opens the given anchor within the help content (i.e.: Pdf file- Web Page etc.) for the end user.
     * 
     * @param target the anchor name to open
     * @throws IOException in case the help content can not be shown to the end user
     */
    public void open(String target) throws IOException;

    public HelpType getType();
}
