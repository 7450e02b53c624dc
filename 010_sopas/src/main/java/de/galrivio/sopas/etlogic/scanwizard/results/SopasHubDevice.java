/*
 * Represents a hub entry in the scan results as a selectable device whose only state is a map of
 * child devices keyed by integer. Almost every identity, connection and display accessor answers
 * null, false or an empty list, so the hub carries no settings, type, address or image of its own.
 * Callers reach the devices behind the hub through getChildren, which returns the field itself, so
 * entries put into that map are what the hub reports. isSystem and isConnectable answer false, and
 * toSystem answers null.
 */
package de.galrivio.sopas.etlogic.scanwizard.results;

import de.galrivio.sopas.framework.device.view.ConnectionKey;
import de.galrivio.sopas.framework.sdd.matching.DeviceMatcher;
import de.galrivio.sopas.one.toolkit.fx.Selectable;
import de.galrivio.sopas.scl.IDeviceIdent;
import de.galrivio.sopas.scl.Settings;
import de.galrivio.sopas.utils.RemotePath;
import de.galrivio.sopas.zero.api.scan.results.IConnectionID;
import de.galrivio.sopas.zero.api.scan.results.IScanResult;
import de.galrivio.sopas.zero.api.scan.settings.ScanSettings;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.ObservableList;
import javafx.scene.image.Image;

public class SopasHubDevice extends Selectable implements IScannedDevice
{
	/**
	 * Child devices keyed by integer; created empty, and this class never writes to it, so it is
	 * filled only through the map returned by getChildren.
	 */
	private final Map<Integer, IScannedDevice> m_children = new HashMap<>();

	@Override
	public IScanResult<? extends Settings, ? extends ScanSettings> getScanResult()
	{
		return null;
	}

	@Override
	public void setScanResult(IScanResult<? extends Settings, ? extends ScanSettings> scanResult)
	{
	}

	@Override
	public Settings getSettings()
	{
		return null;
	}

	@Override
	public List<Integer> getHubAddress()
	{
		return Collections.emptyList();
	}

	@Override
	public List<RemotePath> getRemotePath()
	{
		return Collections.emptyList();
	}

	@Override
	public Map<Integer, IScannedDevice> getChildren()
	{
		return m_children;
	}

	@Override
	public ReadOnlyStringProperty typeProperty()
	{
		return null;
	}

	@Override
	public String getType()
	{
		return null;
	}

	@Override
	public ReadOnlyObjectProperty<IConnectionID> connectionIdProperty()
	{
		return null;
	}

	@Override
	public IConnectionID getConnectionId()
	{
		return null;
	}

	@Override
	public String getSerialNumber()
	{
		return null;
	}

	@Override
	public String getFirmwareVersion()
	{
		return null;
	}

	@Override
	public ReadOnlyStringProperty locationNameProperty()
	{
		return null;
	}

	@Override
	public String getLocationName()
	{
		return null;
	}

	@Override
	public ReadOnlyStringProperty versionProperty()
	{
		return null;
	}

	@Override
	public String getVersion()
	{
		return null;
	}

	@Override
	public IDeviceIdent getDeviceIdent()
	{
		return null;
	}

	@Override
	public ReadOnlyObjectProperty<Image> deviceImageProperty()
	{
		return null;
	}

	@Override
	public Image getDeviceImage()
	{
		return null;
	}

	@Override
	public ObservableList<DeviceMatcher.Match> getMatches()
	{
		return null;
	}

	@Override
	public String getLocalizedConnectionId()
	{
		return null;
	}

	@Override
	public BooleanProperty connectionInvalidProperty()
	{
		return null;
	}

	@Override
	public boolean getConnectionInvalid()
	{
		return false;
	}

	/**
	 * Builds a new property with no value on each call, so every caller gets a separate property
	 * holding null.
	 */
	@Override
	public ReadOnlyObjectProperty<ConnectionKey> connectionKeyProperty()
	{
		return new SimpleObjectProperty<ConnectionKey>();
	}

	/**
	 * Builds the key from the settings, the hub address and their remote path, the path being used
	 * only when the settings are of the Cola2 variant and left null otherwise. Because getSettings
	 * answers null in this class, the first check makes this method return null.
	 */
	@Override
	public ConnectionKey getConnectionKey()
	{
		if (getSettings() == null) {
			return null;
		}
		List<RemotePath> l_remotePath = null;
		if (getSettings().isCola2Variant()) {
			l_remotePath = getSettings().toCola2Variant().getRemotePath();
		}
		return new ConnectionKey(getSettings(), getHubAddress(), l_remotePath);
	}

	@Override
	public String getMacAddress()
	{
		return null;
	}

	@Override
	public boolean isConnectable()
	{
		return false;
	}

	@Override
	public ReadOnlyStringProperty macAddressProperty()
	{
		return null;
	}

	@Override
	public BooleanProperty showDetailsProperty()
	{
		return null;
	}

	@Override
	public boolean isAccessible()
	{
		return false;
	}

	@Override
	public boolean isSystem()
	{
		return false;
	}

	@Override
	public IScannedSystem toSystem()
	{
		return null;
	}

	@Override
	public boolean isCola2()
	{
		return false;
	}

}
