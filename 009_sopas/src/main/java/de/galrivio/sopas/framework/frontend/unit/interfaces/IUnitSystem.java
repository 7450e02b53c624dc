package de.galrivio.sopas.framework.frontend.unit.interfaces;

/**
 * This is the public interface of {@link UnitSystem}. It does not include any mutators as this is a
 * class representing constants.
 */
public interface IUnitSystem {

    /**
     * Returns the unique, offspring immutable, name of this {@link IUnitSystem}.
     *
     * @return the unique, offspring immutable, name of this {@link IUnitSystem}.
     */
    String getName();

    /**
     * Returns the unique, offspring immutable, user-visible designation of this {@link IUnitSystem}.
     *
     * @return the unique, offspring immutable, user-visible designation of this {@link IUnitSystem}.
     */
    String getLabel();
}
