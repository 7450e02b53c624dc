package de.galrivio.sopas.firmwaredownload.frontend.dialogs.panels;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * <code>ComboPanel</code> is just a simple rendering panel for a combo box.
 */
public class ComboPanel extends JPanel {
    private static final long serialVersionUID = -5902391949736042901L;
    private JComboBox<ComboBoxEntry> m_choicesCbx;

    //-----------------------------------------------------------------------------------------
    private static class ComboBoxEntry {
        private final String m_label;
        private final Object m_value;

        public ComboBoxEntry(final String lbl, final Object val) {
            m_label = lbl;
            m_value = val;
        }

        /**
         * The combo box shows an entry through toString, so only the label is visible while the
         * value stays behind it.
         */
        @Override
        public String toString() {
            return m_label;
        }
    }

    //------------------------------------------------------------------------------------------
    /**
     * Construct a new instance for the given list of choices.
     *
     * @param caption The label shown before the combo box.
     * @param choices The list of choices as a map of label and value.
     */
    public ComboPanel(String caption, final LinkedHashMap<?, ?> choices) {
        super(new GridBagLayout());
        // build the gui
        final GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 1;
        // Every cell is the last one in its column.
        c.gridheight = GridBagConstraints.REMAINDER;
        c.weightx = 0.5;
        c.weighty = 0;
        c.anchor = GridBagConstraints.CENTER;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(0, 0, 0, 0);
        c.ipadx = 4;
        c.ipady = 4;

        // Both fillers take weightx 0.5, so they share the spare width equally and the zero-weight
        // label and combo box stay centered at preferred size.
        add(new JPanel(), c);
        c.gridx = GridBagConstraints.RELATIVE;

        c.weightx = 0.0;
        final JLabel l_lbl = new JLabel(caption);
        add(l_lbl, c);
        c.gridx = GridBagConstraints.RELATIVE;

        // RELATIVE makes the combo box next-to-last, leaving REMAINDER to the trailing filler that
        // ends the row.
        c.gridwidth = GridBagConstraints.RELATIVE;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        m_choicesCbx = new JComboBox<>();
        // The combo box must exist before setChoices runs, because that method clears it first.
        setChoices(choices);
        add(m_choicesCbx, c);

        c.gridx = GridBagConstraints.RELATIVE;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.weightx = 0.5;
        c.fill = GridBagConstraints.NONE;
        add(new JPanel(), c);
    }
    
    /**
     * Sets the given choices in the combo box.
     *
     * @param choices The choices to set.
     */
    public void setChoices(final LinkedHashMap<?, ?> choices) {
        // Replaces the whole list. A null map leaves the box empty, and entries appear in the
        // map's insertion order.
        m_choicesCbx.removeAllItems();
        if (choices != null) {
            final Iterator<?> l_iterator = choices.entrySet().iterator();
            while (l_iterator.hasNext()) {
                final Map.Entry<?, ?> l_entry = (Map.Entry<?, ?>)l_iterator.next();
                // Keys must be Strings; any other key type throws ClassCastException here.
                final String l_key = (String)l_entry.getKey();
                final Object l_value = l_entry.getValue();
                m_choicesCbx.addItem(new ComboBoxEntry(l_key, l_value));
            }
        }
    }

    /**
     * Returns the selected choice.
     *
     * @return Returns the selected choice.
     */
    public Object getChoice() {
        // Null when nothing is selected, for example after an empty or null choice map.
        final ComboBoxEntry l_entry = (ComboBoxEntry)m_choicesCbx.getSelectedItem();
        if (l_entry != null) {
            return l_entry.m_value;
        } else {
            return null;
        }
    }

    /**
     * Sets the given choice. If the choice could not be found in the choices added to the panel
     * the current choice is unchanged.
     *
     * @param value The choice value to set.
     */
    public void setChoice(final Object value) {
        // Entries are matched by their value using equals. Only the first match is selected, so a
        // duplicate value further down is never chosen.
        for (int i = 0; i < m_choicesCbx.getItemCount(); i++) {
            final ComboBoxEntry l_comboBoxEntry = m_choicesCbx.getItemAt(i);
            if (l_comboBoxEntry.m_value.equals(value)) {
                m_choicesCbx.setSelectedItem(l_comboBoxEntry);
                break;
            }
        }
    }
}
