package de.galrivio.sopas.idefix.binding.internal;

import de.galrivio.sopas.idefix.binding.api.units.DFXUnitSystem;
import de.galrivio.sopas.idefix.binding.api.units.IDFXUnit;
import de.galrivio.sopas.idefix.binding.api.units.IDFXUnitFactory;
import de.galrivio.sopas.idefix.binding.api.units.IDFXUnitSelector;

import java.text.NumberFormat;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.util.StringConverter;
import javafx.util.converter.NumberStringConverter;

/**
 * Implementation for {@link IDFXUnitFactory}.
 */
final class UnitFactory implements IDFXUnitFactory
{
    /**
     * reference to the current unit system (for making it available later on to the unit selector)
     */
    private final ReadOnlyObjectProperty<DFXUnitSystem> m_unitSystemProperty;

    /**
     * @param unitSystemProperty
     *            current unit system
     */
    public UnitFactory(final ReadOnlyObjectProperty<DFXUnitSystem> unitSystemProperty)
    {
        m_unitSystemProperty = unitSystemProperty;
    }


    @Override
    public IDFXUnit createUnit(final String label, final StringConverter<Number> converter,
                               final DFXUnitSystem... unitSystems)
    {
        final Set<DFXUnitSystem> l_unitSystems = new HashSet<>();

        // A null or empty array means the unit belongs to every unit system. The set also
        // collapses duplicate systems, so passing the same system twice counts once.
        if ((unitSystems == null) || (unitSystems.length == 0))
            l_unitSystems.addAll(Arrays.asList(DFXUnitSystem.values()));
        else
            l_unitSystems.addAll(Arrays.asList(unitSystems));

        // The factory keeps no reference to the set. After construction it is reachable only
        // through the unmodifiable view that UnitImpl makes of it.
        return new UnitImpl(label, l_unitSystems, converter);
    }


    @Override
    public IDFXUnit createConstantUnit(final String label, final NumberFormat numberFormat,
                                       final DFXUnitSystem... unitSystems)
    {
        // A constant unit only formats and parses, with no scaling. It behaves like a linear unit
        // with factor 1 and offset 0.
        return createUnit(label, new NumberStringConverter(numberFormat), unitSystems);
    }


    /**
     * {@inheritDoc}<br>
     * <br>
     * This implementation uses a {@link NumberFormat} to format the input value for the display. The display value
     * results from multiplying the input value with the given factor and adding the given offset.
     */
    @Override
    public IDFXUnit createLinearUnit(final String label, final NumberFormat numberFormat, final double factor,
                                     final double offset, final DFXUnitSystem... unitSystems)
    {
        return createUnit(label, new LinearUnitConverter(numberFormat, factor, offset), unitSystems);
    }


    @Override
    public IDFXUnitSelector createUnitSelector(final List<IDFXUnit> units)
    {
        return new UnitSelector(m_unitSystemProperty, units);
    }

    /**
     * Implementation for the linear unit converter.
     * <p>
     * The idea is, we have a number as a base value. This is the unit that is used internally by the system (maybe the
     * only unit that exists). The base value is transformed into a display value by multiplying with the factor and
     * adding the offset. The reverse case is of course the other way round.
     */
    private static class LinearUnitConverter extends NumberStringConverter
    {
        private double m_factor;
        private double m_offset;


        LinearUnitConverter(final NumberFormat numberFormat, final double factor, final double offset)
        {
            super(numberFormat);

            m_factor = factor;
            m_offset = offset;
        }


        @Override
        public String toString(final Number value)
        {
            final double l_baseVal = value.doubleValue();
            // The display value is base times factor plus offset. For example, with factor 1.8 and
            // offset 32, a base value of 100 is shown as 212.
            final double l_displayVal = (l_baseVal * m_factor) + m_offset;

            return super.toString(l_displayVal);
        }


        @Override
        public Number fromString(final String value)
        {
            final Number l_parsed = super.fromString(value);
            if (l_parsed == null)
                return null;
            final double l_displayValue = l_parsed.doubleValue();
            // This is the exact inverse of toString. For example, 212 becomes (212 - 32) / 1.8 =
            // 100. With a factor of 0 the division gives an infinite value, or NaN when the
            // display value equals the offset.
            final double l_baseVal = (l_displayValue - m_offset) / m_factor;
            return l_baseVal;
        }
    }
}
