package de.galrivio.sopas.framework.frontend.unit.interfaces;

import de.galrivio.sopas.framework.common.IUnit;

import java.util.List;

/**
 * User input for values that can be expressed with different units can have their unit selected by
 * the user. To centralize the implementation and unit handling for user input fields of value
 * coordinates, new types implementing this interface are provided.
 */
public interface IUnitSelector extends IUnit {

    /**
     * Return the current {@link IUnit} in use by this.
     * 
     * @return the current {@link IUnit} in use by this.
     */
    IUnit getCurrentUnit();

    /**
     * Sets the current {@link IUnit} to be used by this. This will set this
     * {@link IUnitSelector}'s user-visible {@link #toString()} to the current {@link IUnit}'s
     * {@link #toString()}.
     * 
     * @param a_unit the new current {@link IUnit} to be used
     */
    void setCurrentUnit(IUnit a_unit);

    /**
     * Sets the current {@link IUnit} with the given <code>a_Name</code> to be used by this. This
     * will set this {@link IUnitSelector}'s user-visible {@link #toString()} to the current
     * {@link IUnit}'s {@link #toString()}.
     * 
     * @param a_Name the unique label of the new current {@link IUnit} to be used.
     */
    void setCurrentUnit(String a_Name);

    /**
     * Returns a new {@link List} with the {@link IUnit}s currently available.
     *
     * @return a new {@link List} with the {@link IUnit}s currently available.
     */
    List<IUnit> getAvailableUnits();

    /**
     * Returns the unit with the given <code>a_Name</code>,<br/>
     * if <b>not null</b> and found, <code>null</code> otherwise.
     *
     * @param a_Name of the unit that shall be looked up
     * @return the unit with the given <code>a_Name</code>,<br/> if <b>not null</b> and found,
     * <code>null</code> otherwise.
     */
    IUnit getUnitByName(final String a_Name);

    /**
     * Adds the given <code>a_listener</code> to this {@link IUnitSelector}.
     * 
     * @param a_listener the {@link IUnitSelectorListener} to be added
     */
    void addUnitSelectorListener(IUnitSelectorListener a_listener);

    /**
     * Removes the given <code>a_listener</code> from this {@link IUnitSelector}.
     * 
     * @param a_listener the {@link IUnitSelectorListener} to be removed
     */
    void removeUnitSelectorListener(IUnitSelectorListener a_listener);
}
