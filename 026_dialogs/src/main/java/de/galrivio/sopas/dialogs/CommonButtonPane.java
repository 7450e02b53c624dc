/*
 * Builds the OK, Cancel and Help button row of a property sheet and forwards each click to the
 * sheet's finish, cancel or help action. The three buttons share one GridBag row, right-aligned
 * and sized alike. Each call to updateButtonStates makes OK the window's default button and
 * enables OK and Cancel from the sheet's current state.
 */
package de.galrivio.sopas.dialogs;

import de.galrivio.sopas.resources.ResourceDriver;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;

/**
 * Button pane for property sheets.
 *
 */
class CommonButtonPane extends AbstractButtonPane {

    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(CommonButtonPane.class);

    private final JButton m_okButton;
    private final JButton m_cancelButton;
    private final JButton m_helpButton;


    /**
     * Creates a new button panel.
     *
     * @param   sheet   The sheet this button pane is assigned to.
     */
    CommonButtonPane(final DefaultPropertySheet sheet) {
        super(sheet);

        // OK button (finish)
        m_okButton = new JButton();
        m_okButton.setName("okButton");
        m_okButton.setText(RES.getString("ok.button.title"));
        m_okButton.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(final ActionEvent e) {
                    getSheet().doFinish();
                }
            });

        // Cancel button
        m_cancelButton = new JButton();
        m_cancelButton.setName("cancelButton");
        m_cancelButton.setText(RES.getString("cancel.button.title"));
        m_cancelButton.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(final ActionEvent e) {
                    getSheet().doCancel();
                }
            });

        // Help button
        m_helpButton = new JButton();
        m_helpButton.setName("helpButton");
        m_helpButton.setText(RES.getString("help.button.title"));
        m_helpButton.setMnemonic(RES.getChar("help.button.mnem"));
        m_helpButton.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(final ActionEvent e) {
                    getSheet().doHelp();
                }
            });

        // Layout components on same row
        final GridBagConstraints l_gbc = new GridBagConstraints();
        l_gbc.gridx = 0;
        // Only this first cell takes extra width; with the EAST anchor, the OK button is pushed
        // right and all three buttons stay together at the right edge.
        l_gbc.weightx = 100;
        l_gbc.fill = GridBagConstraints.NONE;
        l_gbc.anchor = GridBagConstraints.EAST;
        l_gbc.insets = new Insets(3, 8, 5, 0);
        add(m_okButton, l_gbc);
        l_gbc.gridx++;
        // Reset to zero so the later cells take no slack and sit directly after OK.
        l_gbc.weightx = 0;
        add(m_cancelButton, l_gbc);
        l_gbc.gridx++;
        // GridBagLayout copies the constraints on each add, so this extra right margin applies
        // only to the Help button.
        l_gbc.insets.right = 5;
        add(m_helpButton, l_gbc);

        // Make them all the same size
        DialogSupport.makeSameSize(new JComponent[] {m_okButton, m_cancelButton, m_helpButton });
    }


    @Override
    protected JButton getProceedButton() {
        // Through the inherited getDefaultButton, OK is also the default button, so Enter triggers
        // doFinish.
        return m_okButton;
    }

    @Override
    protected void updateButtonStates() {
        // The base call sets OK as the root pane's default button first; the Help button is never
        // disabled here.
        super.updateButtonStates();

        // Proceed and cancel
        m_okButton.setEnabled(getSheet().isProceedEnabled());
        m_cancelButton.setEnabled(getSheet().isCancelEnabled());
    }
}
