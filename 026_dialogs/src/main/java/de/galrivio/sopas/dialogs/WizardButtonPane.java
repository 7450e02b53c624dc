package de.galrivio.sopas.dialogs;

import de.galrivio.sopas.resources.ResourceDriver;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;

/** 
 * The <code>WizardButtonPane</code> is the panel holding the 5 buttons
 * appearing at the bottom of a wizard dialog.
 */
class WizardButtonPane extends AbstractButtonPane {                       
    /** Resource driver for this class. */
    private static final ResourceDriver RES = 
        ResourceDriver.getResourceDriver(WizardButtonPane.class);
    
    // Components of the wizard button bar:

    /** Back button to allow a dialog step backwards. */
    private final JButton m_backButton;

    /** Next button to advance the dialog. */
    private final JButton m_nextButton;

    /** Finish button to commit the dialog. */
    private final JButton m_finishButton;
    
    /** Cancel button to cancel the dialog. */
    private final JButton m_cancelButton;

    /** Help button to show the dialog help. */
    private final JButton m_helpButton;

    /** Construct the wizard button bar for the given dialog
     * @param sheet     The property sheet, this button pane belongs to
     */
    WizardButtonPane(final DefaultPropertySheet sheet) {
        super(sheet);

        // Back, next and finish are taken from the sheet rather than created here, so the
        // listeners are attached to the sheet's own instances. Cancel and help exist only in this
        // pane.
        m_backButton = getSheet().getBackButton();
        m_backButton.setName("wizard_back_button");
        m_backButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent anEvent) {
                getSheet().doBack();
            }
        });

        m_nextButton = getSheet().getNextButton();
        m_nextButton.setName("wizard_next_button");
        m_nextButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent anEvent) {
                getSheet().doNext();
            }
        });

        m_finishButton = getSheet().getFinishButton();
        m_finishButton.setName("wizard_finish_button");
        m_finishButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent anEvent) {
                getSheet().doFinish();
            }
        });

        m_cancelButton = new JButton();
        m_cancelButton.setName("wizard_cancel_button");
        m_cancelButton.setText(RES.getString("cancel.button.title"));
        m_cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent anEvent) {
                getSheet().doCancel();
            }
        });

        m_helpButton = new JButton();
        m_helpButton.setName("wizard_help_button");
        m_helpButton.setText(RES.getString("help.button.title"));
        m_helpButton.setMnemonic(RES.getChar("help.button.mnem"));
        m_helpButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent anEvent) {
                getSheet().doHelp();
            }
        });

        // Add the buttons:
        GridBagConstraints l_gbc = new GridBagConstraints();
        l_gbc.gridx   = 0;
        // Only the first column takes spare width. With EAST anchoring, this pushes the whole row
        // of buttons to the right edge.
        l_gbc.weightx = 100.0;
        l_gbc.fill    = GridBagConstraints.NONE;
        l_gbc.anchor  = GridBagConstraints.EAST;
        l_gbc.insets  = new Insets(0, 8, 0, 0);
        add(m_backButton, l_gbc);
        // GridBag constraints are copied when a component is added, so changing gridx and insets
        // afterwards affects only buttons added later.
        l_gbc.gridx++;
        l_gbc.weightx = 0;
        l_gbc.insets.left = 8;
        add(m_nextButton, l_gbc);
        l_gbc.gridx++;
        add(m_finishButton, l_gbc);
        l_gbc.gridx++;
        add(m_cancelButton, l_gbc);
        l_gbc.gridx++;
        // The right margin is set just before the last button, leaving 5 pixels only at the right
        // edge.
        l_gbc.insets.right = 5;
        add(m_helpButton, l_gbc);

        // Make all button sizes the same:
        DialogSupport.makeSameSize(new JComponent[] {
            m_backButton, m_nextButton, m_finishButton, m_cancelButton,
            m_helpButton
        });
    }

    /** @see java.awt.Component#getPreferredSize() */
    public Dimension getPreferredSize() {
        // The result is copied so the superclass's object is not changed. The width follows the
        // buttons, and the height is always 37.
        Dimension l_dim = new Dimension(super.getPreferredSize());
        l_dim.height = 37;
        return l_dim;
    }

    /** @see AbstractButtonPane#getProceedButton() */
    protected JButton getProceedButton() {
        // The proceed button is finish on the last page and next on every other page.
        if (getSheet().isLastPageActive()) {
            return m_finishButton;
        }

        return m_nextButton;
    }

    /** @see AbstractButtonPane#updateButtonStates() */
    protected void updateButtonStates() {
        super.updateButtonStates();
        IPropertySheet l_sheet = getSheet();
        m_backButton.setEnabled(l_sheet.isBackEnabled());
        // Next stays disabled on the last page even when proceeding is allowed, because finish
        // takes its place there. Help is never disabled here.
        m_nextButton.setEnabled(
            !l_sheet.isLastPageActive() && l_sheet.isProceedEnabled()
        );
        m_finishButton.setEnabled(l_sheet.isFinishEnabled());
        m_cancelButton.setEnabled(l_sheet.isCancelEnabled());
    }
}
