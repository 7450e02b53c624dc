package de.galrivio.sopas.fileformat.interfaces;

/**
 * This class defines constants that are used as key in the
 * properties map passed to the package implementation in
 * {@link IFileFormatConfigWizard#showWizard}.
 * 
 */
public interface IFileFormatConfigDialog
{
    /**
     * Key for current configured data. This map contains
     * configuration data that have been read from an existing package
     * file or as the result from a successful configuration dialog.
     * <p>
     * The settled entries are not retrievable from outside.
     */
    public final static String KEY_CONFIG              = "KEY_CONFIG";

    /**
     * Key for information about the loaded file format. This map contains
     * information that has been read from the loaded package file.
     * It will be only filled in case a file is loaded.
     * <p>
     * The settled entries are not retrievable from outside.
     */
    public final static String KEY_FILEFORMAT_INFO     = "KEY_FILEFORMAT_INFO";

    /**
     * Key for current configured data. This configuration
     * information refers to the connection peer that will be used
     * later on in the /relgen wizard.
     */
    public final static String KEY_PEER                = "KEY_PEER";

    /**
     * Key for the parent dialog.
     */
    public final static String KEY_PARENT_DIALOG       = "KEY_PARENT_DIALOG";

}
