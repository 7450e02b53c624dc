/*
 * Creates device families under a parent item, with a filter for selection.
 */
package de.galrivio.sopas.etlogic.view.catalog.model;

public interface IDeviceFamilyFactory {

	IDeviceFamily<?> createDeviceFamily(IFilter<ICatalogDevice> selectionFilter, ICatalogItem parent);
}
