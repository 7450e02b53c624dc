/*
 * Sets up a toolkit file chooser with log and text file filters, with the log filter chosen first.
 * Before each open or save dialog it sets a localized title that matches that dialog.
 */
package de.galrivio.sopas.terminalfx.internal.view.common.fileselection;

import de.galrivio.sopas.one.toolkit.fx.stage.FileChooser;
import de.galrivio.sopas.resources.ResourceDriver;

import java.io.File;

import javafx.stage.Window;

/**
 * File Chooser for log files and text files.
 */
public class LogfileFileChooser extends FileChooser {
    /**
     * Bound to this class, as is the resource driver in FileChooserContentUtils, so both read the
     * same resource keys.
     */
    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(LogfileFileChooser.class);
    
    /**
     * Constructs a new terminal specific file chooser.
     *
     * Adds the extension filters for log file and text file.
     */
    public LogfileFileChooser() {
        javafx.stage.FileChooser.ExtensionFilter l_logFileExtensionFilter = FileChooserContentUtils.createLogFileExtensionFilter();
        getExtensionFilters().add(l_logFileExtensionFilter);
        
        javafx.stage.FileChooser.ExtensionFilter l_textFileExtensionFilter = FileChooserContentUtils.createTextFileExtensionFilter();
        getExtensionFilters().add(l_textFileExtensionFilter);
        
        // Passes the same log filter instance that was added above, so the dialog opens with it
        // selected.
        setSelectedExtensionFilter(l_logFileExtensionFilter);
    }
    
    @Override
    public File showOpenDialog(final Window ownerWindow) {
        // The title is set on every call, so one instance used for both dialogs always shows the
        // title of the dialog being opened.
        setTitle(RES.getString("filechooser.open.title"));
        return super.showOpenDialog(ownerWindow);
    };
    
    @Override
    public File showSaveDialog(final Window ownerWindow) {
        setTitle(RES.getString("filechooser.save.title"));
        return super.showSaveDialog(ownerWindow);
    };
}
