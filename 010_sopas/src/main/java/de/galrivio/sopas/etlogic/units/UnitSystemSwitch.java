package de.galrivio.sopas.etlogic.units;

import de.galrivio.sopas.idefix.binding.api.units.DFXUnitSystem;
import de.galrivio.sopas.preferences.ETPrefs;

import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;

import org.springframework.beans.factory.DisposableBean;

/**
 * Interface to set the global DFXUnitSystem.
 *
 */
public class UnitSystemSwitch implements DisposableBean {

    /**
     * The resolved unit system is kept in a wrapper, so the view binds to the read-only side while
     * this class alone can change the value.
     */
    private static final Logger LOG = Logger.getLogger(UnitSystemSwitch.class.getName());

    /**
     * ReadOnlyObjectProperty DFXUnitSystem property that will be binded to the Unit properties of the view.
     */
    private ReadOnlyObjectWrapper<DFXUnitSystem> m_globalDFXUnitSystem;

    /**
     * Default constructor.
     *
     */
    public UnitSystemSwitch() {

        // Start the ReadOnlyObjectWrapper with the right DFXUnitSystem value, previously saved in the Preferences.
        final String l_systemName = ETPrefs.getUserSetting("I18n/UnitSystemName");

        // resolveUnitSystem maps any unknown name to METRIC, so a stored setting always creates
        // the wrapper here. The stored name is matched as it is, without lower-casing.
        if (l_systemName != null) {

            // The global system of unit.
            m_globalDFXUnitSystem = new ReadOnlyObjectWrapper<>(resolveUnitSystem(l_systemName));
        }

        // If there is no value for the UnitSystem in the Preferences, use METRIC instead.
        if (m_globalDFXUnitSystem == null) {
            // Reached only when no setting is stored, because resolveUnitSystem never returns
            // null.
            m_globalDFXUnitSystem = new ReadOnlyObjectWrapper<>(DFXUnitSystem.METRIC);

            LOG.log(Level.WARNING, "Invalid UnitSystem ''{0}'' in preferences, using default ''{1}''.",
                    new Object[] { l_systemName, m_globalDFXUnitSystem.getName() });
        }
    }

    /**
     * Sets the global {@link DFXUnitSystem}. This is used to convert unit systems of each setup view.
     *
     * @param unitSystemKey The UnitSystem to apply.
     *
     * @see DFXUnitSystem
     */
    public void setDFXUnitSystem(final String unitSystemKey) {

        // The key is lower-cased before matching, so "IMPERIAL_US" and "imperial_us" resolve
        // alike. A null key throws NullPointerException here, before anything is queued.
        final DFXUnitSystem l_unitSystem = resolveUnitSystem(unitSystemKey.toLowerCase());

        // Set the new system of unit on the FX application thread.
        Platform.runLater(() -> m_globalDFXUnitSystem.set(l_unitSystem));
    }

    /**
     * Returns the global {@link ReadOnlyObjectProperty} of {@link DFXUnitSystem}. This is usually used to bind
     * properties to react on changes.
     *
     * @return the global {@link ReadOnlyObjectProperty} of {@link DFXUnitSystem}.
     */
    public ReadOnlyObjectProperty<DFXUnitSystem> globalDFXUnitSystemProperty() {

        // Values set through setDFXUnitSystem arrive via Platform.runLater, so listeners on this
        // property are notified on the FX application thread.
        return m_globalDFXUnitSystem.getReadOnlyProperty();
    }

    /**
     * Resolves the {@link DFXUnitSystem} from the given string.
     * 
     * @param unitSystemKey The key of the unit system that should be resolved.
     *
     * @return the {@link DFXUnitSystem} resolved by name, or {@code DFXUnitSystem.METRIC}
     */
    private DFXUnitSystem resolveUnitSystem(final String unitSystemKey) {
        DFXUnitSystem l_unitSystem;

        // Matching is case-sensitive, and any unrecognized key falls back to METRIC, so the result
        // is never null. A null key throws NullPointerException from the switch.
        switch (unitSystemKey) {
            case "metric":
                l_unitSystem = DFXUnitSystem.METRIC;
                break;
            case "imperial_uk":
                l_unitSystem = DFXUnitSystem.IMPERIAL_UK;
                break;
            case "imperial_us":
                l_unitSystem = DFXUnitSystem.IMPERIAL_US;
                break;
            default:
                l_unitSystem = DFXUnitSystem.METRIC;
                break;
        }

        return l_unitSystem;
    }

    @Override
    public void destroy() throws Exception {
        // After destroy, every other method and any set still queued by runLater throws
        // NullPointerException.
        m_globalDFXUnitSystem = null;
    }
}
