package de.galrivio.sopas.framework.frontend.unit.systems;

import de.galrivio.sopas.framework.common.resources.Resources;
import de.galrivio.sopas.framework.frontend.unit.interfaces.IUnitSystem;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;

/**
 * {@link ParseContext} is a helper class for the {@link UnitSystems}' initialization
 */
public class ParseContext {

    /**
     * All the {@link UnitSystem}s that are registered with this {@link ParseContext}. They are
     * stored with their unique name as key.
     */
    private Map<String, UnitSystem> m_unitSystems = new LinkedHashMap<String, UnitSystem>();

    /**
     * The default {@link IUnitSystem}
     */
    private IUnitSystem m_defaultUnitSystem;

    /**
     * <code>true</code> if the default {@link IUnitSystem} has been found in the file,
     * <code>false</code> otherwise
     */
    private boolean m_defaultSystemFound = false;

    public Map<String, UnitSystem> getUnitSystems() {
        return m_unitSystems;
    }

    public IUnitSystem getDefaultUnitSystem() {
        return m_defaultUnitSystem;
    }
    
    /**
     * The first system added becomes the provisional default until one flagged a_default arrives.
     * A second flagged default logs and throws, but the map already holds the new system by then.
     * Re-adding a name replaces its entry and keeps its original insertion position.
     */
    public void addUnitSystem(String a_systemName, String a_LabelTranslationKey, boolean a_default) {
        String lb_label = Resources.getText(a_LabelTranslationKey);
        UnitSystem lb_us = new UnitSystem(a_systemName, lb_label);
        m_unitSystems.put(a_systemName, lb_us);
        // Only the first call can take this branch, since m_defaultUnitSystem is non-null
        // afterwards.
        if (!m_defaultSystemFound && m_defaultUnitSystem == null) {
            m_defaultUnitSystem = lb_us;
        }
        if (a_default) {
            if (m_defaultSystemFound) {
                UnitSystems.LOG.log(Level.SEVERE, "Multiple default UnitSystems are not allowed!");
                throw new RuntimeException();
            }
            m_defaultUnitSystem = lb_us;
            m_defaultSystemFound = true;
        }
    }
}
