/*
 * Holds a project's plate view settings and device list view settings and maps them to XML through
 * JAXB. update copies another instance's values into the two settings objects already held here.
 * equals and hashCode compare and hash both fields in a null-safe way.
 */
package de.galrivio.sopas.etlogic.project;

import de.galrivio.sopas.etlogic.view.list.DeviceListViewSettings;
import de.galrivio.sopas.etlogic.view.plate.PlateViewSettings;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * With field access, JAXB reads and writes the private fields directly under the element names
 * below, bypassing the getters and setters.
 */
@XmlRootElement( name = "ProjectViewSettings")
@XmlAccessorType(XmlAccessType.FIELD)
public class ProjectViewSettings
{

	@XmlElement( name = "PlateViewSettings")
	private PlateViewSettings m_plateViewSettings;

	@XmlElement( name = "DeviceListViewSettings")
	private DeviceListViewSettings m_deviceListViewSettings;

	public DeviceListViewSettings getDeviceListViewSettings()
	{
		return m_deviceListViewSettings;
	}

	public PlateViewSettings getPlateViewSettings()
	{
		return m_plateViewSettings;
	}

	public void setPlateViewSettings( final PlateViewSettings settings )
	{
		m_plateViewSettings = settings;
	}

	public void setDeviceListViewSettings(DeviceListViewSettings deviceListViewSettings)
	{
		this.m_deviceListViewSettings = deviceListViewSettings;
	}

	/**
	 * A null argument leaves everything unchanged; otherwise both fields of this instance must
	 * already be non-null, since update is called on them.
	 */
	public void update( final ProjectViewSettings projectViewSettings )
	{
		if(projectViewSettings != null)
		{
			this.m_plateViewSettings.update( projectViewSettings.m_plateViewSettings );
			this.m_deviceListViewSettings.update( projectViewSettings.m_deviceListViewSettings );
		}
	}


	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		// A null field adds 0; with both fields null the result is 31 * (31 * 1 + 0) + 0 = 961.
		result = prime * result + ((m_deviceListViewSettings == null) ?	0 : m_deviceListViewSettings.hashCode());
		result = prime * result	+ ((m_plateViewSettings == null) ?		0 : m_plateViewSettings.hashCode());
		return result;
	}

	@Override
	public boolean equals( final Object obj )
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Compares exact classes, so an instance of a subclass never equals a ProjectViewSettings.
		if (getClass() != obj.getClass())
			return false;
		ProjectViewSettings other = (ProjectViewSettings) obj;
		if (m_deviceListViewSettings == null)
		{
			if (other.m_deviceListViewSettings != null)
				return false;
		}
		else if (!m_deviceListViewSettings.equals( other.m_deviceListViewSettings ))
			return false;

		if (m_plateViewSettings == null)
		{
			if (other.m_plateViewSettings != null)
				return false;
		}
		else if (!m_plateViewSettings.equals( other.m_plateViewSettings ))
			return false;

		return true;
	}

	@Override
	public String toString()
	{
		return "ProjectViewSettings [m_plateViewSettings=" + m_plateViewSettings + ", m_deviceListViewSettings=" + m_deviceListViewSettings + "]";
	}

}
