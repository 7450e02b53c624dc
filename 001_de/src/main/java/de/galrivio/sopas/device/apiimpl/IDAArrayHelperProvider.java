/*
 * Gives access to a fixed-array helper and to a flex-array helper built for a given node.
 */
package de.galrivio.sopas.device.apiimpl;

import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.IDAArrayHelper;
import de.galrivio.sopas.device.api.IDAFlexArrayHelper;
import de.galrivio.sopas.device.api.IDANode;

/**
 * Provides access to {@link IDAArrayHelper} and {@link IDAFlexArrayHelper}.
 */
public interface IDAArrayHelperProvider {

  IDAArrayHelper getArrayHelper();
  
  /**
   * May throw DAInvalidTypeException for the given node.
   */
  IDAFlexArrayHelper getFlexArrayHelper(IDANode node) throws DAInvalidTypeException;

}
