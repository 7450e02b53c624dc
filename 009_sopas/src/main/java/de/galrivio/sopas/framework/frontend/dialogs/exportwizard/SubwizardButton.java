package de.galrivio.sopas.framework.frontend.dialogs.exportwizard;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

/**
 * A button and description that is used to start a sub-wizard in an export wizard.
 * 
 */

public final class SubwizardButton extends JPanel {

    /** Listeners for this button. */
    private final List<IButtonListener> m_listeners = new ArrayList<>();

    /**
     * Create a wizard subwizard button with the given content.
     * 
     * @param icon
     *            An icon or <code>null</code> for the button.
     * @param title
     *            A title for the subwizard.
     * @param subtitle
     *            A short description for the subwizard.
     * @param internalName
     *            An internal name that indentifies this subwizard.
     */
    public SubwizardButton(Icon icon, String title, String subtitle, String internalName) {
        JButton l_button = new JButton(icon);
        l_button.setToolTipText(title);
        l_button.setName(internalName);

        // The title is wrapped in HTML, so markup characters in it change how it renders.
        JLabel l_title = new JLabel("<html><b>" + title + "</b></html>");
        // A read-only, unfocusable text area with the label font and control background, used so a
        // long description wraps.
        JTextArea l_subtitle = new JTextArea(subtitle);
        l_subtitle.setFont(UIManager.getFont("Label.font"));
        l_subtitle.setBackground(SystemColor.control);
        l_subtitle.setFocusable(false);
        l_subtitle.setEditable(false);
        l_subtitle.setWrapStyleWord(true);
        l_subtitle.setLineWrap(true);

        // Only the icon button notifies listeners; clicks on the title or description do nothing.
        l_button.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                fireButtonActivated();
            }
        });

        setLayout(new GridBagLayout());
        setBorder(new EmptyBorder(10, 10, 0, 10));
        GridBagConstraints l_gbc = new GridBagConstraints();
        l_gbc.anchor = GridBagConstraints.FIRST_LINE_START;
        l_gbc.fill = GridBagConstraints.HORIZONTAL;
        l_gbc.insets = new Insets(5, 5, 5, 5);
        l_gbc.gridx = 0;
        l_gbc.gridy = 0;
        // The button spans both rows in column 0 and takes no extra width; column 1 holds the
        // title and description and gets all extra width.
        l_gbc.gridheight = 2;
        l_gbc.weightx = 0;
        add(l_button, l_gbc);

        l_gbc.gridx = 1;
        l_gbc.gridy = 0;
        l_gbc.gridheight = 1;
        l_gbc.weightx = 1;
        // Editing the shared insets after add is fine because GridBagLayout copies the constraints
        // on add.
        l_gbc.insets.top = 2;
        add(l_title, l_gbc);

        l_gbc.gridy = 1;
        l_gbc.insets.top = 0;
        add(l_subtitle, l_gbc);

    }

    /**
     * Null is ignored. Duplicates are kept, so a listener added twice is notified twice, and each
     * remove drops one entry.
     */
    public final void addButtonListener(IButtonListener l) {
        if (l != null) {
            m_listeners.add(l);
        }
    }

    public final void removeButtonListener(IButtonListener l) {
        if (l != null) {
            m_listeners.remove(l);
        }
    }

    /**
     * Listeners must not add or remove listeners inside buttonActivated, because changing the
     * ArrayList while looping over it throws ConcurrentModificationException.
     */
    private final void fireButtonActivated() {
        for (IButtonListener l : m_listeners) {
            l.buttonActivated();
        }
    }

    /**
     * This event is triggered when this button is clicked.
     * 
     */
    public interface IButtonListener {

        public void buttonActivated();

    }

    public static void main(String[] args) {
        JFrame l_frame = new JFrame();
        l_frame.getContentPane().add(new SubwizardButton(null, "huhu", "huhudsfsdjkfhsdjkfhasdjkf hfdadjksfhajkfdh", "myName"));
        l_frame.setVisible(true);

    }

}
