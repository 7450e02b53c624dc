package de.galrivio.sopas.idefix.binding.internal;

import de.galrivio.sopas.idefix.binding.api.units.DFXUnitSystem;
import de.galrivio.sopas.idefix.binding.api.units.IDFXUnit;
import de.galrivio.sopas.idefix.binding.api.units.IDFXUnitSelector;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;

/**
 * Implementation for {@link IDFXUnitSelector}.
 */
final class UnitSelector implements IDFXUnitSelector
{
    /**
     * property for the current unit system
     */
    private final ReadOnlyObjectProperty<DFXUnitSystem> m_unitSystemProperty;

    /**
     * set of units to be chosen from (filtered by the current unit system)
     */
    private final FilteredList<IDFXUnit> m_filteredUnits;

    /**
     * property that holds the current chosen unit
     */
    private final ObjectProperty<IDFXUnit> m_currentUnitProperty;

    /**
     * helper map to remember the predicate objects
     */
    private final Map<DFXUnitSystem, UnitSystemPredicate> m_predicates;

    /**
     * helper map to hold the currently set default units for the individual unit systems
     */
    private final Map<DFXUnitSystem, IDFXUnit> m_defaultUnits;


    /**
     * predicate implementation that is bound to a particular unit system
     */
    private static class UnitSystemPredicate implements Predicate<IDFXUnit>
    {
        private final DFXUnitSystem m_unitSystem;


        UnitSystemPredicate(final DFXUnitSystem unitSystem)
        {
            m_unitSystem = unitSystem;
        }


        @Override
        public boolean test(final IDFXUnit unit)
        {
            return unit.getUnitSystems().contains(m_unitSystem);
        }
    }


    UnitSelector(final ReadOnlyObjectProperty<DFXUnitSystem> unitSystemProperty, final List<IDFXUnit> units)
    {
        m_unitSystemProperty = unitSystemProperty;

        // The units are copied into a new observable list. Later changes to the list passed in do
        // not reach the selector.
        m_filteredUnits = new FilteredList<>(FXCollections.observableArrayList(units));
        m_currentUnitProperty = new SimpleObjectProperty<>();

        m_predicates = new HashMap<>();
        // One predicate object is created per unit system up front, so the binding hands out the
        // same instance each time a system is selected.
        Arrays.asList(DFXUnitSystem.values()).forEach(unitSystem -> m_predicates.put(unitSystem, //
            new UnitSystemPredicate(unitSystem)));

        m_defaultUnits = new HashMap<>();

        // Changing the unit system swaps the predicate, the list refilters, and the listener below
        // picks a new current unit. If the unit system is null, the map gives a null predicate and
        // every unit passes the filter.
        m_filteredUnits.predicateProperty().bind(
            Bindings.createObjectBinding(() -> m_predicates.get(m_unitSystemProperty.get()), m_unitSystemProperty));

        // This fires on every refilter, so switching the unit system also reselects the unit.
        m_filteredUnits.addListener(new ListChangeListener<IDFXUnit>()
        {
            @Override
            public void onChanged(final Change<? extends IDFXUnit> c)
            {
                updateCurrentUnit();
            }
        });

        // update initially (useful to have a unit selected initially)
        updateCurrentUnit();
    }


    @Override
    public ObjectProperty<IDFXUnit> currentUnitProperty()
    {
        return m_currentUnitProperty;
    }


    @Override
    public ObservableList<IDFXUnit> getUnits()
    {
        return m_filteredUnits;
    }


    @Override
    public void setAsDefault(final DFXUnitSystem unitSystem, final IDFXUnit unit)
    {
        // A default may be stored for a system that is not current. It only takes effect once that
        // system becomes current and the unit passes its filter.
        m_defaultUnits.put(unitSystem, unit);

        // update current unit in case the current unit system has changed its default unit
        updateCurrentUnit();
    }


    /**
     * updates {@link #m_currentUnitProperty} with the correct unit depending on the set of available units
     */
    private void updateCurrentUnit()
    {
        // On an empty list the previous current unit is left in place, not cleared.
        if (m_filteredUnits.isEmpty())
            // we have nothing to select
            return;

        // The first visible unit is the fallback when the current system has no default among the
        // visible units.
        IDFXUnit l_newUnit = m_filteredUnits.get(0);

        for (final IDFXUnit l_unit : m_filteredUnits)
        {
            if (isDefaultUnit(l_unit))
                // the default unit of the current unit system is preferred
                l_newUnit = l_unit;
        }

        m_currentUnitProperty.set(l_newUnit);
    }


    /**
     * Helper method that checks whether the given unit is set as a default one for the current unit system.
     *
     * @param unit
     *            units for which we want to know whether it is set as the default for the current unit system
     *
     * @return <code>true</code> if the unit is set, false otherwise
     */
    private boolean isDefaultUnit(final IDFXUnit unit)
    {
        if (m_defaultUnits.containsKey(m_unitSystemProperty.get()))
        {
            // Units are compared by identity, not equals, so the exact instance passed to
            // setAsDefault must be in the list.
            if (m_defaultUnits.get(m_unitSystemProperty.get()) == unit)
                return true;
        }

        return false;
    }
}
