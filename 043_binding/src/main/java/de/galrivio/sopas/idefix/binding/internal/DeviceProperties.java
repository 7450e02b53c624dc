/*
 * Exposes a device's identity name, identity version, serial number and writable location name as
 * JavaFX properties. Each backing value object is built on first request from the descriptor
 * factory, keyed by a variable name and an optional member name, and cached in a field so later
 * calls share one object. The plain getters read through the property accessors, so calling a
 * getter first also creates the value. Only the location name is writable, and its value is
 * created with a delayed trigger from the trigger factory.
 */
package de.galrivio.sopas.idefix.binding.internal;

import de.galrivio.sopas.idefix.binding.api.IDFXDeviceProperties;
import de.galrivio.sopas.idefix.binding.api.descriptors.DFXCidItemType;
import de.galrivio.sopas.idefix.binding.api.descriptors.IDFXDescriptorFactory;
import de.galrivio.sopas.idefix.binding.api.properties.IDFXReadOnlyStringValue;
import de.galrivio.sopas.idefix.binding.api.properties.IDFXStringValue;
import de.galrivio.sopas.idefix.binding.api.trigger.IDFXTrigger;
import de.galrivio.sopas.idefix.binding.api.trigger.IDFXTriggerFactory;

import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.StringProperty;

final class DeviceProperties implements IDFXDeviceProperties {

	// region Construction and destruction

	DeviceProperties(IDFXDescriptorFactory descriptorFactory, IDFXTriggerFactory triggerFactory) {
		m_descriptorFactory = descriptorFactory;
		m_triggerFactory = triggerFactory;
	}

	// endregion

	// region Methods

	@Override
	public ReadOnlyStringProperty deviceIdentNameProperty() {
		// Lazy creation means the descriptor lookup and value construction run once per property,
		// on the first call to either the property or the getter.
		if (m_deviceIdentName == null) {
			// The descriptor addresses member "Name" inside the "DeviceIdent" variable, whereas
			// the serial number below uses a whole variable with no member path.
			m_deviceIdentName =
					m_descriptorFactory
							.getString(DFXCidItemType.VARIABLE, "DeviceIdent", "Name")
							.createReadOnlyValue();
		}
		return m_deviceIdentName.valueProperty();
	}

	@Override
	public String getDeviceIdentName() {
		return deviceIdentNameProperty().get();
	}

	@Override
	public ReadOnlyStringProperty deviceIdentVersionProperty() {
		if (m_deviceIdentVersion == null) {
			m_deviceIdentVersion =
					m_descriptorFactory
							.getString(DFXCidItemType.VARIABLE, "DeviceIdent", "Version")
							.createReadOnlyValue();
		}
		return m_deviceIdentVersion.valueProperty();
	}

	@Override
	public String getDeviceIdentVersion() {
		return deviceIdentVersionProperty().get();
	}

	@Override
	public ReadOnlyStringProperty serialNumberProperty() {
		if (m_serialNumber == null) {
			m_serialNumber =
					m_descriptorFactory
							.getString(DFXCidItemType.VARIABLE, "SerialNumber")
							.createReadOnlyValue();
		}
		return m_serialNumber.valueProperty();
	}

	@Override
	public String getSerialNumber() {
		return serialNumberProperty().get();
	}

	@Override
	public IDFXStringValue locationNameValue() {
		if (m_locationName == null) {
			// The delayed trigger is created only together with the value, so the value keeps one
			// trigger for its lifetime.
			IDFXTrigger l_trigger = m_triggerFactory.createDelayedTrigger();
			m_locationName =
					m_descriptorFactory
							.getString(DFXCidItemType.VARIABLE, "LocationName")
							.createValue(l_trigger);
		}
		return m_locationName;
	}

	@Override
	public StringProperty locationNameProperty() {
		return locationNameValue().valueProperty();
	}

	@Override
	public IDFXDeviceProperties setLocationName(String locationName) {
		locationNameProperty().set(locationName);
		// Returning this lets callers chain further setter calls.
		return this;
	}

	@Override
	public String getLocationName() {
		return locationNameProperty().get();
	}

	// endregion

	// region Fields

	private final IDFXDescriptorFactory m_descriptorFactory;
	private final IDFXTriggerFactory	m_triggerFactory;

	/**
	 * Each of these stays null until its accessor first runs.
	 */
	private IDFXReadOnlyStringValue	m_deviceIdentName;
	private IDFXReadOnlyStringValue	m_deviceIdentVersion;
	private IDFXReadOnlyStringValue	m_serialNumber;
	private IDFXStringValue			m_locationName;

	// endregion
}
