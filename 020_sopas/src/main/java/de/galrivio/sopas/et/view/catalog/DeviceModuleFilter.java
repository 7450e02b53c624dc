/*
 * Decides whether a catalog device matches the text in a bound StringProperty. On every change of
 * that text it forwards the change to registered listeners and then asks the device tree to
 * update. Matching is case-insensitive: every space-separated word must occur in the device name
 * or version, and failing that, one word found in any ancestor's name is enough.
 */
package de.galrivio.sopas.et.view.catalog;

import de.galrivio.sopas.etlogic.view.catalog.model.ICatalogDevice;
import de.galrivio.sopas.etlogic.view.catalog.model.ICatalogItem;
import de.galrivio.sopas.etlogic.view.catalog.model.IFilter;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

/**
 * Filters {@link ICatalogDevice} by name, version and the names of its parents
 */
public class DeviceModuleFilter implements IFilter<ICatalogDevice>, ChangeListener<String>
{
    private final StringProperty m_filterProperty;
    /**
     * Extra listeners, notified on each filter change before the tree update.
     */
    private final List<ChangeListener<String>> m_listener = new ArrayList<>();
    private final IDeviceTreeUpdater m_deviceTreeUpdater;

    /**
     * Creates new DeviceModuleFilter
     * 
     * @param filterProperty the filter string control's StringProperty
     * @param deviceTreeUpdater IDeviceTreeUpdater for the device catalog tree
     */
    public DeviceModuleFilter(final StringProperty filterProperty, final IDeviceTreeUpdater deviceTreeUpdater)
    {
        m_filterProperty = filterProperty;
        m_deviceTreeUpdater = deviceTreeUpdater;
        filterProperty.addListener(this);
    }

    /**
     * Adds a ChangeListener to this instance.
     * 
     * @param listener the listener.
     */
    public void addListener(ChangeListener<String> listener)
    {
        m_listener.add(listener);
    }

    @Override
    public Boolean accept(final ICatalogDevice element)
    {
        String l_filterValue = currentValue();
        // A null or empty filter accepts everything. A filter of only spaces also accepts
        // everything, because after trimming it splits into one empty word, which every name
        // contains.
        if (l_filterValue.isEmpty())
        {
            return true;
        }

        String l_name = element.getIdent().getName().toLowerCase();
        String l_version = element.getIdent().getVersion().toLowerCase();
        String[] l_filterStrings = l_filterValue.trim().split(" ");

        boolean l_accept = true;

        for (String l_filterString : l_filterStrings)
        {
            // All words must match. For example, "scanner 2.1" accepts a device named Scanner-A
            // with version 2.1.0, because "scanner" is in the name and "2.1" is in the version.
            l_accept &= l_name.contains(l_filterString) || l_version.contains(l_filterString);
        }

        // Parent names are checked only when the device itself fails. Here a single word found in
        // any ancestor's name, up to the root, accepts the device.
        if (!l_accept)
        {
            ICatalogItem l_element = element;

            while (l_element.getParent() != null)
            {
                String l_parentName = l_element.getParent().getName().toLowerCase();

                for (String l_filterString : l_filterStrings)
                {
                    boolean l_isParentAccepted = l_parentName.contains(l_filterString);

                    if (l_isParentAccepted)
                    {
                        return true;
                    }
                }
                l_element = l_element.getParent();
            }
        }
        return l_accept;
    }

    private String currentValue()
    {
        // Reads the property on each call, so accept works with the text as it is at that moment.
        String l_currentValue = m_filterProperty.get() == null ? "" : m_filterProperty.get();

        return l_currentValue.toLowerCase();
    }

    @Override
    public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue)
    {
        for (ChangeListener<String> l_listener : m_listener)
        {
            l_listener.changed(observable, oldValue, newValue);
        }
        // Runs after the listeners, and accept reads the property directly, so the rebuilt tree
        // uses the new filter value.
        m_deviceTreeUpdater.updateTree();
    }

}
