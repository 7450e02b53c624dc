package de.galrivio.sopas.framework.core.device;

import de.galrivio.sopas.etlogic.project.Project;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.device.model.api.DriverType;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.utils.Assert;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.collections.ListChangeListener;

import org.springframework.beans.factory.DisposableBean;

/**
 * A class responsible for managing {@link IDeviceObject} instances. There must
 * be only one device wrapper per {@link IETDevice}. Clients should use the {@link #getCoreDeviceWrapper(Object)}
 * method to get a {@link CoreDeviceWrapper} instance for an {@link IETDevice}.<br><br>
 * This class listens to changes of the {@link Project#getDevices()} and eventually
 * terminates {@link IDeviceObject}s for which an {@link IETDevice} was removed.<br>
 */
public class DeviceWrapperRepository implements DisposableBean, IDeviceWrapperRepository {

	private final Project m_project;

	// Wrappers are stored with the IETDevice instance as key.
	private final Map<IETDevice, CoreDeviceWrapper> m_wrappers = new HashMap<IETDevice, CoreDeviceWrapper>();

	private ProjectObserver m_projectObserver;

	/**
	 * Creates the repository and observes the devices of the given project.
	 */
	public DeviceWrapperRepository(Project project) {
		m_project = project;
		m_projectObserver = new ProjectObserver();
		// The listener added here is removed again in destroy.
		m_project.getDevices().addListener(m_projectObserver);
	}

	@Override
	public void destroy() throws Exception {
		m_project.getDevices().removeListener(m_projectObserver);
	}

	/**
	 * Return the device object for a given device instance.
	 * 
	 * @param device The device.
	 */
	@Override
	public synchronized IDeviceObject getCoreDeviceWrapper(Object device) {
		// Only IETDevice instances are accepted.
		Assert.evalAssertion(device instanceof IETDevice);
		IETDevice l_etDevice = (IETDevice) device;

		// Check availability of a device
		if (l_etDevice.getCoreDevice() == null) {
			// Devices without a core device, or with the SYSTEM driver, have no wrapper and are
			// rejected.
			throw new IllegalArgumentException("No IDeviceObject available for " + l_etDevice.getLabel());
		} else if (l_etDevice.getCoreDevice().getDriverType() == DriverType.SYSTEM) {
			throw new IllegalArgumentException("No IDeviceObject available for this driver type: "
					+ l_etDevice.getCoreDevice().getDriverType());
		}

		// One wrapper per device is created lazily and cached until the device is removed from the
		// project. The lookup uses the device's equals and hashCode.
		CoreDeviceWrapper l_wrapper = m_wrappers.get(device);
		if (l_wrapper == null) {
			l_wrapper = new CoreDeviceWrapper((IETDevice) device);
			m_wrappers.put((IETDevice) device, l_wrapper);
		}
		return l_wrapper;
	}

	/**
	 * Return the device objects for a given device instances.
	 * 
	 * @param devices The devices.
	 */
	@Override
	public synchronized List<IDeviceObject> getCoreDeviceWrappers(List<? extends Object> devices) {
		List<IDeviceObject> l_wrappers = new ArrayList<IDeviceObject>();
		for (Object o : devices) {
			IETDevice l_etDevice = (IETDevice) o;
			// This means the wrapper is not available
			if (l_etDevice.getCoreDevice() == null || l_etDevice.getCoreDevice().getDriverType() == DriverType.IDEFIX
					|| l_etDevice.getCoreDevice().getDriverType() == DriverType.SYSTEM)
				continue;
			// Devices without a core device, or with the IDEFIX or SYSTEM driver, are skipped
			// silently, so the result can be shorter than the input. Any entry that is not an
			// IETDevice fails the cast.
			l_wrappers.add(getCoreDeviceWrapper(o));
		}
		return l_wrappers;
	}

	/**
	 * Observes the current project. If {@link IETDevice} instances are removed, eventually
	 * existing {@link IDeviceObject} instances are terminated/deleted.
	 */
	private class ProjectObserver implements ListChangeListener<IETDevice> {

		@Override
		public void onChanged(Change<? extends IETDevice> change) {
			// Iterate over all changes
			while (change.next()) {
				// Only removals matter. Added devices get wrappers on first request.
				if (change.wasRemoved()) {
					// Remove all information of this device
					for (IETDevice l_device : change.getRemoved()) {
						CoreDeviceWrapper l_coreDeviceWrapper = m_wrappers.remove(l_device);
						if (l_coreDeviceWrapper != null) {
							// Only wrappers that were actually created are terminated. Devices
							// never requested have nothing to clean up.
							l_coreDeviceWrapper.terminate();
						}
					}
				}
			}
		}
	}
}
