/*
 * Builds a proposed export file name from device identities. Each of the three collecting entry
 * points gathers DeviceInfo objects from export items, logger jobs or live devices into an
 * insertion-ordered set, then passes the set as an array to the array overload. That overload
 * formats the name. For live devices, each device's identifiers are read from its string
 * variables. A device whose read fails is logged and left out of the name.
 */
package de.galrivio.sopas.datalogger.api.export;

import de.galrivio.sopas.datalogger.api.config.DeviceInfo;
import de.galrivio.sopas.datalogger.api.config.ILoggerConfiguration;
import de.galrivio.sopas.datalogger.api.config.ILoggerJob;
import de.galrivio.sopas.datalogger.api.export.options.ExportItem;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.framework.device.model.api.ICoreDevice;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Helper class for filename proposal creation.
 */
public class ExportFilenameBuilder
{
	private static final Logger LOG = Logger.getLogger(ExportFilenameBuilder.class.getName());

	private ExportFilenameBuilder()
	{
		// prevent instances
	}
	
	public static String createFileNameProposalFromExportItems(Collection<ExportItem> exportItems)
	{
		// LinkedHashSet drops entries equal to one already added but keeps first-seen order, so
		// the first two distinct devices are the ones named.
		Set<DeviceInfo> l_deviceInfos = new LinkedHashSet<DeviceInfo>();
		// A null collection gives an empty set and so an empty name.
		if (exportItems != null)
		{
			for (ExportItem e : exportItems)
			{
				l_deviceInfos.add(e.getDeviceInfo());
			}
		}
		return createFileNameProposal(l_deviceInfos.toArray(new DeviceInfo[0]));
	}
	
	public static String createFileNameProposal(ILoggerConfiguration configuration)
	{
		Set<DeviceInfo> l_deviceInfos = new LinkedHashSet<DeviceInfo>();
		for (ILoggerJob j : configuration.getLoggerJobs())
		{
			l_deviceInfos.add(j.getDeviceInfo());
		}
		return createFileNameProposal(l_deviceInfos.toArray(new DeviceInfo[0]));
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static String createFileNameProposalFromDevices(Collection<ICoreDevice> devices)
	{
		Set<DeviceInfo> l_deviceInfos = new LinkedHashSet<DeviceInfo>();
		// The double cast through a raw Collection reinterprets the list without copying it; each
		// element must really be an IDADevice or the loop throws ClassCastException.
		for (IDADevice d : (Collection<IDADevice>) (Collection) devices)
		{
			DeviceInfo l_deviceInfo = getDeviceInfo(d);
			// A null result means reading the identifiers failed, so that device is skipped.
			if (l_deviceInfo != null)
			{
				l_deviceInfos.add(l_deviceInfo);
			}
		}
		return createFileNameProposal(l_deviceInfos.toArray(new DeviceInfo[0]));
	}

	/**
	 * Builds a name from the first two devices; "_xxx" is appended if there are more.
	 */
	public static String createFileNameProposal(DeviceInfo[] deviceInfos)
	{
		StringBuilder l_fileName = new StringBuilder();
		// Example: devices (A,1), (B,2), (C,3) give "A_1_B_2_xxx"; one device gives "A_1"; a null
		// or empty array gives "".
		if ((deviceInfos != null) && (deviceInfos.length > 0))
		{
			appendDevice(l_fileName, deviceInfos[0]);
			if (deviceInfos.length > 1)
			{
				l_fileName.append('_');
				appendDevice(l_fileName, deviceInfos[1]);
				if (deviceInfos.length > 2)
				{
					l_fileName.append("_xxx");
				}
			}
		}

		return l_fileName.toString();
	}
	
	private static void appendDevice(StringBuilder fileName, DeviceInfo deviceInfo)
	{
		// StringBuilder.append writes "null" for a null name or serial number.
		fileName.append(deviceInfo.getDeviceName()).append('_').append(deviceInfo.getSerialNumber());
	}
	
	private static de.galrivio.sopas.datalogger.api.config.DeviceInfo getDeviceInfo(IDADevice device)
	{
		// DeviceIdentifiers
		try
		{
			// The reads run in order, and the first DAException abandons the whole DeviceInfo.
			long l_uid = device.getUID();
			String l_deviceName = getStringVarValue(device, "DeviceIdent", "Name");
			String l_deviceVersion = getStringVarValue(device, "DeviceIdent", "Version");
			// A null path means the variable's own value must be the string, not a child of a
			// structure.
			String l_locationName = getStringVarValue(device, "LocationName", null);
			String l_serialNumber = getStringVarValue(device, "SerialNumber", null);
			return new DeviceInfo(l_uid, l_deviceName, l_deviceVersion, l_locationName, l_serialNumber);
		}
		catch (DAException e)
		{
			LOG.log(Level.WARNING, "Error creating DeviceInfo for given device.", e);
		}
		return null;
	}
	 
	/**
	 * Returns the string found at varName, or at its child path; throws DAException when the
	 * variable is absent or the value is not a string, naming both parts, e.g.
	 * "SerialNumber.null".
	 */
	private static String getStringVarValue(IDADevice device, String varName, String path) throws DAException
	{
		IDAVariable l_variable = device.getVariable(varName);
		if (l_variable != null)
		{
			IDANode l_value = l_variable.read();
			if (path != null)
			{
				l_value = l_value.getChild(path);
			}
			if (l_value.isString())
			{
				return l_value.getString();
			}
		}
		throw new DAException("Error getting Variable " + varName + "." + path + ".");
	}
}
