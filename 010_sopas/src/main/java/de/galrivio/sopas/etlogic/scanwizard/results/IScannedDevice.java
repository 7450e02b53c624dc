package de.galrivio.sopas.etlogic.scanwizard.results;

import de.galrivio.sopas.framework.device.view.ConnectionKey;
import de.galrivio.sopas.framework.sdd.matching.DeviceMatcher;
import de.galrivio.sopas.one.toolkit.fx.ISelectable;
import de.galrivio.sopas.scl.IDeviceIdent;
import de.galrivio.sopas.scl.Settings;
import de.galrivio.sopas.utils.RemotePath;
import de.galrivio.sopas.zero.api.scan.results.IConnectionID;
import de.galrivio.sopas.zero.api.scan.results.IScanResult;
import de.galrivio.sopas.zero.api.scan.settings.ScanSettings;

import java.util.List;
import java.util.Map;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyStringProperty;
import javafx.collections.ObservableList;
import javafx.scene.image.Image;

/**
* Device found in a scan. Consists of a {@link IScanResult} and can display its data.
*/
public interface IScannedDevice extends ISelectable {

	/**
	 * device the IDevice Settings object (address data, ...).  
	 */
	Settings getSettings();

	/**
	 * device the hub address (List).  
	 */
	List<Integer> getHubAddress();

	/**
	 * device the remote Path Object (List).  
	 */
	List<RemotePath> getRemotePath();
	
	/**
	 * property holding the Type of the device (eg. tdc-i20).
	 * @return BindableProperty
	 */
	ReadOnlyStringProperty typeProperty();

	/**
	 * Type of the device (eg. tdc-i20).  
	 */
	String getType();

	/**
	 * property holding the firmware-version of the device.
	 * @return BindableProperty
	 */
	ReadOnlyStringProperty versionProperty();

	/**
	 * firmware-version of the device.
	 * @return String version
	 */
	String getVersion();

	/**
	 * Property handle.
	 * @return the property
	 */
	ReadOnlyObjectProperty<IConnectionID> connectionIdProperty();

	/**
	 * returns the connection id.
	 */
	IConnectionID getConnectionId();
	
	/**
	 * serial number of the device.  
	 */
	String getSerialNumber();

	/**
	 * property holding the user label of the device.
	 * @return BindableProperty
	 */
	ReadOnlyStringProperty locationNameProperty();

	/**
	 * user label of the device.
	 * @return String locationName
	 */
	String getLocationName();

	/**
	 * factory data of the device.
	 * @return IDeviceIdent
	 */
	IDeviceIdent getDeviceIdent();

	/**
	 * property holding the image of the device.
	 * @return BindableProperty
	 */
	ReadOnlyObjectProperty<Image> deviceImageProperty();

	/**
	 * image of the device.
	 * @return Image deviceImage
	 */
	Image getDeviceImage();

	/**
	 * Child devices.
	 */
	Map<Integer, IScannedDevice> getChildren();

	/**
	 * scan result
	 * @return ScanResult<Settings,ScanSettings>
	 */
	IScanResult<? extends Settings, ? extends ScanSettings> getScanResult();

	/**
	 * Sets the scan result
	 * @param scanResult to set
	 */
	void setScanResult(IScanResult<? extends Settings, ? extends ScanSettings> scanResult);

	/**
	 * List of device matches.
	 * @return list of matches
	 */
	ObservableList<DeviceMatcher.Match> getMatches();

	/**
	 * returns the localized connection id.
	 * @return the localized connection id
	 */
	String getLocalizedConnectionId();
	
	/**
	 * is connection invalid property.
	 * @return boolean property
	 */	
	BooleanProperty connectionInvalidProperty();

	/**
	 * is connection invalid.
	 * @return true if invalid badge should be shown
	 */
    boolean getConnectionInvalid();
    
	/**
	 * readOnly property holding a generated {@link ConnectionKey}.
	 * @return ReadOnlyObjectProperty
	 */
	ReadOnlyObjectProperty<ConnectionKey> connectionKeyProperty();

	/**
	 * @return the generated {@link ConnectionKey}
	 */
	ConnectionKey getConnectionKey();

	/**
	 * returns the MacAddress of the scanned device.
	 * @return mac address
	 */
	String getMacAddress();

	/**
	 * @return if device connectable
	 */
    boolean isConnectable();

    
    /**
     * @return if device accessible (all from hostComputer reachable)
     * Problem occurs in case of:
     * a) SSI devices via ETH->Prot(>=20)/ETC during scan-phase
     * b) PLC devices via PBUS during scan-phase 
     * (address can be received via EtLogic LAN but can not be used during this scan-phase)
     */
    boolean isAccessible();
    
    /**
     * readOnly property holding the MAC address of the scanned device.
     * @return ReadOnlyStringProperty
     */
	ReadOnlyStringProperty macAddressProperty();

	/**
     * property holding if selected device is currently rendering advanced details.
     * @return BindableProperty
	 */
	BooleanProperty showDetailsProperty();

	/** 
	 * Firmware version of the scanned device system.
	 * Only works for systems (not for sensors).
	 * @return firmware version or null, if undetectable
	 */
	String getFirmwareVersion();

	/**
	 * If device provides commands/objects of cola2.
	 * @return true, if device is a cola2 device
	 */
	boolean isCola2();
	
	/**
	 * If device is readable as system.
	 * @return true, if device is a system
	 */
	boolean isSystem();

	/**
	 * Counterpart of isSystem(): the system view of this device, which adds getSystemConfig().
	 * What it returns when isSystem() is false is left to the implementation.
	 */
	IScannedSystem toSystem();

}
