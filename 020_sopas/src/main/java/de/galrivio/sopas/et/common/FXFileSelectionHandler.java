/*
 * Shows JavaFX open, open-multiple, save and choose-directory dialogs described by a
 * FileChooserContent, and returns what the user picked. Each handle method first resolves the
 * owner window, then builds a chooser from an application-context bean. The chooser is shown
 * through FXUtil.callLaterAndWait, which returns the dialog's result to the caller. If the dialog
 * fails, the error is logged and rethrown as a RuntimeException. The handler can be built from a
 * Window, a Node or both; a given Node overrides the owner on every call.
 */
package de.galrivio.sopas.et.common;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.etlogic.tasks.common.FileChooserContent;
import de.galrivio.sopas.etlogic.tasks.common.IFileSelectionHandler;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.stage.FileChooser;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.scene.Node;
import javafx.stage.DirectoryChooser;
import javafx.stage.Window;

public class FXFileSelectionHandler implements IFileSelectionHandler {
    private static final Logger LOG = Logger.getLogger(FXFileSelectionHandler.class.getName());
    private final Node m_parent;
    /**
     * Not final because verifyOwner replaces it with the parent node's current window.
     */
    private Window m_owner;

    public FXFileSelectionHandler(final Window owner) {
        this(owner, null);
    }

    public FXFileSelectionHandler(final Node parent) {
        this(null, parent);
    }

    public FXFileSelectionHandler(final Window owner, final Node parent) {
        m_owner = owner;
        m_parent = parent;
    }

    /**
     * A parent node must already be in a scene when a dialog is requested, otherwise getScene() is
     * null. If the owner is still null afterwards, the call fails with a NullPointerException.
     */
    private void verifyOwner() {
        if (m_parent != null)
            m_owner = m_parent.getScene().getWindow();


        Objects.requireNonNull(m_owner, "Owner must not be null!");
    }

    @Override
    public File handleOpenFile(final FileChooserContent content) {
        verifyOwner();

        try {
            // By JavaFX FileChooser rules, a dialog the user cancels yields null, which is passed
            // straight back to the caller.
            return FXUtil.callLaterAndWait(() -> {
                return createFileChooser(content).showOpenDialog(m_owner);
            });
        } catch (final InvocationTargetException e) {
            LOG.log(Level.SEVERE, "Error on showing open file dialog!", e);
            throw new RuntimeException(e);
        }

    }

    @Override
    public List<File> handleOpenMultipleFiles(final FileChooserContent content) {
        verifyOwner();

        try {
            return FXUtil.callLaterAndWait(() -> {
                return createFileChooser(content).showOpenMultipleDialog(m_owner);
            });
        } catch (final InvocationTargetException e) {
            LOG.log(Level.SEVERE, "Error on showing open multiple file dialog!", e);
            throw new RuntimeException(e);
        }

    }

    @Override
    public File handleSaveFile(final FileChooserContent content) {
        verifyOwner();

        try {
            return FXUtil.callLaterAndWait(() -> {
                return createFileChooser(content).showSaveDialog(m_owner);
            });
        } catch (final InvocationTargetException e) {
            LOG.log(Level.SEVERE, "Error on showing save file dialog!", e);
            throw new RuntimeException(e);
        }

    }

    @Override
    public File handleChooseDirectory(final FileChooserContent content) {
        verifyOwner();

        try {
            return FXUtil.callLaterAndWait(() -> {
                return createDirectoryChooser(content).showDialog(m_owner);
            });
        } catch (final InvocationTargetException e) {
            LOG.log(Level.SEVERE, "Error on showing choose directory dialog!", e);
            throw new RuntimeException(e);
        }
    }

    private FileChooser createFileChooser(final FileChooserContent content) {
        // Title, file name and directory are copied only when usable, so empty or missing settings
        // leave the chooser's own defaults in place.
        final FileChooser l_fileChooser = (FileChooser)AppContext.getBean("FileChooser");

        if (content.getTitle() != null && !content.getTitle().isEmpty()) {
            l_fileChooser.setTitle(content.getTitle());
        }

        if (content.getInitialFileName() != null && !content.getInitialFileName().isEmpty()) {
            l_fileChooser.setInitialFileName(content.getInitialFileName());
        }

        // An initial directory that no longer exists, or is a plain file, is skipped instead of
        // being passed on.
        if (content.getInitialDirectory() != null && content.getInitialDirectory().exists() && content.getInitialDirectory().isDirectory()) {
            l_fileChooser.setInitialDirectory(content.getInitialDirectory());
        }

        if (!content.getExtensionFiltersUnmodifiable().isEmpty()) {
            // The filters are keyed by description in a HashMap, so their order in the dialog need
            // not follow the content's order. A selected description that matches no filter sets a
            // null selection.
            final Map<String, javafx.stage.FileChooser.ExtensionFilter> l_filter = new HashMap<String, javafx.stage.FileChooser.ExtensionFilter>();
            content.getExtensionFiltersUnmodifiable().forEach((description, extensions) -> l_filter.put(description, new javafx.stage.FileChooser.ExtensionFilter(description, extensions)));
            l_fileChooser.getExtensionFilters().addAll(l_filter.values());
            if (content.getSelectedExtensionFilter() != null) {
                l_fileChooser.setSelectedExtensionFilter(l_filter.get(content.getSelectedExtensionFilter()));
            }
        }

        return l_fileChooser;
    }

    private DirectoryChooser createDirectoryChooser(final FileChooserContent content) {
        // Directory choosers use only the title and initial directory; the file name and filters
        // in the content are ignored.
        final DirectoryChooser l_dirChooser = (DirectoryChooser)AppContext.getBean("DirectoryChooser");

        if (content.getTitle() != null && !content.getTitle().isEmpty()) {
            l_dirChooser.setTitle(content.getTitle());
        }

        if (content.getInitialDirectory() != null && content.getInitialDirectory().exists() && content.getInitialDirectory().isDirectory()) {
            l_dirChooser.setInitialDirectory(content.getInitialDirectory());
        }

        return l_dirChooser;
    }

}
