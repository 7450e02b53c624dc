package de.galrivio.sopas.framework.frontend.unit.interfaces;

import de.galrivio.sopas.framework.common.IUnit;

import java.text.NumberFormat;

/**
 * Interface for units that are not part of a factory and has to be initialized separately.
 */
public interface ICustomUnit extends IUnit {

    /**
     * Initializes the unit.
     * 
     * @param a_name the unique user-visible name of this unit
     * @param a_label the unique label of this unit
     * @param a_numf the {@link NumberFormat} used to format the {@link Number}s
     */
    void initialize(String a_name, String a_label, NumberFormat a_numf);

}
