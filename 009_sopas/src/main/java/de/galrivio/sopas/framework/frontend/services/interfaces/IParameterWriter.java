package de.galrivio.sopas.framework.frontend.services.interfaces;

/**
 * Interface for a parameter writer.
 * A parameter writer allows to write the value of a given parameter to the
 * specified device.
 */
public interface IParameterWriter extends de.galrivio.sopas.framework.core.paramhelper.IParameterWriter {
}
