package de.galrivio.sopas.framework.device.model;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.framework.device.model.api.ICoreFile;

/**
 * File writer for system core devices.
 * On write only the user level is checked.
 */
public class SystemFileWriter extends FileWriter
{

  /**
   * Constructor.
   */
  public SystemFileWriter()
  {
  }

  /**
   * Checks the user level needed to write the file.
   *
   * @param coreFile The file to be written.
   * @throws DAException On error.
   */
  @Override
  public void write(ICoreFile coreFile) throws DAException
  {
    // Only the user level is checked; this method writes no data to a device.
    checkUserlevel(coreFile);
  }

}
