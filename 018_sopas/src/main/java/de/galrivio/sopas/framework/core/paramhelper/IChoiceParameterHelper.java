package de.galrivio.sopas.framework.core.paramhelper;

/**
 * Interface for C++ like "Enumerated" parameters or Booleans.
 * 
 * 
 */
public interface IChoiceParameterHelper extends IParameterHelper {
  
  /**
   * Gets all choices of this parameter.
   * @return The possible choices, or an empty array. NEVER null.
   */
  Choice[] getAllChoices();
  
  
  /**
   * Takes a value from a choice and writes it to the given parameter.
   * @param p_choice The Choice to write.
   * @return <code>true</code> if the parameter could be written successfully to the device.
   */
  boolean setChoice( Choice p_choice );

}
