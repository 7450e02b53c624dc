package de.galrivio.sopas.framework.frontend.devicepage;

import de.galrivio.sopas.framework.common.IUnit;
import de.galrivio.sopas.framework.common.StringHelper;
import de.galrivio.sopas.framework.frontend.resources.FrontendResources;
import de.galrivio.sopas.framework.frontend.unit.interfaces.IUnitSelector;
import de.galrivio.sopas.framework.frontend.unit.interfaces.IUnitSelectorListener;
import de.galrivio.sopas.uiutils.SwingUtil;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComboBox;

/**
 * This is a <code>JComboBox</code> to display all available units in the device.
 */
public class ETUnitComboBox extends ETEditElement implements IUnitSelectorListener, ActionListener
{
	private JComboBox<String> m_comboBox;

	private String[] m_labels = null;

	private Object[] m_values = null;

	private int m_previousIndex = 0;

	/**
	 * Grid size of this <code>Component</code>.
	 */
	private static final Dimension GRID_SIZE = new Dimension(2,1);

	private boolean m_isInitializing = false;

	/**
	 * for unit changing detection
	 */
	protected IUnitSelector unitSelector;

	/**
	 * initialize replaces this combo box, so listeners added through addActionListener before
	 * initialize are not kept.
	 */
	public ETUnitComboBox(IUnitSelector unitSelector)
	{
		super();
		
		this.unitSelector = unitSelector;
		m_comboBox = new JComboBox<String>();
	}

	/**
	 * Generate the XML code for this <code>Component</code>.
	 */
	@Override
    public String getXML()
	{
		StringBuffer l_xmlBuffer = new StringBuffer();

		String l_strLabel = getLabel();
		if (l_strLabel != null)
		{
			l_xmlBuffer.append("<Label>");
			l_xmlBuffer.append(StringHelper.escapeXML(l_strLabel));
			l_xmlBuffer.append("</Label>");
		}

		Object l_value = getSelectedValue();
		if (l_value != null)
		{
			l_xmlBuffer.append("<Value>");
			l_xmlBuffer.append(StringHelper.escapeXML(l_value.toString()));
			l_xmlBuffer.append("</Value>");
		}

		if (l_xmlBuffer.length() > 0)
		{
			// Insert begin and end node markup.
			l_xmlBuffer.insert(0,"<PrintCell>");
			l_xmlBuffer.append("</PrintCell>");

			// add edit element node markups
			l_xmlBuffer.insert(0, "<EditElementContrib>");
			l_xmlBuffer.append("</EditElementContrib>");
		}
		return l_xmlBuffer.toString();
	}

	/**
	 * Initialize <code>this</code> <code>Component</code>.
	 * 
	 * @see de.galrivio.sopas.framework.frontend.interfaces.IViewElement#initialize()
	 */
	public void initialize()
	{
		// Arguments are read before super.initialize, matching the order used in ETTextBlock.
		super.extractValuesFromArguments();

		super.initialize();

		setLayout(new GridBagLayout());

		// create nested controls in GridBagLayout container
		m_comboBox = new JComboBox<String>();
		m_comboBox.setToolTipText(toolTip);
		m_comboBox.addActionListener(this);
		captionLabel = null;

		if (device != null)
		{
			setupChoices();

			// Don't pass the selection to the unit selector while initializing
			m_isInitializing = true;
			updateValue(unitSelector.getCurrentUnit());
			m_isInitializing = false;

			unitSelector.addUnitSelectorListener(this);

			// add focus listener
			m_comboBox.addFocusListener(this);
			// The listener is also added to the combo box's child components, so focus on any part
			// of it is reported.
			for (int i=0; i < m_comboBox.getComponentCount(); ++i)
				m_comboBox.getComponent(i).addFocusListener(this);

			//add to parent component
			add(m_comboBox, new GridBagConstraints());

    		layout.layoutContainer(this);
		}
		else
		{
			// Without a device no choices are built, so m_values stays null. getParentView must be
			// non-null here.
			showErrorMessage(
					FrontendResources.getText("TOOL_TITLE_ERROR_MISSING_PARAMETER"),
					FrontendResources.getText("TOOL_MSG_ERROR_MISSING_PARAMETER")
					+ " (" + name + " in " + getParentView().getLabel() + ")");
		}
    }

	private void setupChoices()
	{
		List<?> units = unitSelector.getAvailableUnits();
		
		//
		// fill values and labels map
		//
		m_labels = new String[units.size()];
		// m_labels and m_values are filled in the same order as the unit list, so a combo index i
		// maps to m_values[i].
		int i = 0;
		for (Iterator<?> iter = units.iterator(); iter.hasNext();)
		{
			IUnit lUnit = (IUnit) iter.next();
			m_labels[i] = lUnit.getLabel();
			++i;
		}
		m_values = units.toArray();
		
        setItemsToComboBox();
	}
	
	/**
	 * Save changed <code>ComboBox</code> value.
	 * 
	 * @see de.galrivio.sopas.framework.frontend.devicepage.ETEditElement#saveValue()
	 */
	public void actionPerformed(ActionEvent e)
	{
		if (!m_isInitializing)
		{
			saveValue();
		}
	}

	@Override
	protected void saveValue()
	{
		// With one unit or none, there is nothing to choose and no unit is set. m_values must have
		// been built by setupChoices.
		if (m_values.length > 1)
		{
			int l_iIndex = m_comboBox.getSelectedIndex();
			if (l_iIndex >= 0)
			{
				// Only a change away from the last recorded index is passed to the unit selector
				// and triggers a relayout.
				if (l_iIndex != m_previousIndex)
				{
					Object l_item = m_values[l_iIndex];
					unitSelector.setCurrentUnit((IUnit) l_item);
					
					m_previousIndex = l_iIndex;

					layoutOnValueChange();
				}
			}
		}
	}

	/**
	 * Get the label of the current <code>ComboBox</code> entry.
	 * 
	 * @return the current entry
	 */
	protected Object getSelectedValue()
	{
		Object l_valueObject = null;
		// This returns the selected label string, not the unit. It is null unless a parameter is
		// set and more than one unit exists.
		if ((parameter != null) && ((m_values != null) && (m_values.length > 1)))
		{
			l_valueObject = m_comboBox.getSelectedItem();
		}
		return l_valueObject;
	}

	/**
	 * Select the <code>JComboBox</code> entry that matches the given unit.
	 */
	protected void updateValue(Object newValue)
	{
		// Units are matched by equals. newValue must be non-null. If there is no match, the
		// selection and m_previousIndex stay unchanged.
		for (int i = 0; i < m_values.length; ++i)
		{
			if (newValue.equals(m_values[i]))
			{
                m_comboBox.setSelectedIndex(i);
				m_previousIndex = i;
				break;
			}
		}
	}

    /**
     * Fill the <code>ComboBox</code> with all available items.
     */
    private void setItemsToComboBox()
    {
    	String l_strLargestEntry = "";
    	String l_strLabel = "";
    	int l_iLen = 0;

    	if ((m_labels != null) && (m_values != null))
    	{
    		l_iLen = m_values.length;
    		m_comboBox.removeAllItems();
    		for (int i = 0; i < l_iLen; ++i)
    		{
    			// Labels are trimmed before being added.
    			l_strLabel = m_labels[i].trim();
    			m_comboBox.addItem(l_strLabel);
    			if (l_strLargestEntry.length() <= l_strLabel.length())
                {
                    l_strLargestEntry = l_strLabel;
                }
    		}

    		// A list with fewer than two entries is made non-editable.
    		if (l_iLen < 2)
    		{
    			m_comboBox.setEditable(false);
    		}
    	}
    }

	/**
	 * Activate or deactivate the <code>ComboBox</code>.
	 * 
	 * @see de.galrivio.sopas.framework.frontend.interfaces.IEditElement#enableEditElement(boolean)
	 */
	public void enableEditElement(boolean state)
	{
		if (m_comboBox != null)
		{
			m_comboBox.setEnabled(state);
			m_comboBox.setForeground(state ? activeForeground : inactiveForeground);
		}
	}

	/**
	 * Add actionListener to this <code>ETUnitComboBox</code>.
	 * 
	 * @see de.galrivio.sopas.framework.frontend.interfaces.IEditElement#addActionListener(java.awt.event.ActionListener)
	 */
	public void addActionListener(ActionListener actionListener)
	{
		m_comboBox.addActionListener(actionListener);
	}

	/**
	 * Terminate the <code>Parameter</code> and <code>this</code>.
	 * 
	 * @see de.galrivio.sopas.framework.frontend.devicepage.ETEditElement#terminate()
	 */
	public void terminate()
	{
        super.terminate();
        
		if (parameter != null)
		{
			parameter.removeParameterListener(this);
		}

		if (unitSelector != null)
		{
			unitSelector.removeUnitSelectorListener(this);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * de.galrivio.sopas.framework.frontend.devicepage.ETEditElement#getGridSize()
	 */
	@Override
    public Dimension getGridSize()
	{
		return GRID_SIZE;
	}
	
    
	public void focusGained(FocusEvent e)
	{
	   notifyAllFocusListenersFocusGained(e);
	}

	/**
	 * Pass focus lost events to all <code>IFocusListener</code> registered to <code>this</code>.
	 * 
	 * @see de.galrivio.sopas.framework.frontend.devicepage.ETEditElement#focusLost
	 */
	public void focusLost(FocusEvent e)
	{
	   notifyAllFocusListenersFocusLost(e);
	}

	@Override
    protected void initPopupMenu()
	{
		super.initPopupMenu();
		if (popupAdapter != null)
		{
			SwingUtil.registerComboListener(m_comboBox, popupAdapter);
		}
	}

	/**
	 * Terminate the <code>PopupMenu</code>
     */
	@Override
	protected void terminatePopupMenu()
	{
		// The combo listener is unregistered before the superclass tears down the popup adapter.
		if (popupAdapter != null)
			SwingUtil.unregisterComboListener(m_comboBox, popupAdapter);
		super.terminatePopupMenu();
	}

	/* (non-Javadoc)
	 * @see de.galrivio.sopas.framework.frontend.unit.interfaces.IUnitSelectorListener#unitChanged(de.galrivio.sopas.framework.common.IUnit)
	 */
	public void unitChanged(IUnit newUnit)
	{
		updateValue(newUnit);
	}

	/* (non-Javadoc)
	 * @see de.galrivio.sopas.framework.frontend.unit.interfaces.IUnitSelectorListener#availableUnitsChanged(java.util.List)
	 */
	public void availableUnitsChanged(List<IUnit> units)
	{
		// This rebuilds labels, values and items from the new list, then reselects the current unit
		// without passing the selection to the unit selector.
		m_isInitializing = true;
		setupChoices();
		m_previousIndex = m_comboBox.getSelectedIndex();
		updateValue(unitSelector.getCurrentUnit());
		m_isInitializing = false;
	}
}
