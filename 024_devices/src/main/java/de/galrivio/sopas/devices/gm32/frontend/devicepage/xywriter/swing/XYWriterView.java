/*
 * Builds the XY writer control panel: the diagram view on top and a grid of controls below it.
 * User actions are routed to an XYWriterController. The controller drives these widgets back
 * through the activate, deactivate, set and inscription methods. createView must be called once
 * after construction to lay out the widgets. Until it has run, guiIsInit is false and every event
 * handler does nothing. The save dialog collects a target file and checks that its directory can
 * be written before passing the path to the controller.
 */
package de.galrivio.sopas.devices.gm32.frontend.devicepage.xywriter.swing;

import de.galrivio.sopas.devices.gm32.frontend.devicepage.xywriter.common.ExampleFileFilter;
import de.galrivio.sopas.devices.gm32.frontend.devicepage.xywriter.common.IXYWriterModel;
import de.galrivio.sopas.devices.gm32.frontend.devicepage.xywriter.common.IXYWriterView;
import de.galrivio.sopas.devices.gm32.frontend.devicepage.xywriter.common.XYWriterController;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class XYWriterView extends JPanel implements IXYWriterView, ActionListener, ItemListener, FocusListener
{
    private final int width = 640;
    private final int height = 400;

    private XYWriterController xyWriterController;
    private XYWriterDiagramView xyWriterDiagramView;

    private JCheckBox contCheckBox = new JCheckBox();
    private JCheckBox recCheckBox = new JCheckBox();
    private JTextField timeTextField = new JTextField();
    private JButton updateButton = new JButton();
    private JComboBox viewComboBox = new JComboBox();

    /**
     * Set only at the end of createView, so events fired while widgets are being configured, such
     * as combo box selections, do not reach the controller.
     */
    private boolean guiIsInit = false;
 
    public XYWriterView(IXYWriterModel _model)
    {
        // The diagram view creates its own diagram controller on the same model, separate from the
        // XYWriterController created next.
        xyWriterDiagramView = new XYWriterDiagramView(_model);
        xyWriterController = new XYWriterController(_model, this);
    }
    
    public void createView()
    {
        this.setSize(this.width, this.height);

        this.setLayout(new BorderLayout());
        // The diagram keeps its fixed 600 by 380 size at the top, and the control panel is added
        // to the south at the end.
        add("North", xyWriterDiagramView);

        JLabel label;
        JPanel ctrlPanel = new JPanel();
        ctrlPanel.setSize(this.width, 100);
        ctrlPanel.setVisible(true);

        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        ctrlPanel.setLayout(gbl);

        // The reused gbc is safe because GridBagLayout.setConstraints stores a copy. Row 0 holds
        // the cont checkbox, time field, "sec" label, update button and combo box; row 1 holds
        // only the rec checkbox, under cont.
        helpGBC(gbc, 0, 0, 1, 1, 150, 15);
        gbl.setConstraints(contCheckBox, gbc);
        // The component name is what actionPerformed searches for in the event text, so renaming
        // it silently breaks the dispatch.
        contCheckBox.setName("CheckBox-Cont");
        contCheckBox.addActionListener(this);
        ctrlPanel.add(contCheckBox);

        helpGBC(gbc, 1, 0, 1, 1, 100, 15);
        gbl.setConstraints(timeTextField, gbc);
        timeTextField.addActionListener(this);
        timeTextField.addFocusListener(this);
        timeTextField.setName("TextField-Time");
        timeTextField.setPreferredSize(new Dimension(75, 20));
        ctrlPanel.add(timeTextField);

        helpGBC(gbc, 2, 0, 1, 1, 50, 15);
        label = new JLabel("sec");
        gbl.setConstraints(label, gbc);
        ctrlPanel.add(label);

        // gridheight 2 lets the update button span both rows, beside the rec checkbox as well.
        helpGBC(gbc, 3, 0, 1, 2, 200, 15);
        gbl.setConstraints(updateButton, gbc);
        updateButton.addActionListener(this);
        updateButton.setName("Button-update");
        updateButton.setPreferredSize(new Dimension(150, 50));
        ctrlPanel.add(updateButton);

        helpGBC(gbc, 4, 0, 1, 1, 200, 30);
        gbl.setConstraints(viewComboBox, gbc);
        viewComboBox.setEditable(false);
        viewComboBox.setName("ComboBox-View");
        viewComboBox.addItemListener(this);
        ctrlPanel.add(viewComboBox);

        helpGBC(gbc, 0, 1, 1, 1, 150, 15);
        gbl.setConstraints(recCheckBox, gbc);
        recCheckBox.addActionListener(this);
        recCheckBox.setName("CheckBox-Rec");
        ctrlPanel.add(recCheckBox);

        add("South", ctrlPanel);
        guiIsInit = true;
    }
    
    /**
     * Also resets insets to 5 top, 5 left, 2 bottom, 2 right and anchors each cell to the west, so
     * every cell gets the same spacing and alignment.
     */
    private void helpGBC(GridBagConstraints _gbc, int _gridx, int _gridy, int _gridwidth, int _gridheight, int _weightx, int _weighty)
    {
        _gbc.gridx = _gridx;
        _gbc.gridy = _gridy;
        _gbc.gridwidth = _gridwidth;
        _gbc.gridheight = _gridheight;
        _gbc.weightx = _weightx;
        _gbc.weighty = _weighty;
        _gbc.insets = new Insets(5, 5, 2, 2);
        _gbc.anchor = GridBagConstraints.WEST;
    }

    public void actionPerformed(ActionEvent e)
    {
        if (guiIsInit)
        {
            // AWTEvent.toString ends with the source component's name, so a substring search on it
            // finds which named widget fired. Each name must not occur inside another, or the
            // first matching branch wins.
            if ((e.toString()).indexOf("CheckBox-Cont") != -1)
            {
                xyWriterController.setCheckBoxCont();
            }
            else if ((e.toString()).indexOf("TextField-Time") != -1)
            {
                xyWriterController.setTime(timeTextField.getText());
            }
            else if ((e.toString()).indexOf("Button-update") != -1)
            {
                xyWriterController.updateButtonIsPressed();
            }
            else if ((e.toString()).indexOf("CheckBox-Rec") != -1)
            {
                xyWriterController.setCheckBoxRec();
            }
            else if ((e.toString()).indexOf("CheckBox-Wave") != -1)
            {
                xyWriterController.setWave();
            }
            else
                System.out.println("String nicht gefunden");
        }
    }

    public void itemStateChanged(ItemEvent e)
    {
        if (guiIsInit)
        {
            // JComboBox fires one event for the deselected item and one for the newly selected
            // item. Both read getSelectedItem, so the controller receives the same option twice
            // per change. setSelectedItem and the first addItem also fire these events.
            JComboBox selectedChoice = (JComboBox) e.getSource();
            xyWriterController.setOptions((String) selectedChoice.getSelectedItem());
        }
    }

    public void focusLost(FocusEvent e)
    {
        if (guiIsInit)
        {
            // Together with the action branch, the time text is committed both on Enter and when
            // the field loses focus.
            if ((e.toString()).indexOf("TextField-Time") != -1)
            {
                xyWriterController.setTime(timeTextField.getText());
            }
        }
    }

    public void focusGained(FocusEvent e)
    {}

    //---IXYWriter VIEW Methods---
    public void deactivateCheckboxRec()
    {
        recCheckBox.setEnabled(false);
    }

    public void deactivateTextFieldTime()
    {
        timeTextField.setEnabled(false);
    }

    public void deactivateUpdateButton()
    {
        updateButton.setEnabled(false);
    }

    public void deactivateCheckboxWave()
    {
    }

    public void activateCheckboxRec()
    {
        recCheckBox.setEnabled(true);
    }

    public void activateTextFieldTime()
    {
        timeTextField.setEnabled(true);
    }

    public void activateUpdateButton()
    {
        updateButton.setEnabled(true);
    }

    public void activateCheckboxWave()
    {
    }

    public void setCheckboxCont(boolean _b)
    {
        contCheckBox.setSelected(_b);
    }

    public void setCheckboxRec(boolean _b)
    {
        recCheckBox.setSelected(_b);
    }

    /**
     * Shown as a plain decimal string, for example 30 becomes "30".
     */
    public void setTextFieldTime(int _time)
    {
        timeTextField.setText(Integer.toString(_time));
    }

    /**
     * Only selects an entry already added through the setEntry methods.
     */
    public void setOptions(String _option)
    {
        viewComboBox.setSelectedItem(_option);
    }

    public void setWave(boolean _b)
    {
    }

    public void deactivateCheckbocCont()
    {
        contCheckBox.setEnabled(false);
    }

    public void activateCheckboxCont()
    {
        contCheckBox.setEnabled(true);
    }

    public void showSaveFileDialog(String[] _extension, String _description)
    {
        JFileChooser dialog = new JFileChooser();
        dialog.setMultiSelectionEnabled(false);
        dialog.setDialogTitle(xyWriterController.getFileDialogTitle());
        dialog.setSize(300, 200);
        ExampleFileFilter filter = new ExampleFileFilter();
        // Each extension is registered on one filter; the description is the label the chooser
        // shows for it.
        for (int i = 0; i < _extension.length; i++)
        {
            filter.addExtension(_extension[i]);
        }
        filter.setDescription(_description);
        dialog.setFileFilter(filter);

        // Blocks until the user closes the dialog.
        int returnVal = dialog.showSaveDialog(this);
        switch (returnVal)
        {
            case JFileChooser.APPROVE_OPTION:
                String fileName = dialog.getSelectedFile().getName();
                String filePath = dialog.getSelectedFile().getPath();
                File fileBrowse = dialog.getSelectedFile();
                // probe the target directory for write permission
                try
                {
                    // Creating and deleting a throwaway file in the chosen file's parent directory
                    // proves it is writable. Only then is the name and path handed to the
                    // controller; the chosen file itself is not created here.
                    File sampleFile = File.createTempFile("permissionTest", ".txt", fileBrowse.getParentFile());
                    sampleFile.delete();
                    xyWriterController.setPathFileName(fileName, filePath);
                }
                catch (IOException e)
                {
                    // On failure the path is not stored, and the message text comes from the
                    // controller.
                    JOptionPane.showMessageDialog(this, xyWriterController.getMessageDirectoryIsProtected(), "", JOptionPane.ERROR_MESSAGE);
                }
                break;
            case JFileChooser.CANCEL_OPTION:
                // On cancel the same controller call as a click on the rec checkbox is made.
                xyWriterController.setCheckBoxRec();
                break;
            // Any other result, such as JFileChooser.ERROR_OPTION, leaves the controller
            // untouched.
            default:
                break;
        }
    }

    public void showErrorMessage(String _errorMessage)
    {
        JOptionPane.showMessageDialog(this, _errorMessage, "Fehler", JOptionPane.ERROR_MESSAGE);
    }

    public void setInscriptionCheckBoxConti(String _inscription)
    {
        contCheckBox.setText(_inscription);
    }

    public void setInscriptionCheckBoxRec(String _inscription)
    {
        recCheckBox.setText(_inscription);
    }

    public void setInscriptionTextFieldSec(String _inscription)
    {
    }

    public void setInscriptionButtonUpdate(String _inscription)
    {
        updateButton.setText(_inscription);
    }

    public void setEntryComboBoxMePoCo(String _entry)
    {
        // This method and setEntryComboBoxMePoIn both append to the same combo box, so the order
        // of their calls fixes the order of the entries.
        viewComboBox.addItem(_entry);
    }

    public void setEntryComboBoxMePoIn(String _entry)
    {
        viewComboBox.addItem(_entry);
    }

    public void setInscriptionCheckBoxScXAx(String _inscription)
    {
    }

}
