package de.galrivio.sopas.framework.frontend.unit.interfaces;

import de.galrivio.sopas.framework.common.IUnit;

import java.util.List;

/**
 * Listener for {@link IUnitSelector} changes.
 */
public interface IUnitSelectorListener {

    /**
     * Will be called upon the setting of a new {@link IUnit} to the {@link IUnitSelector}.
     *
     * @param unit the new {@link IUnit} of the {@link IUnitSelector}
     */
    void unitChanged(IUnit unit);

    /**
     * Will be called when a new selection of available {@link IUnit}s is set to the
     * {@link IUnitSelector}.
     *
     * @param units the new available non-<code>null</code> {@link List} of {@link IUnit}s
     */
    void availableUnitsChanged(List<IUnit> units);
}
