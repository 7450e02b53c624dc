/*
 * Holds the values a system configuration dialog edits: a system id and name as JavaFX string
 * properties for binding, one SystemDeviceInfo per device, and a flag for whether the user
 * confirmed. The constructor seeds id and name from the configuration's system info and lines the
 * device infos up with the given devices. Callers then update entries by UID and read the list
 * back.
 */
package de.galrivio.sopas.etlogic.cloud.system;

import de.galrivio.sopas.etlogic.spc.system.SystemConfiguration;
import de.galrivio.sopas.etlogic.spc.system.SystemDeviceInfo;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

/**
 * A model that holds data that a customer must input in  a specified dialog. 
 */
public class SystemConfigurationDialogModel 
{	
	private final StringProperty m_systemIdProperty = new SimpleStringProperty("");
	private final StringProperty m_systemNameProperty = new SimpleStringProperty("");
	
	/**
	 * One entry per device, in the order of the devices passed to the constructor.
	 * getSystemDeviceInfos returns this list itself, so changes made through it reach the model.
	 */
	private final List<SystemDeviceInfo> m_systemDeviceInfos;
	
	private boolean m_userConfirmedDlg;
	
	public SystemConfigurationDialogModel(final SystemConfiguration systemConfiguration, final List<IETDevice> devices)
	{
		Objects.requireNonNull(systemConfiguration,"SystemConfiguration must not be null.");
		Objects.requireNonNull(devices,"Devices must not be null.");
		
		this.setSystemId(systemConfiguration.getSystemInfo().getId());
		this.setSystemName(systemConfiguration.getSystemInfo().getName());
		this.m_systemDeviceInfos = determineSystemDevices(systemConfiguration.getSystemDeviceInfos(), devices);
		this.m_userConfirmedDlg = false;
	}

	/**
	 * Matches by UID. With devices 7 and 9 and configured infos only for 9 and 4, the result is a
	 * new empty info for 7 and the configured info for 9, and the info for 4 is dropped. If
	 * several configured infos share a UID, the first one wins.
	 */
	private List<SystemDeviceInfo> determineSystemDevices(final List<SystemDeviceInfo> systemDeviceInfos, final List<IETDevice> devices)
	{
		final List<SystemDeviceInfo> l_systemDeviceInfos = new ArrayList<SystemDeviceInfo>();
		for(IETDevice d: devices)
		{
			Optional<SystemDeviceInfo> l_optional = systemDeviceInfos.stream().filter(e -> e.getUID().equals(d.getUID())).findFirst();
			final SystemDeviceInfo l_info = l_optional.orElse(new SystemDeviceInfo(d.getUID()));
			l_systemDeviceInfos.add(l_info);
		}
		
		return l_systemDeviceInfos;
	}
	
	public void setSystemId(String systemId)
	{
		FXUtil.runLaterAndWait(()->this.m_systemIdProperty.setValue(systemId));
	}
	public void setSystemName(String systemName)
	{
		FXUtil.runLaterAndWait(()->this.m_systemNameProperty.setValue(systemName));
	}
	
	public String getSystemId()
	{
		return this.m_systemIdProperty.get();
	}
	public String getSystemName()
	{
		return this.m_systemNameProperty.get();
	}
	
	public StringProperty systemIdProperty()
	{
		return this.m_systemIdProperty;
	}
	
	public StringProperty systemNameProperty()
	{
		return this.m_systemNameProperty;
	}
	
	/**
	 * Changes only the first entry whose UID equals uid. An unknown or null uid leaves every entry
	 * unchanged and gives no signal.
	 */
	public void updateSystemDeviceInfoByTxtContent(Long uid, String typeId, String instanceId)
	{
		final Optional<SystemDeviceInfo> l_optional = this.m_systemDeviceInfos.stream().filter(e -> e.getUID().equals(uid)).findFirst();
		l_optional.ifPresent(i -> 
		{
			i.setTypeId(typeId);
			i.setInstanceId(instanceId);
		});
	}

	public Optional<SystemDeviceInfo> getSystemDeviceInfoByUID(final Long uid)
	{
		return this.m_systemDeviceInfos.stream().filter(i -> i.getUID().equals(uid)).findFirst();
	}
	
	public boolean isDialogConfirmedByUser()
	{
		return this.m_userConfirmedDlg;
	}
	
	public void setDialogConfirmedByUser(boolean dlgConfirmed)
	{
		this.m_userConfirmedDlg = dlgConfirmed;
	}

	public List<SystemDeviceInfo> getSystemDeviceInfos()
	{
		return this.m_systemDeviceInfos;
	}
}
