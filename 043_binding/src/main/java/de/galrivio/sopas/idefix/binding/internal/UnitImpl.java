/*
 * Holds one unit as a fixed label, the set of unit systems it belongs to, and its number-to-text
 * converter, exposing label and converter both as plain values and as read-only JavaFX properties.
 */
package de.galrivio.sopas.idefix.binding.internal;

import de.galrivio.sopas.idefix.binding.api.units.DFXUnitSystem;
import de.galrivio.sopas.idefix.binding.api.units.IDFXUnit;

import java.util.Collections;
import java.util.Set;

import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.beans.property.SimpleObjectProperty;
import javafx.util.StringConverter;

/**
 * Default implementation for {@link IDFXUnit}.
 */
public class UnitImpl implements IDFXUnit
{
    private final ReadOnlyStringWrapper m_label;
    private final Set<DFXUnitSystem> m_unitSystems;
    private final ReadOnlyObjectProperty<StringConverter<Number>> m_converterProperty;


    UnitImpl(final String label, final Set<DFXUnitSystem> unitSystems, final StringConverter<Number> converter)
    {
        m_label = new ReadOnlyStringWrapper(label);
        // Callers get a read-only view of the given set; the view still reflects any later change
        // made through the original set, which UnitFactory creates fresh for each unit.
        m_unitSystems = Collections.unmodifiableSet(unitSystems);
        m_converterProperty = new SimpleObjectProperty<>(converter);
    }


    @Override
    public ReadOnlyStringProperty labelProperty()
    {
        return m_label.getReadOnlyProperty();
    }


    @Override
    public String getLabel()
    {
        return m_label.get();
    }


    @Override
    public Set<DFXUnitSystem> getUnitSystems()
    {
        return m_unitSystems;
    }


    @Override
    public StringConverter<Number> getStringConverter()
    {
        return m_converterProperty.get();
    }


    @Override
    public ReadOnlyObjectProperty<StringConverter<Number>> stringConverterProperty()
    {
        return m_converterProperty;
    }


    @Override
    public String toString()
    {
        // The label doubles as the text form, so printing a unit shows its label.
        return getLabel();
    }
}
