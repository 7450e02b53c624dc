package de.galrivio.sopas.terminalfx.internal.view.common.fileselection;

import de.galrivio.sopas.one.toolkit.fx.FXUtil;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.scene.Node;
import javafx.stage.DirectoryChooser;
import javafx.stage.FileChooser;
import javafx.stage.Window;

/**
 * FileSelectionHandler for JFX applications. Opens the native File Dialogs of the OS.
 */
public class FXFileSelectionHandler implements IFileSelectionHandler {
    
    /**Logging Facility.*/
    private final static Logger LOG = Logger.getLogger(FXFileSelectionHandler.class.getName());
    
    /**parent control*/
    private final Node m_parent;
    
    /**owner window*/
    private Window m_owner;
    
    /**
     * Construct a {@link FXFileSelectionHandler} for the given {@link Window}
     * @param owner the Window which called the Dialog.
     */
    public FXFileSelectionHandler(final Window owner) {
        this(owner, null);
    }
    
    /**
     * Construct a {@link FXFileSelectionHandler} for the given {@link Node}
     * @param parent the Node whose window owns the Dialog.
     */
    public FXFileSelectionHandler(final Node parent) {
        this(null, parent);
    }
    
    /**
     * Construct a {@link FXFileSelectionHandler} for the given {@link Window} and {@link Node}
     * @param owner the Window which called the Dialog.
     * @param parent the Node whose window owns the Dialog.
     */
    public FXFileSelectionHandler(final Window owner, final Node parent) {
        m_owner = owner;
        m_parent = parent;
    }

    /**
     * Sets the owner if the parent node is set.
     */
    private void verifyOwner() {
        if (m_parent != null) {
            // A parent node takes precedence over a given owner and is looked up again on every
            // call, so the owner follows the node's current window. The parent must be in a scene,
            // or getScene() returns null and this line throws.
            m_owner = m_parent.getScene().getWindow();
        }
        
        if (m_owner != null) {
            return;
        }
        
        // Reached when neither an owner nor a parent was given. The dialogs are never shown
        // without an owner window.
        throw new NullPointerException("Owner must not be null!");
    }
    
    /* (non-Javadoc)
     * @see de.galrivio.sopas.terminalfx.internal.view.common.fileselection.IFileSelectionHandler#handleOpenFile(de.galrivio.sopas.terminalfx.internal.view.common.fileselection.FileChooserContent)
     */
    @Override
    public File handleOpenFile(final FileChooserContent content) {
        verifyOwner();
        
        try {
            // The chooser is built and shown inside the callback, and the callback's result is
            // returned. Cancelling the dialog passes through whatever FileChooser returns.
            return FXUtil.callLaterAndWait(() -> {
                FileChooser l_fileChooser = createFileChooser(content);
                return l_fileChooser.showOpenDialog(m_owner);
            });
        } catch (InvocationTargetException e) {
            // Failures are logged and then rethrown unchecked, so callers of the interface need no
            // checked exception handling.
            LOG.log(Level.SEVERE, "Error on showing open file dialog!", e);
            throw new RuntimeException(e);
        }
    }

    /* (non-Javadoc)
     * @see de.galrivio.sopas.terminalfx.internal.view.common.fileselection.IFileSelectionHandler#handleOpenMultipleFiles(de.galrivio.sopas.terminalfx.internal.view.common.fileselection.FileChooserContent)
     */
    @Override
    public List<File> handleOpenMultipleFiles(final FileChooserContent content) {
        verifyOwner();
        
        try {
            return FXUtil.callLaterAndWait(() -> {
                FileChooser l_fileChooser = createFileChooser(content);
                // The returned list comes from showOpenMultipleDialog unchanged.
                return l_fileChooser.showOpenMultipleDialog(m_owner);
            });
        } catch (InvocationTargetException e) {
            LOG.log(Level.SEVERE, "Error on showing open multiple file dialog!", e);
            throw new RuntimeException(e);
        }
    }

    /* (non-Javadoc)
     * @see de.galrivio.sopas.terminalfx.internal.view.common.fileselection.IFileSelectionHandler#handleSaveFile(de.galrivio.sopas.terminalfx.internal.view.common.fileselection.FileChooserContent)
     */
    @Override
    public File handleSaveFile(final FileChooserContent content) {
        this.verifyOwner();
        
        try {
            return FXUtil.callLaterAndWait(() -> {
                FileChooser l_fileChooser = createFileChooser(content);
                return l_fileChooser.showSaveDialog(m_owner);
            });
        } catch (InvocationTargetException e) {
            LOG.log(Level.SEVERE, "Error on showing save file dialog!", e);
            throw new RuntimeException(e);
        }
    }
    
    /* (non-Javadoc)
     * @see de.galrivio.sopas.terminalfx.internal.view.common.fileselection.IFileSelectionHandler#handleChooseDirectory(de.galrivio.sopas.terminalfx.internal.view.common.fileselection.FileChooserContent)
     */
    @Override
    public File handleChooseDirectory(final FileChooserContent content) {
        verifyOwner();

        try {
            return FXUtil.callLaterAndWait(() -> {
                DirectoryChooser l_dirChooser = createDirectoryChooser(content);
                return l_dirChooser.showDialog(m_owner);
            });
        } catch (InvocationTargetException e) {
            LOG.log(Level.SEVERE, "Error on showing choose directory dialog!", e);
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Creates a {@link FileChooser} for the {@link FileChooserContent}. 
     * 
     * @param content the content of the file chooser.
     * @return the file chooser.
     */
    private FileChooser createFileChooser(final FileChooserContent content) {
        FileChooser l_fileChooser = new FileChooser();
        
        // set title: if (title == null or empty) default native title will be used.
        if (content.getTitle() != null && !content.getTitle().isEmpty()) {
            l_fileChooser.setTitle(content.getTitle());
        }
        
        // An empty name is treated like null and leaves the name field unset.
        if (content.getInitialFileName() != null && !content.getInitialFileName().isEmpty()) {
            l_fileChooser.setInitialFileName(content.getInitialFileName());
        }
        
        // check if initial directory is set and if it is a valid directory
        if (content.getInitialDirectory() != null 
                && content.getInitialDirectory().exists() 
                && content.getInitialDirectory().isDirectory()) {
            l_fileChooser.setInitialDirectory(content.getInitialDirectory());
        }
        
        // if filter set
        if (!content.getExtensionFiltersUnmodifiable().isEmpty()) {
            // Filters go through a HashMap, so their order in the dialog follows the map's
            // iteration order, not the order they were added in the builder.
            Map<String, FileChooser.ExtensionFilter> l_filter = new HashMap<String, FileChooser.ExtensionFilter>();
            
            content.getExtensionFiltersUnmodifiable().forEach((description, extensions) -> 
                l_filter.put(description, new FileChooser.ExtensionFilter(description, extensions)));
            l_fileChooser.getExtensionFilters().addAll(l_filter.values());
            
            // selected filter only if filter exit
            if (content.getSelectedExtensionFilter() != null) {
                // The selection is looked up by description. FileChooserBuilder.build rejects
                // unknown names, so content from that builder always finds its filter here.
                l_fileChooser.setSelectedExtensionFilter(l_filter.get(content.getSelectedExtensionFilter()));
            }
        }
        return l_fileChooser;
    }
    
    /**
     * Creates a {@link DirectoryChooser} for the given {@link FileChooserContent}.
     * 
     * @param content the content of the directory chooser.
     * @return the directory chooser.
     */
    private DirectoryChooser createDirectoryChooser(final FileChooserContent content) {
        DirectoryChooser l_dirChooser = new DirectoryChooser();
        
        // Same rules as for the file chooser: title only if non-empty, initial directory only if
        // it exists and is a directory.
        if (content.getTitle() != null && !content.getTitle().isEmpty()) {
            l_dirChooser.setTitle(content.getTitle());
        }
        
        if (content.getInitialDirectory() != null 
                && content.getInitialDirectory().exists() 
                && content.getInitialDirectory().isDirectory()) {
            l_dirChooser.setInitialDirectory(content.getInitialDirectory());
        }
        
        return l_dirChooser;
    }

}
