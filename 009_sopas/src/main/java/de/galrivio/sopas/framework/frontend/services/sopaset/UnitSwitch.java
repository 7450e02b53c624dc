/*
 * Holds the global unit system. It is loaded from the user preferences at construction and, when
 * it changes, its name is saved back and it is passed to the unit configuration of every device
 * known to the ViewControllerHost bean. The available systems and the lookup by name come from
 * UnitSystems.
 */
package de.galrivio.sopas.framework.frontend.services.sopaset;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.resources.Resources;
import de.galrivio.sopas.framework.frontend.ViewControllerHost;
import de.galrivio.sopas.framework.frontend.services.interfaces.IUnitSwitch;
import de.galrivio.sopas.framework.frontend.unit.config.IUnitSystemSwitchable;
import de.galrivio.sopas.framework.frontend.unit.interfaces.IUnitSystem;
import de.galrivio.sopas.framework.frontend.unit.systems.UnitSystems;
import de.galrivio.sopas.preferences.ETPrefs;

import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.springframework.beans.factory.DisposableBean;

public class UnitSwitch implements IUnitSwitch, DisposableBean {

	private static final Logger LOG = Logger.getLogger(UnitSwitch.class.getName());

	private IUnitSystem m_globalUnitSystem;

	public UnitSwitch() {
		// The preference holds the unit system's name.
		String l_systemName = ETPrefs.getUserSetting("I18n/UnitSystemName");
		if (l_systemName != null) {
			this.m_globalUnitSystem = UnitSystems.getUnitSystem(l_systemName);
		}
		// Covers both a missing preference and an unknown name, so the warning is also logged when
		// no name was stored, showing null.
		if (this.m_globalUnitSystem == null) {
			this.m_globalUnitSystem = UnitSystems.getDefaultUnitSystem();
			// The doubled quotes are MessageFormat escapes for single quotes around each value.
			LOG.log(Level.WARNING, "Invalid UnitSystem ''{0}'' in preferences, using default ''{1}''.",
					new Object[] { l_systemName, this.m_globalUnitSystem.getName() });
		}
	}

	public void destroy() {
	}

	public IUnitSystem getGlobalUnitSystem() {
		return this.m_globalUnitSystem;
	}

	public IUnitSystem[] getAvailableUnitSystems() {
		return UnitSystems.getUnitSystems();
	}

	public void setGlobalUnitSystem(IUnitSystem unitSystem) {
		// Null and the current system are ignored, so nothing is saved or pushed to devices in
		// those cases.
		if (unitSystem != null && !unitSystem.equals(this.getGlobalUnitSystem())) {
			this.m_globalUnitSystem = unitSystem;
			// The name is persisted so the next construction restores this system.
			ETPrefs.setUserSetting("I18n/UnitSystemName", unitSystem.getName());
	
			Collection<IDeviceObject> l_devices = AppContext.getBean("ViewControllerHost", ViewControllerHost.class).getDevices();

			for (IDeviceObject l_device : l_devices) {
				IUnitSystemSwitchable l_unitConfig = (IUnitSystemSwitchable)Resources.getBean(l_device, "KEY_UNIT_CONFIG");
				// Devices without a unit configuration resource are skipped.
				if (l_unitConfig != null) {
					l_unitConfig.setUnitSystem(unitSystem);
				}
			}
		}
	}
}
