package de.galrivio.sopas.framework.device.model;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.framework.device.model.api.ICoreVariable;

/**
 * Interface specification for the VariableWriter users may implement
 */
public interface IVariableWriter
{
  /**
   * Write a new value to the given variable.
   * 
   * @param icoreVariable
   *          the variable to write to
   * @param iDANode
   *          the new value for the variable
   * @throws DAException
   *           if the write fails
   */
  void write(ICoreVariable icoreVariable, IDANode iDANode) throws DAException;

  /**
   * 
   * @return the current user access level
   */
  DAUserLevel getCurrentUserLevel();
}
