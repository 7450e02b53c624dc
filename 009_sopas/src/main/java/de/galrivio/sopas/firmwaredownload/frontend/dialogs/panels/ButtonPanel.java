/*
 * Lays out the given buttons in a single GridBagLayout row between an empty leading and an empty
 * trailing JPanel. Every constructor ends in initComponents, and the Action constructor first
 * wraps each action in a new JButton.
 */
package de.galrivio.sopas.firmwaredownload.frontend.dialogs.panels;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * A simple class to layout a row of buttons, centered between two filler panels.
 */
public class ButtonPanel extends JPanel {
    private static final long serialVersionUID = 420941091501706799L;

    public ButtonPanel(final JButton btn) {
        this( new JButton[] { btn } );
    }
    
    /**
     * actions must not be null, since actions.length is read; an empty array yields a row holding
     * only the two filler panels.
     */
    public ButtonPanel(final Action[] actions) {
        // turn every action into a JButton
        final JButton[] l_buttons = new JButton[actions.length];
        for (int i = 0; i < actions.length; i++) {
            l_buttons[i] = new JButton(actions[i]);
        }

        initComponents(l_buttons);
    }
    
    public ButtonPanel(final JButton[] btn) {
        initComponents(btn);
    }

    protected void initComponents(final JButton[] btn) {
        // build the gui
        this.setLayout(new GridBagLayout());
        final GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 1;
        c.gridheight = 1;
        // weightx 1 is never reset, so every cell, buttons included, shares the spare width, while
        // fill NONE with a CENTER anchor keeps each component at its preferred size in the middle
        // of its cell.
        c.weightx = 1;
        c.weighty = 0;
        c.anchor = GridBagConstraints.CENTER;
        c.fill = GridBagConstraints.NONE;
        c.insets = new Insets(0, 0, 0, 0);
        c.ipadx = 4;
        c.ipady = 4;
        add(new JPanel(), c);
        c.gridx = GridBagConstraints.RELATIVE;
        for (int i = 0; i < btn.length; i++) {
            // All buttons before the last two get width 1, and the last gets RELATIVE so it sits
            // next-to-last before the filler. Index length-2 keeps the 1 set earlier. With one
            // button, i=0 equals length-1, so that button takes RELATIVE.
            if (i < btn.length - 2)
                c.gridwidth = 1;
            else
                if (i == btn.length - 1)
                    c.gridwidth = GridBagConstraints.RELATIVE;
            add(btn[i], c);
        }
        // REMAINDER makes the trailing filler close the row.
        c.gridwidth = GridBagConstraints.REMAINDER;
        add(new JPanel(), c);

    }
}
