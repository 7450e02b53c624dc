/*
 * Lets the user type or browse for a single file path. A text field holds the path. An icon button
 * opens a JFileChooser seeded from that text, writes back the approved file's absolute path, and
 * then notifies each registered IFileSelectionListener. The text field is the only shared state:
 * getPath and setPath read and write it directly, and only the button triggers listener
 * notification.
 */
package de.galrivio.sopas.firmwaredownload.frontend.dialogs.panels;

import de.galrivio.sopas.firmwaredownload.common.SimpleAction;
import de.galrivio.sopas.firmwaredownload.frontend.dialogs.IFileSelectionListener;
import de.galrivio.sopas.framework.frontend.resources.FrontendResources;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

/**
 * <code>FileRequestPanel</code> implements a panel with a text field for a file path
 * and a button which opens a file chooser.
 */
public class FileRequestPanel extends JPanel {
    private static final long serialVersionUID = 7443909813507467574L;
    private JTextField m_txtFld;
    private JButton m_openBtn;
    private JFileChooser m_chooser;

    /**
     * Listeners are held in a HashSet, so adding the same listener twice registers it once, and
     * the notification order is unspecified.
     */
    private final Set<IFileSelectionListener> m_selectionListeners;

    //------------------------------------------------------------------------------------------
    /**
     * Construct the file selection panel without a file filter.
     */
    public FileRequestPanel() {
        this(null);
    }

    /**
     * fileFilter may be null, in which case the chooser keeps its default filters.
     */
    public FileRequestPanel(FileFilter fileFilter) {
        super(new GridBagLayout());
        final GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        // RELATIVE width, weightx 1 and horizontal fill let the text field take all spare width,
        // leaving the last cell for the button.
        c.gridwidth = GridBagConstraints.RELATIVE;
        c.gridheight = GridBagConstraints.REMAINDER;
        c.weightx = 1.0;
        c.weighty = 0;
        c.anchor = GridBagConstraints.CENTER;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(0, 0, 0, 0);
        c.ipadx = 4;
        c.ipady = 4;

        m_txtFld = new JTextField();
        add(m_txtFld, c);

        c.gridx = GridBagConstraints.RELATIVE;
        // REMAINDER and weightx 0 keep the button at the row's end at its preferred size.
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        m_openBtn = new JButton(new SimpleAction(FrontendResources.getIcon("IMG_OPEN")) {
            @Override
            public void actionPerformed(final ActionEvent e) {
                // showOpenDialog blocks until the dialog closes, so listeners run afterwards. They
                // are told on every click, whether the user approved or cancelled. They must not
                // add or remove listeners while being notified, because the HashSet iterator would
                // then fail.
                showFileChooser();
                // inform all listeners that the selection changed
                final Iterator<IFileSelectionListener> it = m_selectionListeners.iterator();
                while (it.hasNext())
                {
                    final IFileSelectionListener listener = it.next();
                    listener.selectionChanged();
                }
            }
        });
        // Removing the border leaves only the icon visible.
        m_openBtn.setBorder(null);
        add(m_openBtn, c);

        // now initialize the file chooser
        m_chooser = new JFileChooser();
        if (fileFilter != null) {
            m_chooser.setFileFilter(fileFilter);
            // With a filter given, the accept-all option stays in the chooser's filter list next
            // to it.
            m_chooser.setAcceptAllFileFilterUsed(true);
        }
        m_chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        m_chooser.setMultiSelectionEnabled(false);
        
        // The set is created last. This works because the button action reads it only when
        // clicked, after construction.
        m_selectionListeners = new HashSet<>();
    }

    //------------------------------------------------------------------------------------------
    /**
     * @param fileFilter the file filter to set
     */
    public void setFileFilter(FileFilter fileFilter) {
        // Replaces the chooser's current filter; the accept-all setting chosen in the constructor
        // is left as it was.
        m_chooser.setFileFilter(fileFilter);
    }

    //------------------------------------------------------------------------------------------
    /**
     * Show the file selection dialog.
     */
    protected void showFileChooser() {
        // check if the text field contains a directory
        final File f = new File(m_txtFld.getText());
        // A path naming an existing directory opens the chooser inside it; any other text,
        // including a path that does not exist, is passed as the preselected file.
        if (f.isDirectory()) {
            m_chooser.setCurrentDirectory(f);
        } else {
            m_chooser.setSelectedFile(f);

        }
        final int l_returnVal = m_chooser.showOpenDialog(this);
        // On cancel or error the text field keeps its previous content.
        if (l_returnVal == JFileChooser.APPROVE_OPTION) {
            m_txtFld.setText(m_chooser.getSelectedFile().getAbsolutePath());
        }
    }

    //------------------------------------------------------------------------------------------
    /**
     * Returns the input text.
     *
     * @return Returns the input text.
     */
    public String getPath() { return m_txtFld.getText(); }


    //-----------------------------------------------------------------------------------------
    /**
     * Sets the path shown in the text field.
     */
    public void setPath(final String path) { m_txtFld.setText(path); }
    
    /**
     * Registered listeners are notified only by the browse button, never by setPath.
     */
    public void addSelectionListener(IFileSelectionListener listener) {
        m_selectionListeners.add(listener);
    }

    public void removeSelectionListener(IFileSelectionListener listener) {
        m_selectionListeners.remove(listener);
    }
}
