package de.galrivio.sopas.idefix.binding.api.descriptors;

import de.galrivio.sopas.device.api.IDAChoice;

/**
 * Converter to convert between an enum and a given choice
 * @param <T> The enum class
 */
public interface IDFXEnumConverter<T extends Enum<T>>{

    /**
     * Converts a SOPAS choice to the enum object by name. If the name is not found, the enum object
     * with ordinal zero will be returned.
     *
     * @param choice Choice that shall be converted
     * @return Enum object whose name matches or the object with ordinal zero
     */
    T toEnum(IDAChoice choice);

    /**
     * Converts an enum object to a SOPAS choice by name. If the name doesn't match any choice, the
     * first choice will be returned
     *
     * @param value Value that shall be converted
     * @return SOPAS choice whose name matches the given value or the first choice of the set
     */
    IDAChoice fromEnum(T value);
}
