package de.galrivio.sopas.framework.frontend.dialogs;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.frontend.ViewControllerHost;
import de.galrivio.sopas.framework.frontend.arguments.NamedValues;
import de.galrivio.sopas.framework.frontend.interfaces.INamedValues;
import de.galrivio.sopas.framework.frontend.interfaces.IViewElement;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.filechooser.FileFilter;

/**
 * Dialog with a text field for a file path and a button opening a file
 * chooser to select the file.
 */
public class SelectFileDialog extends JPanel implements IViewElement
{

    public IViewElement parentView = null;
    private INamedValues arguments;
    private INamedValues results;
    private String name = null;
    private String label = null;
    private String helpID = "";
    private JTextField fileField = null;
    private JButton fileChooserButton = null;
    private FileFilter oFileFilter = null;
    private String sDefaultPath = null;
    /** String for the heading of the SelectFileDialog. <code>KEY_HEADING</code> */
    public static final String KEY_HEADING = "KEY_HEADING"; // in
    /**
     * String for the label of the text field in SelectFileDialog.
     * <code>KEY_FILENAME_LABEL</code>
     */
    public static final String KEY_FILENAME_LABEL = "KEY_FILENAME_LABEL"; // in
    /**
     * String for the label of the "..." button in the SelectFileDialog.
     * <code>KEY_FILECHOOSER_LABEL</code>
     */
    public static final String KEY_FILECHOOSER_LABEL = "KEY_FILECHOOSER_LABEL"; // in
    /** String for the current path. <code>KEY_PATH</code> */
    public static final String KEY_PATH = "KEY_PATH"; // in, out
    /**
     * String that gives the file filter for the dialog. I.e. only special file
     * types are choosable. <code>KEY_FILEFILTER</code>
     */
    public static final String KEY_FILEFILTER = "KEY_FILEFILTER"; // in
    private boolean m_bInitialized;

    /**
     * @param parentView -
     * @see de.galrivio.sopas.framework.frontend.interfaces.IViewElement#setParentView(de.galrivio.sopas.framework.frontend.interfaces.IViewElement)
     */
    @Override
    public void setParentView(final IViewElement parentView)
    {
        this.parentView = parentView;
    }

    /**
     * @return IViewElement
     * @see de.galrivio.sopas.framework.frontend.interfaces.IViewElement#getParentView()
     */
    @Override
    public IViewElement getParentView()
    {
        return parentView;
    }

    /**
     * @see de.galrivio.sopas.framework.frontend.interfaces.IViewElement#initialize()
     */
    @Override
    public void initialize()
    {
        // Requires setArguments first. The components are created here rather than in a
        // constructor, so getResults and setTextField fail before initialize has run.
        final String sHeading = (String) arguments.getValue(KEY_HEADING);
        final String sFilenameLabel = (String) arguments.getValue(KEY_FILENAME_LABEL);
        final String sFileChooserLabel = (String) arguments.getValue(KEY_FILECHOOSER_LABEL);
        sDefaultPath = (String) arguments.getValue(KEY_PATH);
        oFileFilter = (FileFilter) arguments.getValue(KEY_FILEFILTER);
        this.setLayout(new BorderLayout());
        final Border theBorder = BorderFactory.createTitledBorder(sHeading);
        this.setBorder(theBorder);
        final JPanel editPanel = new JPanel(new FlowLayout());
        this.add(editPanel, BorderLayout.NORTH);
        final JLabel filenameLabel = new JLabel(sFilenameLabel);
        fileField = new JTextField();
        fileField.setPreferredSize(new Dimension(150, 25));
        // setTextField needs a non-null path, so a missing KEY_PATH leaves the field empty.
        if (sDefaultPath != null)
        {
            setTextField(sDefaultPath);
        }
        final JLabel fileChooserLabel = new JLabel(sFileChooserLabel);
        fileChooserButton = new JButton("..."); //$NON-NLS-1$
        fileChooserButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(final ActionEvent e)
            {
                showFileChooserDialog();
            }
        });
        editPanel.add(filenameLabel, 0);
        editPanel.add(fileField);
        editPanel.add(fileChooserLabel);
        editPanel.add(fileChooserButton);
        // Sets an initial size, which getDimension reports until the layout manager resizes the
        // panel.
        this.setSize(new Dimension(350, 150));
        m_bInitialized = true;
    }

    /**
     * @return boolean
     * @see de.galrivio.sopas.framework.frontend.interfaces.IViewElement#isInitialized()
     */
    @Override
    public boolean isInitialized()
    {
        return m_bInitialized;
    }

    /**
     * @return String
     * @see de.galrivio.sopas.framework.frontend.interfaces.IViewElement#getCurrentHelpID()
     */
    @Override
    public String getCurrentHelpID()
    {
        if (helpID != null)
        {
            return helpID;
        }
        return parentView.getCurrentHelpID();
    }

    /**
     * @param deviceObject
     * @see de.galrivio.sopas.framework.frontend.interfaces.IViewElement#setDevice(de.galrivio.sopas.framework.common.IDeviceObject)
     */
    @Override
    public void setDevice(final IDeviceObject deviceObject)
    {
    }

    /**
     * @see de.galrivio.sopas.framework.frontend.interfaces.IViewElement#terminate()
     */
    @Override
    public void terminate()
    {
        m_bInitialized = false;
    }

    /**
     * @see de.galrivio.sopas.framework.frontend.interfaces.IViewElement#setEnvironment()
     */
    @Override
    public void setEnvironment()
    {
    }

    /**
     * @return Dimension
     * @see de.galrivio.sopas.framework.frontend.interfaces.IViewElement#getDimension()
     */
    @Override
    public Dimension getDimension()
    {
        return this.getSize();
    }

    /**
     * @return INamedValues
     * @see de.galrivio.sopas.framework.frontend.interfaces.IViewElement#getArguments()
     */
    @Override
    public INamedValues getArguments()
    {
        return arguments;
    }

    /**
     * @param param
     * @see de.galrivio.sopas.framework.frontend.interfaces.IViewElement#setArguments(de.galrivio.sopas.framework.frontend.interfaces.INamedValues)
     */
    @Override
    public void setArguments(final INamedValues param)
    {
        arguments = param;
    }

    /**
     * @return INamedValues
     * @see de.galrivio.sopas.framework.frontend.interfaces.IViewElement#getResults()
     */
    @Override
    public INamedValues getResults()
    {
        results = new NamedValues();
        // Returns whatever the field holds, whether typed by hand or chosen, without checking that
        // the file exists.
        results.setValue(KEY_PATH, fileField.getText());
        return results;
    }

    /**
     * @param name -
     * @see de.galrivio.sopas.framework.frontend.interfaces.IViewElement#setName(java.lang.String)
     */
    @Override
    public void setName(final String name)
    {
        this.name = name;
    }

    /**
     * @return String
     * @see de.galrivio.sopas.framework.frontend.interfaces.IViewElement#getName()
     */
    @Override
    public String getName()
    {
        return name;
    }

    /**
     * @param label -
     * @see de.galrivio.sopas.framework.frontend.interfaces.IViewElement#setLabel(java.lang.String)
     */
    @Override
    public void setLabel(final String label)
    {
        this.label = label;

    }

    /**
     * @return String
     * @see de.galrivio.sopas.framework.frontend.interfaces.IViewElement#getLabel()
     */
    @Override
    public String getLabel()
    {
        return label;
    }

    /**
     * Opens a file chooser and puts the selected file path into the text field.
     * 
     * @return <code>true</code> if a file was selected, <code>false</code> otherwise.
     */
    public boolean showFileChooserDialog()
    {
        boolean success = true;
        final ETFileChooser chooser = new ETFileChooser();
        // The view controller's parent window must be a JFrame, otherwise this cast throws
        // ClassCastException.
        final JFrame ownerWnd = (JFrame) AppContext.getBean("ViewControllerHost",
                ViewControllerHost.class).getViewController().getParentWindow();
        // Only the filter from KEY_FILEFILTER is offered, without the accept-all choice.
        chooser.setAcceptAllFileFilterUsed(false);
        chooser.setFileFilter(oFileFilter);
        String path = sDefaultPath;
        // use the directory part of the default path, if there is one
        try
        {
            // Keeps the part before the last backslash, so C:\data\scan.cfg gives C:\data. With no
            // backslash, lastIndexOf returns -1 and substring throws. A null default path throws
            // too. Both are caught, and path keeps the default path unchanged.
            path = sDefaultPath.substring(0, sDefaultPath.lastIndexOf('\\'));
        } catch (final Exception e)
        {
        }
        // A null directory makes the chooser open in the user's default directory. A path that
        // names a file makes it use that file's parent directory.
        chooser.setCurrentDirectory(path == null ? null : new File(path));
        final int returnVal = chooser.showOpenDialog(ownerWnd);
        if (returnVal == JFileChooser.APPROVE_OPTION)
        {
            // Only an approved choice changes the text field. Cancel or error leaves the field as
            // it was and returns false.
            final String filePath = chooser.getSelectedFile().getPath();
            setTextField(filePath);
        }
        else
        {
            success = false;
        }
        return success;
    }

    /**
     * Set text field contents.
     * 
     * @param filePath name of the file which is diplayed in the text field.
     */
    public void setTextField(final String filePath)
    {
        fileField.setText(filePath);
        // Moves the selection end to the end of the text, for example 16 for C:\data\scan.cfg. A
        // null path throws here.
        fileField.setSelectionEnd(filePath.length());
    }
}
