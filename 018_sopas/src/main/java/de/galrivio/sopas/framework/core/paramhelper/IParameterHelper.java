package de.galrivio.sopas.framework.core.paramhelper;

import de.galrivio.sopas.framework.common.TypeCheckException;

/**
 * Interface for the functionality needed in order to get and set parameter values for certain types.
 * Lets the client program retrieve and set parameter values for a GrundGeraet directly.
 * Elements of the homepage are not identified here.
 * The elements (parameter, device, location) are passed in the constructor instead of with every call.
 * 
 * 
 */
public interface IParameterHelper {
  
  /**
   * Getter.
   * @return The instance implementing IParameterWriter, that handles writing the data card and handling the UndoInfos.
   */
  IParameterWriter getParameterWriter();
  
  
  /**
   * Gets the value of this parameter from the device. 
   * @return An object representing the value. <code>null</code> if the parameter is not set.
   * @throws TypeCheckException When this is not a parameter of the right type.
   */
  Object getParameterValue() throws TypeCheckException;
  
  /**
   * Takes a value and writes it to the
   * given parameter.
   * @param p_value An Object representing the value to write.
   * @return <code>true</code> if the parameter could be written successfully
   * to the device.
   */
  boolean setParameterValue(Object p_value);
  
}
