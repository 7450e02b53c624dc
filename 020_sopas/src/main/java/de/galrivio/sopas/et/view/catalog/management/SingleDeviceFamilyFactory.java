/*
 * Creates a SingleDeviceFamily for each request, passing on the filter and parent unchanged.
 */
package de.galrivio.sopas.et.view.catalog.management;

import de.galrivio.sopas.etlogic.view.catalog.model.ICatalogDevice;
import de.galrivio.sopas.etlogic.view.catalog.model.ICatalogItem;
import de.galrivio.sopas.etlogic.view.catalog.model.IDeviceFamily;
import de.galrivio.sopas.etlogic.view.catalog.model.IDeviceFamilyFactory;
import de.galrivio.sopas.etlogic.view.catalog.model.IFilter;

public class SingleDeviceFamilyFactory implements IDeviceFamilyFactory
{

    public SingleDeviceFamilyFactory()
    {
        // EMPTY
    }

    /**
     * Each call returns a new, empty family.
     */
    @Override public IDeviceFamily<?> createDeviceFamily(IFilter<ICatalogDevice> filter, ICatalogItem parent)
    {
        return new SingleDeviceFamily(filter, parent);
    }

}
