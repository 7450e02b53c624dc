package de.galrivio.sopas.framework.frontend.unit.interfaces;

/**
 * Interface to be implemented by all units.
 */
public interface IUnit extends de.galrivio.sopas.framework.common.IUnit {

}
