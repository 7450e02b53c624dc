package de.galrivio.sopas.etlogic.view.catalog.model;

/**
 * This class is responsible for creating device families.
 * 
 */
public class DeviceFamilyFactory implements IDeviceFamilyFactory {

	@Override
	public IDeviceFamily<?> createDeviceFamily(
			final IFilter<ICatalogDevice> filter, ICatalogItem parent) {
		// Every call returns a new, empty instance.
		return new DeviceFamily(filter, parent);
	}

}
