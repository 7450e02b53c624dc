package de.galrivio.sopas.terminalfx.internal.view.common.fileselection;

import java.io.File;
import java.util.List;

/**
 * Service Interface for handling file selection.
 * 
 */
public interface IFileSelectionHandler {
    
    /**
     * Opens a file dialog, to choose a file.
     *
     * @param content the content to the file chooser.
     * @return the selected file.
     */
    public File handleOpenFile(FileChooserContent content);
    
    /**
     * Opens a file dialog, to choose one or multiple files.
     *
     * @param content the content to the file chooser.
     * @return the selected files.
     */
    public List<File> handleOpenMultipleFiles(FileChooserContent content);
    
    /**
     * Opens a file dialog, to choose a file.
     *
     * @param content the content to the file chooser.
     * @return the selected file.
     */
    public File handleSaveFile(FileChooserContent content);
    
    /**
     * Opens a directory dialog, to choose a directory.
     *
     * @param content the content to the directory chooser.
     * @return the selected directory.
     */
    public File handleChooseDirectory(FileChooserContent content);

}
