/*
 * Bundles the per-device helpers handed to UI code: the device, the descriptor, trigger and unit
 * factories, the updating manager, device properties and a virtual-variable factory created on
 * first request. All but the last are built in the constructor. The properties object receives the
 * same descriptor and trigger factories that this context exposes. dispose reaches only the
 * updating manager, and virtual variables are forwarded for registration only when the device is a
 * DFXDevice.
 */
package de.galrivio.sopas.idefix.binding.internal;

import de.galrivio.sopas.idefix.binding.api.IDFXDevice;
import de.galrivio.sopas.idefix.binding.api.IDFXDeviceContext;
import de.galrivio.sopas.idefix.binding.api.IDFXDeviceProperties;
import de.galrivio.sopas.idefix.binding.api.IDFXVirtualVariable;
import de.galrivio.sopas.idefix.binding.api.IDFXVirtualVariableFactory;
import de.galrivio.sopas.idefix.binding.api.descriptors.IDFXDescriptorFactory;
import de.galrivio.sopas.idefix.binding.api.trigger.IDFXTriggerFactory;
import de.galrivio.sopas.idefix.binding.api.units.DFXUnitSystem;
import de.galrivio.sopas.idefix.binding.api.units.IDFXUnitFactory;
import de.galrivio.sopas.idefix.binding.api.updating.IDFXUpdatingManager;
import de.galrivio.sopas.idefix.binding.internal.trigger.DFXTriggerFactory;

import javafx.beans.property.ReadOnlyObjectProperty;

public class DeviceContext implements IDFXDeviceContext {

    private final IDFXDevice m_device;

    private final IDFXDescriptorFactory m_descriptorFactory;

    private final IDFXTriggerFactory m_triggerFactory;

    private final IDFXUnitFactory m_unitFactory;

    private final DeviceUpdatingManager m_updatingManager;

    private final DeviceProperties m_deviceProperties;

    private VirtualVariableFactory m_virtualVariableFactory;

    /**
     * The global unit system property is passed to the unit factory only; the other helpers do not
     * receive it.
     */
    public DeviceContext(final IDFXDevice device, ReadOnlyObjectProperty<DFXUnitSystem> globalUnitSystem) {
		m_device = device;
		m_descriptorFactory = new DescriptorFactory(device);
		m_triggerFactory = new DFXTriggerFactory();
		m_unitFactory = new UnitFactory(globalUnitSystem);
		m_updatingManager = new DeviceUpdatingManager();
		// Built after both factories it uses, so it must stay below their assignments.
		m_deviceProperties = new DeviceProperties(m_descriptorFactory, m_triggerFactory);
		m_virtualVariableFactory = null; // lazy initialization
	}

	/**
     * disposes this device context
     */
    public void dispose() {
        m_updatingManager.disposeAll();
    }

    @Override
    public IDFXDevice getDevice() {
        return m_device;
    }

    @Override
    public IDFXDescriptorFactory getDescriptorFactory() {
        return m_descriptorFactory;
    }

    @Override
    public IDFXTriggerFactory getTriggerFactory() {
        return m_triggerFactory;
    }

    @Override
    public IDFXUnitFactory getUnitFactory() {
        return m_unitFactory;
    }

    @Override
    public IDFXUpdatingManager getUpdatingManager() {
        return m_updatingManager;
    }

    @Override
    public IDFXDeviceProperties getProperties() {
        return m_deviceProperties;
    }

    @Override
    public IDFXVirtualVariableFactory getVirtualVariableFactory() {
        // Created on the first call; every later call returns the same instance.
        if (m_virtualVariableFactory == null) {
            m_virtualVariableFactory = new VirtualVariableFactory();
        }
        return m_virtualVariableFactory;
    }

    @Override
    public void registerVirtualVariable(IDFXVirtualVariable variable) {
        // For any other IDFXDevice implementation the call does nothing and reports no error.
        if (!(m_device instanceof DFXDevice)) {
            return;
        }

        ((DFXDevice) m_device).registerVirtualVariable(variable);
    }

    @Override
    public void unregisterVirtualVariable(IDFXVirtualVariable variable) {
        // Mirrors registerVirtualVariable: skipped silently unless the device is a DFXDevice.
        if (!(m_device instanceof DFXDevice)) {
            return;
        }

        ((DFXDevice) m_device).unregisterVirtualVariable(variable);
    }
}
