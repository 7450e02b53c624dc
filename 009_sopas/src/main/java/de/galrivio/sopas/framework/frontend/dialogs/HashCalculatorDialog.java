package de.galrivio.sopas.framework.frontend.dialogs;

import de.galrivio.sopas.framework.common.CryptException;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.core.device.MD5Helper;
import de.galrivio.sopas.framework.frontend.arguments.NamedValues;
import de.galrivio.sopas.framework.frontend.interfaces.INamedValues;
import de.galrivio.sopas.framework.frontend.interfaces.IViewElement;
import de.galrivio.sopas.framework.frontend.resources.FrontendResources;
import de.galrivio.sopas.utils.numberformats.AdjustableBaseFormat;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * This class is the dialog to get an MD5 hashvalue from a cleartext.
 *
 * Usage:
 * <code>
 *  JFrame frm = new JFrame();
 * 	Container cp = frm.getContentPane();
 *	HashCalculatorDialog hashDlg = new HashCalculatorDialog();
 *	cp.setLayout(new BorderLayout());
 *	cp.add(hashDlg, BorderLayout.CENTER);
 *	frm.pack();
 *	frm.setVisible(true);
 * </code>
 */
public class HashCalculatorDialog extends JComponent implements IViewElement {

    /**
     * Gap in pixels around every grid cell.
     */
    private static final int INSET = 8;

    /**
     * Empty outer border in pixels around the whole dialog.
     */
    private static final int BORDER_WIDTH = 15;

    private static final String EMPTY_STRING = "";

    /**
     * Input parameters.
     */
    private INamedValues param;

    /**
     * Logging output stream.
     */
    private Logger log = Logger.getLogger(this.getClass().getName());

    /**
     * Formatter for output of hash value.
     */
    private NumberFormat hashvalueFormat = AdjustableBaseFormat.getIntegerFormat(AdjustableBaseFormat.BASE_16, Integer.class);

    /**
     * Is the dialog initialized or not.
     */
    private boolean m_bInitialized = false;

    private JLabel cleartextLabel;
    private JLabel hashvalueLabel;
    private JTextField cleartextField;
    private JTextField hashvalueField;
    private JButton doItButton;

    public static final String TOOL_CALC_HASHVALUE_DIALOG_TITLE = "TOOL_CALC_HASHVALUE_DIALOG_TITLE";
    public static final String TOOL_CALC_HASHVALUE_DIALOG_CLEARTEXT = "TOOL_CALC_HASHVALUE_DIALOG_CLEARTEXT";
    public static final String TOOL_CALC_HASHVALUE_DIALOG_HASHVALUE = "TOOL_CALC_HASHVALUE_DIALOG_HASHVALUE";
    public static final String TOOL_CALC_HASHVALUE_DIALOG_DO_IT = "TOOL_CALC_HASHVALUE_DIALOG_DO_IT";

    /**
     * Creates the dialog component.
     */
    public HashCalculatorDialog() {
        super();
        // Components are built once here. initialize() only resets their text.
        initGUI();
    }

    /**
     * Inits the GUI
     */
    private void initGUI() {
        /**
         * Use GridBagLayout
         */
        setLayout(new GridBagLayout());
        // One constraints object is reused for every cell. GridBagLayout copies it on each add, so
        // values set for one cell, such as anchor, carry over to later cells unless they are set
        // again.
        GridBagConstraints cc = new GridBagConstraints();
        cc.insets = new Insets(INSET, INSET, INSET, INSET);

        /**
         * Cleartext
         */
        cleartextLabel = new JLabel(FrontendResources.getText(TOOL_CALC_HASHVALUE_DIALOG_CLEARTEXT));
        cc.gridx = 0;
        cc.gridy = 0;
        cc.gridwidth = 1;
        add(cleartextLabel, cc);

        cleartextField = new JTextField(20);
        cc.gridx = 1;
        cc.gridy = 0;
        cc.gridwidth = 1;
        add(cleartextField, cc);

        /**
         * Do it button
         */
        doItButton = new JButton(FrontendResources.getText(TOOL_CALC_HASHVALUE_DIALOG_DO_IT));
        doItButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Runs on the Swing event thread when the button is pressed. The hash is computed
                // synchronously there.
                calculateHashValue();
            }
        });

        cc.gridx = 0;
        cc.gridy = 1;
        // The button spans both columns in the middle row, between input and output.
        cc.gridwidth = 2;
        cc.anchor = GridBagConstraints.CENTER;
        add(doItButton, cc);

        /**
         * Hashvalue
         */
        hashvalueLabel = new JLabel(FrontendResources.getText(TOOL_CALC_HASHVALUE_DIALOG_HASHVALUE));
        cc.gridx = 0;
        cc.gridy = 2;
        // gridwidth goes back to 1 after the two-column button.
        cc.gridwidth = 1;
        add(hashvalueLabel, cc);

        hashvalueField = new JTextField(20);
        // The output field is read-only, so its text comes only from calculateHashValue() or
        // initialize().
        hashvalueField.setEditable(false);
        cc.gridx = 1;
        cc.gridy = 2;
        cc.gridwidth = 1;
        add(hashvalueField, cc);

        setBorder(BorderFactory.createEmptyBorder(BORDER_WIDTH, BORDER_WIDTH, BORDER_WIDTH, BORDER_WIDTH));
    }

    /**
     * This is the 'heart' of <code>HashCalculatorDialog</code>.
     * It extracts the cleartext, calculates the MD5 hash value, and
     * displays this hash value.
     */
    private void calculateHashValue() {
        // Starting empty means a failed calculation clears any previous hash instead of leaving it
        // shown.
        String password = EMPTY_STRING;

        try {
            // The MD5 result is shown in base 16 through hashvalueFormat. On CryptException only a
            // warning is logged.
            password = hashvalueFormat.format(MD5Helper.calcMD5(cleartextField.getText()));
        } catch (CryptException ex) {
            log.log(Level.WARNING, ex.getMessage());
        }

        hashvalueField.setText(password);
    }

    /**
     * The parent view.
     * @param parentView The parent view.
     */
    public void setParentView(IViewElement parentView) {
    }

    /**
     * The parent view.
     * @return Returns the parent view.
     */
    public IViewElement getParentView() {
        // This dialog has no parent view
        return null;
    }

    /**
     * This view has no label.
     * @param label
     */
    public void setLabel(String label) {
    }

    public String getLabel() {
        // This dialog has no label
        return null;
    }

    /**
     * Returns the current help id of this view.
     *
     * @return Returns the current help id of this view.
     */
    public String getCurrentHelpID() {
        // No help id for this dialog
        return null;
    }

    /**
     * Sets the device to get the data from or set the data.
     * @param deviceObject The device object
     */
    public void setDevice(IDeviceObject deviceObject) {
    }

    /**
     * Initializes the dialog after user interaction.
     */
    public void initialize() {
        // Both fields are cleared each time the dialog is initialized, so no earlier cleartext or
        // hash stays visible.
        cleartextField.setText(EMPTY_STRING);
        hashvalueField.setText(EMPTY_STRING);

        m_bInitialized = true;
    }

    /**
     * Returns the initialized state of the dialog.
     * @return Returns the initialized state of the dialog.
     */
    public boolean isInitialized() {
        return m_bInitialized;
    }

    /**
     * Terminates all connections and frees resources.
     */
    public void terminate() {
        m_bInitialized = false;
    }

    /**
     * Sets the environment for running the dialog.
     */
    public void setEnvironment() {
    }

    /**
     * Returns the size to display the dialog in.
     * @return Returns the size to display the dialog in.
     */
    public Dimension getDimension() {
        // Returns the current component size, which is zero before layout.
        return this.getSize();
    }

    /**
     * Returns the input arguments.
     * @return Returns the input arguments.
     */
    public INamedValues getArguments() {
        return param;
    }

    /**
     * Sets the input arguments.
     * @param param Sets the input arguments.
     */
    public void setArguments(INamedValues param) {
        this.param = param;
    }

    /**
     * Returns the output results.
     * @return Returns the output results.
     */
    public INamedValues getResults() {
        // No results to return
        return new NamedValues();
    }
}
