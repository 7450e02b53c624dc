package de.galrivio.sopas.framework.frontend.unit.systems;

import de.galrivio.sopas.framework.frontend.unit.interfaces.IUnitSystem;

/**
 * System of units (like the english, metric or other).
 */
public class UnitSystem implements IUnitSystem {

    /**
     * Stores the unique, offspring immutable, name of this {@link IUnitSystem}. Cannot be
     * <code>null</code>.
     */
    private final String m_name;

    /**
     * Stores the unique, offspring immutable, user-visible designation of this {@link IUnitSystem}.
     * Cannot be <code>null</code>.
     */
    private final String m_label;

    /**
     * Creates a new immutable {@link UnitSystem} with the given unique
     * <code>a_name</code> and <code>a_label</code>. They cannot be <code>null</code>, neither empty.
     * 
     * @param a_name the unique, offspring immutable, name of this {@link UnitSystem}
     * @param a_label the unique, offspring immutable, user-visible designation of this
     * {@link UnitSystem}
     */
    public UnitSystem(String a_name, String a_label) {
        m_name = a_name;
        m_label = a_label;
    }

    public String getName() {
        return m_name;
    }

    public String getLabel() {
        return m_label;
    }

    /**
     * Equality and hash use only the name, so systems with the same name but different labels are
     * equal. Any IUnitSystem with that name compares equal from this side. A null name makes
     * equals and hashCode throw NullPointerException.
     */
    @Override
    public boolean equals(Object a_object) {
        boolean lb_equals = false;
        if (a_object instanceof IUnitSystem) {
            lb_equals = getName().equals(((IUnitSystem) a_object).getName());
        }
        return lb_equals;
    }

    @Override
    public int hashCode() {
        return getName().hashCode();
    }

    /**
     * Returns the label, so anything rendering via toString shows the user-visible designation.
     */
    @Override
    public String toString() {
        return m_label;
    }
}
