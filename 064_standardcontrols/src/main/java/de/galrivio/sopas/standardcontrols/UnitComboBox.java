/*
 * Lets the user pick a unit offered by an IDAUnitSelector and keeps the choice in step both ways.
 * createUnitComponent builds a panel with a combo box and a label and registers with the selector.
 * Picking an item pushes the unit to the selector, and selector events refill the list or move the
 * selection. Combo items follow m_listOfUnits order, so a combo index is also the unit's index in
 * that list.
 */
package de.galrivio.sopas.standardcontrols;

import de.galrivio.sopas.control.api.DAUnit;
import de.galrivio.sopas.control.api.DAUnitSelectorListener;
import de.galrivio.sopas.control.api.IDAUnitSelector;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Implements a combo box for selecting a unit
 */

public class UnitComboBox
{
    private IDAUnitSelector                m_selector;
    private JComboBox<String>              m_comboBox               = null;
    private DAUnit                         m_currentUnit            = null;
    private List<DAUnit>                   m_listOfUnits            = null;
    private ComboBoxUnitSelectorListener   m_unitselectorListener;
    private ComboBoxItemListener           m_itemListener;
    private JLabel                         m_label;
    private JComponent                     m_component;

                   
    public UnitComboBox(IDAUnitSelector selector)
    {
        m_selector = selector;
    }
    
    /**
     * Create unit combo box 
     */
    
    public JComponent createUnitComponent()
    {
        m_comboBox = new JComboBox<String>();
        m_comboBox.setOpaque(false);
        m_label = new JLabel();
        m_label.setOpaque(false);
        // add units to combobox
        setupUnitSelector(m_selector);      
        // The item listener is attached only after the first fill, so filling the box does not
        // send a unit back to the selector.
        m_itemListener = new ComboBoxItemListener();        
        m_comboBox.addItemListener(m_itemListener);
        m_component = new JPanel();
        m_component.setOpaque(false);
        m_component.setLayout(new BorderLayout());
        m_component.add(m_comboBox, BorderLayout.PAGE_START);
        m_component.add(m_label, BorderLayout.LINE_START);
        return m_component;
    }
    
    /**
     * Tell unit selector about us
     */
    
    private void setupUnitSelector(IDAUnitSelector selector)
    {
        m_selector = selector;
        m_unitselectorListener = new ComboBoxUnitSelectorListener();
        m_selector.addUnitSelectorListener(m_unitselectorListener);
        m_currentUnit = m_selector.getCurrentUnit();
        setUnitComponent(m_selector.getAvailableUnits());    
    }
    
    /**
     * Configure this unit component according to the set of available units.
     */
    
    private void setUnitComponent(List<DAUnit> list)
    {
        m_listOfUnits = list;

        // Any count other than one, including an empty list, uses the combo box; an empty list
        // leaves it visible with no items.
        if (list.size() != 1)
        {
            //
            // get the units from units selector and add to combo box.
            // 
            m_label.setVisible(false);
            m_comboBox.setVisible(true);
            for (int i = 0; i < m_listOfUnits.size(); i++)
            {
                DAUnit l_unit = m_listOfUnits.get(i);
                m_comboBox.addItem(l_unit.getLabel());
            }
            if (m_currentUnit != null)
            {
                m_comboBox.setSelectedItem(m_currentUnit.getLabel());
            }
        }
        else
        {
            //
            // Single unit in list:
            // => display as label
            //
            m_comboBox.setVisible(false);
            m_label.setVisible(true);
            // With a single unit, the unit becomes current here only. The combo box stays empty
            // and nothing is sent to the selector.
            m_currentUnit = list.get(0);
            m_label.setText(m_currentUnit.getLabel());
        }
    }
    
    /**
     * Listener for UnitCombo box changes
     */

    private final class ComboBoxItemListener implements ItemListener
    {
        @Override
        public void itemStateChanged(ItemEvent itemEvent)
        {
            // The event fires for deselection as well as selection, and also while items are
            // removed. With zero items the selected index is -1, so this guard keeps get from
            // being called with it.
            if (m_comboBox.getItemCount() > 0)
            {
                m_currentUnit = m_listOfUnits.get(m_comboBox.getSelectedIndex());
                m_selector.setCurrentUnit(m_currentUnit);
            }
        }
    }

    /**
     * Listener for changes of the Unit selector
     */

    final class ComboBoxUnitSelectorListener extends DAUnitSelectorListener
    {
        @Override
        public void availableUnitsChanged(List<DAUnit> units)
        {
            // The listener is detached while refilling, so the selection JComboBox makes when the
            // first item is added is not reported back to the selector. The units are re-read from
            // m_selector rather than taken from the units argument.
            m_comboBox.removeAllItems();
            m_comboBox.removeItemListener(m_itemListener);
            setUnitComponent(m_selector.getAvailableUnits());
            m_comboBox.addItemListener(m_itemListener);
        }
        
        public void currentUnitChanged(DAUnit newCurrentUnit)
        {
            // A null unit leaves the display unchanged. Otherwise, if the label differs from the
            // selected item, the attached item listener passes the unit back to m_selector.
            if (newCurrentUnit == null) return;
            m_currentUnit = newCurrentUnit;
            m_comboBox.setSelectedItem(m_currentUnit.getLabel());
        }
    }
    
    /**
     * Sets name
     */
     
    public void setName(String name) 
    {
        // Call this only after createUnitComponent, because m_comboBox is null before that; for
        // example "speed" becomes "speed_UnitComboBox".
        m_comboBox.setName(name + "_UnitComboBox");
    }
    
    /**
     * Enables/disables combo box
     */
    
    public void setEnabled(boolean enabled) 
    {
        m_comboBox.setEnabled(enabled);
    }
}
