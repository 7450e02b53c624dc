package de.galrivio.sopas.dialogs;

import java.awt.Container;
import java.awt.GridBagLayout;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

/**
 * Abstract base class for button pane components.
 *
 */
public abstract class AbstractButtonPane extends JPanel {

    private final DefaultPropertySheet m_sheet;


    /**
     * Creates a new button pane.
     *
     * @param   sheet   The sheet this button pane is assigned to.
     */
    protected AbstractButtonPane(final DefaultPropertySheet sheet) {
        // GridBagLayout is installed here, so subclasses add their buttons with
        // GridBagConstraints.
        super(new GridBagLayout());

        m_sheet = sheet;
    }


    /**
     * Gets the sheet this button pane is assigned to.
     *
     * @return  The sheet.
     */
    protected DefaultPropertySheet getSheet() {
        return m_sheet;
    }


    /**
     * Gets the main proceed button.
     *
     * @return  The proceed button.
     */
    protected abstract JButton getProceedButton();

    /**
     * Gets the defeault button.
     * <p>
     * This is by default the proceed button but can be overidden by any sub class.
     *
     * @return  The default button.
     * @see     #getProceedButton
     */
    protected JButton getDefaultButton() {
        // Subclasses that override this change which button the root pane uses, because
        // updateButtonStates asks for it on every call.
        return getProceedButton();
    }

    /**
     * Updates the buttons states.
     * <p>
     * The default button is set on the root pane of the window containing the sheet.
     */
    protected void updateButtonStates() {
        // Default button
        final Container l_parent = SwingUtilities.getAncestorOfClass(Window.class, m_sheet);
        // The ancestor is null while the sheet is not yet inside a window; in that case no default
        // button is set and the call does nothing.
        if (l_parent != null) {
            JRootPane l_rootPane;
            if (l_parent instanceof JFrame) {
                l_rootPane = ((JFrame) l_parent).getRootPane();
            }
            else {
                l_rootPane = ((JDialog) l_parent).getRootPane();
            }

            // This runs on every update, so a change in the default button takes effect the next
            // time button states are refreshed.
            l_rootPane.setDefaultButton(getDefaultButton());
        }
    }
}
