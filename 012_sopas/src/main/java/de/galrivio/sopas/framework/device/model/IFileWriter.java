package de.galrivio.sopas.framework.device.model;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.framework.device.model.api.ICoreFile;

/**
 * Interface for the FileWriter class.
 */
interface IFileWriter
{
  /**
   * Write a SCRIPT onto the Device.
   * 
   * @param icoreFile
   *          The CoreFile that is written onto the device
   * @throws DAException
   *           if the write fails
   */
  void write(final ICoreFile icoreFile) throws DAException;
}
