/*
 * Presents a framework unit selector to clients as DAUnit objects with DAUnitSelectorListener
 * events. A name-keyed map of DAUnitAdapter wrappers is built from the wrapped selector's
 * available units at construction and rebuilt on each change event from it. The inner listener
 * support both receives those events and passes them on to registered listeners, always after the
 * map has been rebuilt. The current unit is found by name through the map, and setting a unit goes
 * back to the wrapped selector by name.
 */
package de.galrivio.sopas.device.integration.adapter;

import de.galrivio.sopas.control.api.DAUnit;
import de.galrivio.sopas.control.api.DAUnitSelectorListener;
import de.galrivio.sopas.control.api.IDAUnitSelector;
import de.galrivio.sopas.framework.common.IUnit;
import de.galrivio.sopas.framework.frontend.unit.interfaces.IUnitSelector;
import de.galrivio.sopas.framework.frontend.unit.interfaces.IUnitSelectorListener;
import de.galrivio.sopas.utils.Assert;
import de.galrivio.sopas.utils.ListenerSupport;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DAUnitSelectorAdapter implements IDAUnitSelector
{

    private final IUnitSelector m_unitSelector;
    /**
     * A LinkedHashMap keeps the wrapped selector's unit order for getAvailableUnits. Because keys
     * are unit names, a later unit with a duplicate name replaces the earlier wrapper but keeps
     * the first one's position.
     */
    private final Map<String, DAUnit> m_units; // LinkedMap

    /**
     * One object plays two roles: it is registered on the wrapped selector, and it holds the
     * DA-level listeners that its handlers notify.
     */
    private class MyListenerSupport extends ListenerSupport<DAUnitSelectorListener> implements IUnitSelectorListener
    {
        /**
         * The passed list is ignored; the map is rebuilt from the selector itself, and the new
         * wrapper list is what listeners receive.
         */
        public void availableUnitsChanged(List<IUnit> units)
        {
            updateUnitMap();
            fireAvailableUnitsChanged(getAvailableUnits());
        }

        /**
         * The map is rebuilt first so that getCurrentUnit can find a wrapper for the new unit's
         * name.
         */
        public void unitChanged(IUnit newUnit)
        {
            updateUnitMap();
            fireCurrentUnitChanged(getCurrentUnit());
        }

        public void fireAvailableUnitsChanged(List<DAUnit> units)
        {
            Object[] l_listeners = getListenerArray();
            if (l_listeners.length > 0)
            {
                for (int i = 0; i < l_listeners.length; i++)
                {
                    ((DAUnitSelectorListener)l_listeners[i]).availableUnitsChanged(units);
                }
            }
        }


        public void fireCurrentUnitChanged(DAUnit unit)
        {
            Object[] l_listeners = getListenerArray();
            if (l_listeners.length > 0)
            {
                for (int i = 0; i < l_listeners.length; i++)
                {
                    ((DAUnitSelectorListener)l_listeners[i]).currentUnitChanged(unit);
                }
            }
        }
    }
    private final MyListenerSupport m_listeners;

    public DAUnitSelectorAdapter(IUnitSelector unitSelector)
    {
        m_unitSelector = unitSelector;
        m_units = new LinkedHashMap<String, DAUnit>();
        m_listeners = new MyListenerSupport();
        m_unitSelector.addUnitSelectorListener(m_listeners);
        // The initial fill lets getAvailableUnits and getCurrentUnit work before any change event
        // arrives.
        updateUnitMap();
    }

    private synchronized void updateUnitMap()
    {
        // Every rebuild creates new wrapper objects, so DAUnit references obtained before an event
        // are not the same objects the map holds afterwards.
        m_units.clear();

        List<IUnit> l_availableUnits = m_unitSelector.getAvailableUnits();
        Iterator<IUnit> i = l_availableUnits.iterator();
        while (i.hasNext())
        {
            IUnit l_unit = i.next();
            DAUnitAdapter l_unitAdapter = new DAUnitAdapter(l_unit);
            m_units.put(l_unit.getName(), l_unitAdapter);
        }
    }

    /**
     *
     * @return List of DAUnit
     */
    public synchronized List<DAUnit> getAvailableUnits()
    {
        // A copy is returned, so callers cannot change the map through the list.
        return new ArrayList<DAUnit>(m_units.values());
    }

    /**
     *
     * @return DAUnit
     */
    public synchronized DAUnit getCurrentUnit()
    {
        // The result is null when the wrapped selector's current unit name has no wrapper in the
        // map.
        String l_name = m_unitSelector.getCurrentUnit().getName();
        return m_units.get(l_name);
    }

    /**
     *
     * @param unit DAUnit
     */
    public synchronized void setCurrentUnit(DAUnit unit)
    {
        // Only wrappers from DAUnitAdapter are accepted, and the selection is passed on by unit
        // name rather than by object.
        Assert.evalAssertion(unit instanceof DAUnitAdapter);
        IUnit l_unit = ((DAUnitAdapter)unit).getUnit();
        String l_unitName = l_unit.getName();
        m_unitSelector.setCurrentUnit(l_unitName);
    }

    /**
     *
     * @param listener DAUnitSelectorListener
     */
    public void addUnitSelectorListener(DAUnitSelectorListener listener)
    {
        m_listeners.addListener(listener);
    }

    /**
     *
     * @param listener DAUnitSelectorListener
     */
    public void removeUnitSelectorListener(DAUnitSelectorListener listener)
    {
        m_listeners.removeListener(listener);
    }

}
