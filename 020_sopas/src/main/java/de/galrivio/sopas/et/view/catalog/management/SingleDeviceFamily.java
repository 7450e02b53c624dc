/*
 * A device family that keeps its devices in one filtered, sorted set and puts each directly under
 * a given tree item, with no grouping level in between. Each added Ident is wrapped in a
 * CatalogDevice tied to the parent given at construction. Iteration and tree insertion both follow
 * the set's order.
 */
package de.galrivio.sopas.et.view.catalog.management;

import de.galrivio.sopas.etlogic.view.catalog.model.CatalogDevice;
import de.galrivio.sopas.etlogic.view.catalog.model.FilteredSortedSet;
import de.galrivio.sopas.etlogic.view.catalog.model.ICatalogDevice;
import de.galrivio.sopas.etlogic.view.catalog.model.ICatalogItem;
import de.galrivio.sopas.etlogic.view.catalog.model.IDeviceFamily;
import de.galrivio.sopas.etlogic.view.catalog.model.IFilter;
import de.galrivio.sopas.etlogic.view.catalog.model.ITreeItemFactory;
import de.galrivio.sopas.framework.sdd.database.Ident;

import java.util.Iterator;

import javafx.scene.control.TreeItem;

public class SingleDeviceFamily implements IDeviceFamily<ICatalogDevice>
{
    private final FilteredSortedSet<ICatalogDevice> m_devices;

    private ICatalogItem m_parent;

    public SingleDeviceFamily(IFilter<ICatalogDevice> filter, ICatalogItem parent)
    {
        this.m_devices = new FilteredSortedSet<>(filter);

        this.m_parent = parent;
    }

    @Override public Iterator<ICatalogDevice> iterator()
    {
        return this.m_devices.iterator();
    }

    @Override public boolean isEmpty()
    {
        return this.m_devices.isEmpty();
    }

    /**
     * Every device gets the same parent item, the one passed to the constructor.
     */
    @Override public void add(final Ident device)
    {
        this.m_devices.add(new CatalogDevice(device, m_parent));
    }

    /**
     * One child is appended per device in set order; existing children of the item are kept.
     */
    @Override public void insertInto(TreeItem<ICatalogItem> treeItem,
            ITreeItemFactory treeItemFactory)
    {
        for (ICatalogDevice l_device : this.m_devices)
        {
            TreeItem<ICatalogItem> l_deviceItem = treeItemFactory.createNewDeviceItem(l_device);
            treeItem.getChildren().add(l_deviceItem);
        }
    }

}
