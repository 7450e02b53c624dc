/*
 * Shows one plot channel as a small colour swatch beside a check box, laid out in a row. The
 * swatch paints the model's colour for this channel index, and ticking the box passes the new
 * state to the model. The model is attached by initialize and dropped by terminate; until
 * initialize runs, the swatch paints nothing.
 */
package de.galrivio.sopas.standardcontrols.ytplotter;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

final class ChannelPanel extends JPanel {

    private static final Dimension COLOR_PANEL_SIZE = new Dimension(16, 5);

    private final class SelectAction extends AbstractAction {

        SelectAction(String caption) {
            super(caption);
        }


        @Override
        public void actionPerformed(ActionEvent e) {
            // Reads the box state at event time and writes it to the model for this panel's
            // channel; m_model must have been set by initialize, or this line fails on null.
            m_model.setChannelSelected(m_index, m_chkSelected.isSelected());
        }

    }

    private final class ColorPanel extends JPanel {

        public ColorPanel() {
            setOpaque(true);
        }


        @Override
        public void paint(Graphics g) {
            // The null check lets the swatch be painted before initialize or after terminate
            // without touching a model.
            if (m_model != null) {
                g.setColor(m_model.getColor(m_index));
                // The rectangle has the fixed preferred size, so it does not grow if the layout
                // gives the swatch more room.
                g.fillRect(0, 0, COLOR_PANEL_SIZE.width, COLOR_PANEL_SIZE.height);
            }
        }


        @Override
        public Dimension getPreferredSize() {
            return COLOR_PANEL_SIZE;
        }

    }

    private Model               m_model;
    private final int           m_index;
    private final JCheckBox     m_chkSelected;
    private final ColorPanel    m_colorPanel;

    public ChannelPanel(Model model, int index, String caption) {
        m_index = index;
        m_model = null;
        setLayout(new FlowLayout());
        m_colorPanel = new ColorPanel();
        add(m_colorPanel);
        m_chkSelected = new JCheckBox(new SelectAction(caption));
        add(m_chkSelected);
    }

    void initialize(Model model) {
        m_model = model;
        // The box starts from the model's current selection for this index rather than from the
        // default unchecked state.
        m_chkSelected.setSelected(m_model.isChannelSelected(m_index));
    }

    void terminate() {
        m_model = null;
    }

}
