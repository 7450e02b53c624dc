package de.galrivio.sopas.framework.frontend.dialogs;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.dialogs.MessageBox;
import de.galrivio.sopas.fileformat.interfaces.IFileNameFilter;
import de.galrivio.sopas.framework.common.resources.Resources;
import de.galrivio.sopas.framework.frontend.ViewController;
import de.galrivio.sopas.framework.frontend.ViewControllerHost;
import de.galrivio.sopas.uiutils.SwingUtil;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.filechooser.FileFilter;

/**
 * Customized variant of {@link javax.swing.JFileChooser}.
 * <ul>
 *   <li>Using {@link #setGlobbingEnabled(boolean)} for disabling globbing.</li>
 *   <li>Closing the file chooser not only with the cancel button, but also with ESC button.</li>
 *   <li> Special treatment of default file filter </li>
 * </ul>
 *
 * @see IFileNameFilter
 */
public class ETFileChooser extends JFileChooser
{
    private GlobFilterListener globFilterListener;
    private FileFilter defaultFileFilter;
    private boolean saveMode;

    /**
     * Reverts any glob filter set through the file name field while globbing is disabled.
     */
    private class GlobFilterListener implements PropertyChangeListener
    {
        public void propertyChange(PropertyChangeEvent evt)
        {
            FileFilter newFilter = (FileFilter) evt.getNewValue();
            // A filter whose class name ends in "GlobFilter" is undone here: the previous filter
            // is restored and the new one is dropped from the list. This way a typed wildcard
            // pattern cannot replace the chosen file format.
            if ((newFilter != null)
            && (newFilter.getClass().getName().endsWith("GlobFilter")))
            {
                // Restoring the old value fires this listener again. That value is not a glob
                // filter, so the call does not recurse.
                setFileFilter((FileFilter) evt.getOldValue());
                removeChoosableFileFilter(newFilter);
            }
        }

    }


    public ETFileChooser()
    {
        final ActionListener actionListener = new ActionListener()
            {
                public void actionPerformed(ActionEvent actionEvent)
                {
                    // cancelSelection makes the running show dialog return CANCEL_OPTION, so
                    // showChooser yields null.
                    setVisible(false);
                    cancelSelection();
                }
            };

        // Only the supplied format filters are offered. In save mode the extension fix below
        // applies only when the current filter is an IFileNameFilter.
        setAcceptAllFileFilterUsed(false);

        setGlobbingEnabled(false);

        // WHEN_FOCUSED: ESC acts only while the chooser component itself has focus.
        registerKeyboardAction(
            actionListener,
            KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
            JComponent.WHEN_FOCUSED);

    }

    /**
     * Enables or disables globbing in the file chooser.
     * @param enabled enable or disable globbing
     */
    public void setGlobbingEnabled(boolean enabled)
    {
        // The listener field doubles as the state flag, so repeating a call with the same value
        // changes nothing.
        if (enabled)
        {
            if (globFilterListener != null)
            {
                removePropertyChangeListener(
                    JFileChooser.FILE_FILTER_CHANGED_PROPERTY, globFilterListener);
                globFilterListener = null;
            }
        }
        else
        {
            if (globFilterListener == null)
            {
                globFilterListener = new GlobFilterListener();
                addPropertyChangeListener(
                    JFileChooser.FILE_FILTER_CHANGED_PROPERTY, globFilterListener);
            }
        }
    }

    /**
     * Sets the default file filter. Must be set to one of the file filters of the filefilter list.
     * @param fileFilter default file filter
     */
    private void setDefaultFileFilter(FileFilter fileFilter)
    {
        // A null default filter makes showChooser show an error and return null.
        defaultFileFilter = fileFilter;
    }

    /**
     * Returns the default file filter.
     * @return default file filter
     */
    protected FileFilter getDefaultFileFilter()
    {
        return defaultFileFilter;
    }

    /**
     * Set if it is a store or load operation.
     *
     * @param saveMode true if it is a save operation
     */
    private void setSaveMode(boolean saveMode)
    {
        this.saveMode = saveMode;
    }

    /**
     * Returns if it is a store or load operation.
     *
     * @return true if it is a save operation
     */
    private boolean getSaveMode()
    {
        return saveMode;
    }

    /**
     * A simple file filter that accepts directories and files with a given extension.
     */
    private static class DummyFileFilter extends FileFilter implements IFileNameFilter
    {
        private final String extension;

        private final String description;

        public DummyFileFilter(String extension, String description)
        {
            // Normalises to a leading dot: "xml" and ".xml" both become ".xml".
            if (extension.startsWith("."))
            {
                this.extension = extension;
            }
            else
            {
                this.extension = ("." + extension);
            }

            this.description = description;
        }

        /**
         * Directories pass so the user can still navigate into them.
         */
        public boolean accept(File f)
        {
            // directories are always accepted
            if (((!f.isDirectory()) && (!acceptFileName(f.getName()))))
            {
                return false;
            }

            return true;
        }

        public String getDescription()
        {
            return description;
        }

        public boolean acceptFileName(String fileName)
        {
            // Case-sensitive suffix match: with ".xml", "a.XML" is rejected.
            return fileName.endsWith(extension);
        }

        public String fixFileName(String fileName)
        {
            // Appends the extension when the suffix is missing. With ".xml": "scan" gives
            // "scan.xml", "scan.xml" stays as is, and "scan.txt" gives "scan.txt.xml".
            if (!acceptFileName(fileName))
            {
                return fileName + extension;
            }

            return fileName;
        }
    }

    /**
     * Creates a custom <code>ETFileChooser</code>.
     * @param saveMode true for a save dialog, false for an open dialog
     * @param extension file extension of the file filter
     * @param description description of the file filter
     * @return the created file chooser
     */
    public static ETFileChooser getFileFormatChooser(
        boolean saveMode, String extension, String description)
    {
        ETFileChooser chooser = new ETFileChooser();

        chooser.setSaveMode(saveMode);

        DummyFileFilter fileFilter = new DummyFileFilter(extension, description);

        chooser.setDefaultFileFilter(fileFilter);
        chooser.addChoosableFileFilter(fileFilter);

        return chooser;
    }

    /**
     * Shows the file chooser dialog.
     * @param title title of the dialog
     * @param defaultFile default file, selected on the dialog start
     * @param ownerWnd owner window for the dialog
     * @return selected file choosed by the user or null if no file has been choosed.
     */
    public File showChooser(
        final String title, final File defaultFile, Container ownerWnd)
    {
        // no file format available: show an error
        if (getDefaultFileFilter() == null)
        {
            // No file format is set, so no dialog is shown.
            String l_message = Resources.getText("FILECHOOSER_NO_FILEFORMAT_FOUND");
            ViewController l_vc = AppContext.getBean(
                "ViewControllerHost", ViewControllerHost.class).getViewController();
            MessageBox.showError(l_vc.getParentWindow(), l_message);
            return null;
        }

        // set the default filename, the default file filter etc.
        SwingUtil.invokeThreadSafe(
            new Runnable()
            {
                public void run()
                {
                    if (title != null)
                    {
                        setDialogTitle(title);
                    }

                    if (defaultFile.isDirectory())
                    {
                        setCurrentDirectory(defaultFile);
                    }
                    else
                    {
                        setSelectedFile(defaultFile);
                    }
                    // Resets the filter to the default on every show, even if the user picked
                    // another filter last time.
                    setFileFilter(getDefaultFileFilter());
                }
            });

        int returnVal;

        // show dialog
        if (getSaveMode())
        {
            returnVal = showSaveDialog(ownerWnd);
        }
        else
        {
            returnVal = showOpenDialog(ownerWnd);
        }

        if (returnVal == JFileChooser.APPROVE_OPTION)
        {
            File selectedFile = getSelectedFile();
            if (getSaveMode())
            {
                // problem: file filter does not append file extension
                // if user does not enter any extension
                FileFilter fileFilter = getFileFilter();
                if (fileFilter instanceof IFileNameFilter)
                {
                    IFileNameFilter l_fileNameFilter = (IFileNameFilter) fileFilter;
                    String newFileName = l_fileNameFilter.fixFileName(selectedFile.getName());
                    // The rebuilt file keeps the chosen directory and uses only the corrected
                    // name.
                    selectedFile = new File(selectedFile.getParent(), newFileName);
                }

                // ask before overwriting an existing file
                if (selectedFile.exists())
                {
                    int choice = JOptionPane.showConfirmDialog(
                        ownerWnd,
                        Resources.getText("TOOL_MSG_FILE_EXISTS"),
                        Resources.getText("TOOL_TITLE_FILE_EXISTS"),
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.QUESTION_MESSAGE);

                    // OK_OPTION has the same value as YES_OPTION, so only "Yes" keeps the file.
                    // "No" or closing the dialog returns null.
                    if (choice != JOptionPane.OK_OPTION)
                    {
                        // do not return selected file!
                        return null;
                    }
                }
            }

            return selectedFile;
        }

        return null;
    }

}
