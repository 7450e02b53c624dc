package de.galrivio.sopas.terminalfx.internal.view.common.fileselection;

import de.galrivio.sopas.one.toolkit.fx.stage.FileChooser;
import de.galrivio.sopas.resources.ResourceDriver;

/**
 * File Chooser for the "Send File" action.
 */
public class SendFileChooser extends FileChooser {

    /** terminal resource driver.*/
    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(SendFileChooser.class);
    
    /**
     * Creates a new terminal specific file chooser for the "Send File" action.
     */
    public SendFileChooser() {
        // The title is fixed once here, unlike LogfileFileChooser, which sets it on every show.
        setTitle(RES.getString("filechooser.open.title"));
        
        javafx.stage.FileChooser.ExtensionFilter l_logFileExtensionFilter = new javafx.stage.FileChooser.ExtensionFilter(RES.getString("filechooser.filter.sendfile.description"), "*.txt");
        getExtensionFilters().add(l_logFileExtensionFilter);
        // The only filter is "*.txt", and it is preselected.
        setSelectedExtensionFilter(l_logFileExtensionFilter);
    }
    
}
