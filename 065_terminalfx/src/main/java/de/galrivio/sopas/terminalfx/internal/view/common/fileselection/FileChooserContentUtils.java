package de.galrivio.sopas.terminalfx.internal.view.common.fileselection;

import de.galrivio.sopas.resources.ResourceDriver;

import java.nio.file.Path;

import javafx.stage.FileChooser;

/**
 * Utility for creating specific {@link FileChooserContent} instances. 
 */
public class FileChooserContentUtils {

    /** terminal resource driver.*/
    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(LogfileFileChooser.class);

    /**
     * Create a {@link FileChooserContent} for the Save Log file. The file dialog has extension filter ".log" and ".txt".
     * 
     * @param file the initial directory.
     */
    public static FileChooserContent createSaveLogFileContent(Path file) {
        // The description passed to select must match the one used in addExtensionFilter exactly,
        // or build() throws. If both description resources resolved to the same text, the two
        // filters would merge into one entry with "*.log" and "*.txt".
        return FileChooserContent.FileChooserBuilder.create()
                .title(RES.getString("filechooser.save.title"))
                .addExtensionFilter(RES.getString("filechooser.filter.logfile.description"), "*.log")
                .addExtensionFilter(RES.getString("filechooser.filter.txtfile.description"), "*.txt")
                .select(RES.getString("filechooser.filter.logfile.description"))
                .initialDirectory(file)
                .build();
    }

    /**
     * Create a {@link FileChooserContent} for the Open Log file. The file dialog only has the extension filter ".log".
     * 
     * @param file the initial directory.
     */
    public static FileChooserContent createOpenLogFileContent(Path file) {
        return FileChooserContent.FileChooserBuilder.create()
                .title(RES.getString("filechooser.open.title"))
                .addExtensionFilter(RES.getString("filechooser.filter.logfile.description"), "*.log")
                .select(RES.getString("filechooser.filter.logfile.description"))
                .initialDirectory(file)
                .build();
    }

    /**
     * Create the file chooser content for the "Send file" action.
     * 
     * @return the content for the open dialog.
     */
    public static FileChooserContent createTextFileFileChooserContent(Path initialDirectory) {
        // Uses the same open title as the log file dialog but only a "*.txt" filter under its own
        // description.
        return FileChooserContent.FileChooserBuilder.create()
                .title(RES.getString("filechooser.open.title"))
                .addExtensionFilter(RES.getString("filechooser.filter.sendfile.description"), "*.txt")
                .select(RES.getString("filechooser.filter.sendfile.description"))
                .initialDirectory(initialDirectory).build();
    }
    
    /**
     * Creates the extension filter for log files.
     * 
     * @return the extension filter.
     */
    public static FileChooser.ExtensionFilter createLogFileExtensionFilter() {
        // Uses the same resource key as the log filter in the content builders, so both dialogs
        // show the same description.
        return new FileChooser.ExtensionFilter(RES.getString("filechooser.filter.logfile.description"), "*.log");
    }

    /**
     * Creates the extension filter for text files.
     * 
     * @return the extension filter.
     */
    public static FileChooser.ExtensionFilter createTextFileExtensionFilter() {
        return new FileChooser.ExtensionFilter(RES.getString("filechooser.filter.txtfile.description"), "*.txt");
    }
    
}
