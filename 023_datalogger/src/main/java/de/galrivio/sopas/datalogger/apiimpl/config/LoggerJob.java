package de.galrivio.sopas.datalogger.apiimpl.config;

import de.galrivio.sopas.datalogger.api.config.DeviceInfo;
import de.galrivio.sopas.datalogger.api.config.GroupAttributes;
import de.galrivio.sopas.datalogger.api.config.ILogItem;
import de.galrivio.sopas.datalogger.api.config.ILoggerJob;
import de.galrivio.sopas.framework.device.model.api.ICoreDevice;

import java.util.ArrayList;
import java.util.Collection;

/** LoggerJob which collects a group of log items. */
public class LoggerJob implements ILoggerJob, Cloneable {

	private final DeviceInfo m_deviceInfo;
	private final GroupAttributes m_groupAttributes;
	private final ArrayList<LogItem> m_logItems;

	private ICoreDevice m_device;

	/**
	 * Creates a LoggerJob which stores the variables.
	 * 
	 * @param logItems Items which should be logged in a group.
	 * @param groupAttributes The associated group attributes or null.
	 */
	public LoggerJob(DeviceInfo deviceInfo, Collection<LogItem> logItems, GroupAttributes groupAttributes) {
		// The items are copied into a new list, so later changes to the caller's collection do not
		// affect this job. The items themselves are shared.
		m_logItems = new ArrayList<LogItem>(logItems);
		m_deviceInfo = deviceInfo;
		m_groupAttributes = groupAttributes;
	}

	@Override
	public LoggerJob clone() {
		// Each item is cloned, so unbinding the clone's items leaves the original's bound. Device
		// info and group attributes are shared.
		Collection<LogItem> l_clonedLogItems = copy(getInternalLogItems());
		LoggerJob l_clone = new LoggerJob(m_deviceInfo, l_clonedLogItems, m_groupAttributes);
		if (m_device != null) {
			l_clone.bind(m_device);
		}
		return l_clone;
	}

	Collection<LogItem> copy(Collection<LogItem> logItems) {
		ArrayList<LogItem> l_logItems = new ArrayList<LogItem>();
		for (LogItem i : logItems) {
			l_logItems.add(i.clone());
		}
		return l_logItems;
	}

	public String getName() {
		// The name is the uid in hex: a uid of 255 gives "ff", and -1 gives "ffffffffffffffff".
		return Long.toHexString(m_deviceInfo.getUid());
	}

	public void bind(ICoreDevice device) {
		m_device = device;
	}

	/** Removes the binding aspect of this job. All log items and the device are unbound. */
	public void unbind() {
		// Clearing the device makes isBound() false. Every item is unbound as well.
		m_device = null;
		for (LogItem i : m_logItems) {
			i.unbind();
		}
	}

	@Override
	public DeviceInfo getDeviceInfo() {
		return m_deviceInfo;
	}

	@Override
	public ICoreDevice getDevice() {
		return m_device;
	}

	/** Returns a modifyable (defensive) list of the log items! */
	@Override
	public Collection<ILogItem> getLogItems() {
		return new ArrayList<ILogItem>(m_logItems);
	}

	@Override
	public boolean isGroup() {
		// A job is a group exactly when group attributes were given.
		if (m_groupAttributes != null) {
			return true;
		}
		return false;
	}

	@Override
	public GroupAttributes getGroupAttributes() {
		return m_groupAttributes;
	}

	@Override
	public boolean isBound() {
		if (m_device != null) {
			return true;
		}
		return false;
	}

	/** Returns the internal list of the log items. */
	public Collection<LogItem> getInternalLogItems() {
		// This is the live list, not a copy: changes to it change the job.
		return m_logItems;
	}

	@Override
	public int hashCode() {
		final int PRIME = 31;
		int l_result = 1;
		// Items and binding are ignored. Two jobs with equal device info and group attributes are
		// equal even if they log different variables.
		l_result = PRIME * l_result + ((m_deviceInfo == null) ? 0 : m_deviceInfo.hashCode());
		l_result = PRIME * l_result + ((m_groupAttributes == null) ? 0 : m_groupAttributes.hashCode());
		return l_result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final LoggerJob l_other = (LoggerJob) obj;
		if (m_deviceInfo == null) {
			if (l_other.m_deviceInfo != null)
				return false;
		} else if (!m_deviceInfo.equals(l_other.m_deviceInfo))
			return false;
		if (m_groupAttributes == null) {
			if (l_other.m_groupAttributes != null)
				return false;
		} else if (!m_groupAttributes.equals(l_other.m_groupAttributes))
			return false;
		return true;
	}
}
