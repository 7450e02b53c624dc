package de.galrivio.sopas.datalogger.api.export.options;

import de.galrivio.sopas.datalogger.api.config.DeviceInfo;
import de.galrivio.sopas.datalogger.api.config.ILogItem;
import de.galrivio.sopas.datalogger.api.config.ILoggerJob;
import de.galrivio.sopas.datalogger.apiimpl.config.LoggerConfiguration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

/**
 * Equality and hashcode identify the export item uniquely by device and parameter name.
 * 
 * It represents (from the logging system configuration)
 * - one sick device and
 * - one parameter name to log at the device
 *
 */
public class ExportItem
{
	/**
	 * Equality and hash use only device info and parameter name. The selected state is excluded,
	 * so toggling it does not disturb hash-based collections.
	 */
	private DeviceInfo m_deviceInfo;
	private String m_parameterName;
	private BooleanProperty m_selectedProperty;

	/**
	 * Constructs one logging variable reference.
	 * 
	 * @param deviceInfo must be non-null
	 * @param parameterName must be non-null
	 */
	public ExportItem(DeviceInfo deviceInfo, String parameterName)
	{
		m_deviceInfo = deviceInfo;
		m_parameterName = parameterName;
		// A fresh SimpleBooleanProperty is false, so every item starts unselected.
		m_selectedProperty = new SimpleBooleanProperty();
	}
	
	/**
	 * @return a non-null name (identifier) for the Device.
	 */
	public String getDeviceName()
	{
		return m_deviceInfo.getDeviceName();
	}

	/**
	 * @return the DeviceInfo object; non-null
	 */
	public DeviceInfo getDeviceInfo()
	{
		return m_deviceInfo;
	}

	/**
	 * @return a non-null name (identifier) of the variable to log at the device. 
	 */
	public String getVariableName()
	{
		return m_parameterName;
	}
	
	
	/**
	 * 
	 * @param config The identification depends on the Logger Configuration
	 * @return ExportItems
	 */
	public static Collection<ExportItem> create(LoggerConfiguration config)
	{
		// The set collapses a variable logged twice for the same device into one item and keeps
		// configuration order.
		Set<ExportItem> l_items = new LinkedHashSet<ExportItem>();
		for (ILoggerJob l_job: config.getLoggerJobs())
		{
			for (ILogItem l_item : l_job.getLogItems())
			{
				l_items.add(new ExportItem(l_job.getDeviceInfo(), l_item.getVariableName()));
			}
		}
		return l_items;
	}

	
	/**
	 * Creates items with some dummy values for the identifying fields.
	 * 
	 * @return items hopefully not corresponding to any actually used device in a DataloggerConfiguration.
	 */
	public static Collection<ExportItem> createDemoItems()
	{
		List<ExportItem> l_items = new ArrayList<ExportItem>();
		
		DeviceInfo l_device1 = new DeviceInfo(0, "Device", null, "A", null); //$NON-NLS-1$ //$NON-NLS-2$ 
		DeviceInfo l_device2 = new DeviceInfo(0, "Device", null, "B", null); //$NON-NLS-1$ //$NON-NLS-2$		 
		// Three variables per demo device, six items in total.
		l_items.add(new ExportItem(l_device1, "Var A")); //$NON-NLS-1$
		l_items.add(new ExportItem(l_device1, "Var B")); //$NON-NLS-1$
		l_items.add(new ExportItem(l_device1, "Var C")); //$NON-NLS-1$
		l_items.add(new ExportItem(l_device2, "Var X")); //$NON-NLS-1$
		l_items.add(new ExportItem(l_device2, "Var Y")); //$NON-NLS-1$
		l_items.add(new ExportItem(l_device2, "Var Z")); //$NON-NLS-1$
		
		return l_items;
	}

	@Override
	public int hashCode()
	{
		final int l_prime = 31;
		int l_result = 1;
		// hashCode and equals must use the same fields; change them together.
		l_result = l_prime * l_result + ((m_deviceInfo == null) ? 0 : m_deviceInfo.hashCode());
		l_result = l_prime * l_result + ((m_parameterName == null) ? 0 : m_parameterName.hashCode());
		return l_result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		if (obj == null)
		{
			return false;
		}
		// Uses getClass instead of instanceof, so a subclass instance never equals a plain
		// ExportItem.
		if (getClass() != obj.getClass())
		{
			return false;
		}
		// note that after this the cast is correct
		ExportItem l_other = (ExportItem)obj;
		if (m_deviceInfo == null)
		{
			if (l_other.m_deviceInfo != null)
			{
				return false;
			}
		}
		else if (!m_deviceInfo.equals(l_other.m_deviceInfo))
		{
			return false;
		}
		if (m_parameterName == null)
		{
			if (l_other.m_parameterName != null)
			{
				return false;
			}
		}
		else if (!m_parameterName.equals(l_other.m_parameterName))
		{
			return false;
		}
		return true;
	}
	
	@Override
	public String toString()
	{
		StringBuilder l_toString = new StringBuilder();
		l_toString.append("[ExportItem"); //$NON-NLS-1$
		l_toString.append(" ParameterName=\""); //$NON-NLS-1$
		l_toString.append(m_parameterName);
		l_toString.append("\", DeviceInfo="); //$NON-NLS-1$
		// Requires non-null device info.
		l_toString.append(m_deviceInfo.toString());
		l_toString.append("]"); //$NON-NLS-1$
		return l_toString.toString();
	}
	
	/**
	 * For JavaFx observers
	 * @return property of the selected item.
	 */
	public BooleanProperty selectedProperty() 
	{ 
		return m_selectedProperty; 
	}
	
	/**
	 * 
	 * @return true, if this item is selected.
	 */
	public Boolean istSelected() 
	{ 
		// Unboxed from the primitive property value, so it is never null.
		return m_selectedProperty.get();
	}
	
	/**
	 * Chose it or not.
	 * @param selected
	 */
	public void setSelected(Boolean selected)
	{
		// A null argument throws NullPointerException on unboxing.
		m_selectedProperty.set(selected);
	}
}
