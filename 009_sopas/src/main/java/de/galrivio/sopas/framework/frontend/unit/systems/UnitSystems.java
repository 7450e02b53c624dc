package de.galrivio.sopas.framework.frontend.unit.systems;

import de.galrivio.sopas.framework.frontend.unit.interfaces.IUnitSystem;
import de.galrivio.sopas.resources.ResourceDriver;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Singleton implementation that will at runtime provide a read-only access to the available
 * {@link IUnitSystem}s, especially the metric and both imperial systems (US and UK).
 */
public final class UnitSystems {

    /**
     * The {@link Logger} instance of this class
     */
    protected static final Logger LOG = Logger.getLogger(UnitSystems.class.getName());

    /**
     * A {@link ResourceDriver} for the UI texts
     */
    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(UnitSystems.class);

    /**
     * All available unit systems
     */
    static Map<String, IUnitSystem> ms_unitSystems;

    /**
     * Default unit systems <b>This is the metric system</b>
     */
    static IUnitSystem ms_defaultUnitSystem;

    static {
        // Names are the fixed keys for getUnitSystem, while labels come from the resource bundle.
        // Labels are read once, when the class is initialized.
        UnitSystem lb_metric = new UnitSystem("metric", RES.getString("UNITSYSTEM_METRIC"));
        UnitSystem lb_imperialUs = new UnitSystem("imperial_us", RES.getString("UNITSYSTEM_IMPERIAL_US"));
        UnitSystem lb_imperialUk = new UnitSystem("imperial_uk", RES.getString("UNITSYSTEM_IMPERIAL_UK"));

        // HashMap gives no defined order, so the arrays from getUnitSystemNames and getUnitSystems
        // list the systems in no guaranteed order. Both arrays have the same length.
        Map<String, IUnitSystem> lb_unitSystems = new HashMap<String, IUnitSystem>();
        lb_unitSystems.put(lb_metric.getName(), lb_metric);
        lb_unitSystems.put(lb_imperialUs.getName(), lb_imperialUs);
        lb_unitSystems.put(lb_imperialUk.getName(), lb_imperialUk);

        // Wrapped unmodifiable so callers cannot add or remove systems through the map.
        ms_unitSystems = Collections.unmodifiableMap(lb_unitSystems);
        ms_defaultUnitSystem = lb_metric;
    }

    /**
     * Returns the unique, non-<code>null</code> names of all {@link IUnitSystem}s available. The
     * number of keys will be the same as {@link #getUnitSystems()}.
     * 
     * @return the unique, non-<code>null</code> names of all {@link IUnitSystem}s available.
     */
    public static String[] getUnitSystemNames() {
        // Builds a new array on each call, so callers may change it without affecting the
        // registry.
        return ms_unitSystems.keySet().toArray(new String[0]);
    }

    /**
     * Returns the {@link IUnitSystem}s available. The number of {@link IUnitSystem}s will be the
     * same as {@link #getUnitSystemNames()}.
     * 
     * @return the {@link IUnitSystem}s available.
     */
    public static IUnitSystem[] getUnitSystems() {
        return ms_unitSystems.values().toArray(new IUnitSystem[0]);
    }

    /**
     * Returns the default {@link IUnitSystem}.
     * 
     * @return the default {@link IUnitSystem}.
     */
    public static IUnitSystem getDefaultUnitSystem() {
        return ms_defaultUnitSystem;
    }

    /**
     * Returns the unit system with the given <code>a_unitSystemName</code>,<br/>
     * if <b>not null</b> and found, <code>null</code> otherwise.
     *
     * @param a_unitSystemName of the unit system that shall be looked up
     * @return the unit system with the given <code>a_unitSystemName</code>,<br/> if <b>not null</b>
     * and found, <code>null</code> otherwise.
     */
    public static IUnitSystem getUnitSystem(final String a_unitSystemName) {
        // Returns null for a null or unknown name rather than throwing.
        return ms_unitSystems.get(a_unitSystemName);
    }

}
