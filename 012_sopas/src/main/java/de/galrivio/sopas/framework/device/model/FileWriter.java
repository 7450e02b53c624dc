package de.galrivio.sopas.framework.device.model;

import de.galrivio.sopas.device.api.DAAccessException;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAProgressListener;
import de.galrivio.sopas.framework.device.model.api.DownloadMode;
import de.galrivio.sopas.framework.device.model.api.ICoreDevice;
import de.galrivio.sopas.framework.device.model.api.ICoreFile;
import de.galrivio.sopas.framework.device.model.api.IDeviceCommunicator;

import java.util.Collections;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Takes care of writing SCRIPTs onto the device.
 * 
 * @see de.galrivio.sopas.framework.device.model.api.ICoreFile
 */
class FileWriter implements IFileWriter
{
  private static final Logger LOG = Logger.getLogger(FileWriter.class.getName());

  /** Holds the Device. */
  private ICoreDevice m_coreDevice = null;

  /**
   * Sets the coreDevice for which this FileWriter works.
   * 
   * @param coreDevice
   *          the coreDevice for which this FileWriter works
   */
  void setCoreDevice(ICoreDevice coreDevice)
  {
    m_coreDevice = coreDevice;
  }

  public ICoreDevice getCoreDevice()
  {
    return m_coreDevice;
  }

  @Override
  public void write(ICoreFile icoreFile) throws DAException
  {
    // The user-level check runs first, so an insufficient level throws even when the device is
    // offline or the write would be deferred.
    checkUserlevel(icoreFile);

    // Only an online device in IMMEDIATE mode is written now; otherwise the method returns without
    // writing and without error.
    if (m_coreDevice.isOnline() && m_coreDevice.getDownloadMode() == DownloadMode.IMMEDIATE)
    {
      doWrite(icoreFile);
    }
  }
  
  /**
   * Write a SCRIPT onto the Device. The correct device has to be set with
   * setCoreDevice(ICoreDevice device) to work.
   * 
   * @param icoreFile
   *          The file that is written onto the device
   * @throws DAException
   *           if the write fails
   */
  protected void doWrite(ICoreFile icoreFile) throws DAException
  {
    // setCoreDevice must have been called; a null device or communicator ends in a
    // NullPointerException.
    IDeviceCommunicator l_sclDevice = m_coreDevice.getCommunicator();

    try
    {
      // A single-file download; the empty listener discards progress reports.
      l_sclDevice.downloadFiles(
          Collections.singleton(icoreFile),
          new DAProgressListener() {});

      // If everything works fine.
      LOG.log(Level.FINEST, "Writing file {0} to the device successful.", icoreFile.getName()); //$NON-NLS-1$
    } catch (DAException e)
    {
      LOG.log(
          Level.FINER,
          "Writing file {0} to the device failed: " + e.toString(), icoreFile.getName()); //$NON-NLS-1$
 
      // Rethrown after logging so callers still get the original exception.
      throw e;
    }
  }
  
  /**
   * Checks the current user level of the {@link ICoreDevice} to ensure that it is sufficient for
   * writing this file. This is not sent to the device, as it is taken care of by the device, too.
   * 
   * @param icoreFile
   *          the file to check the userlevel for
   * @throws DAAccessException
   *           if the UserLevel is insufficient
   */
  protected void checkUserlevel(ICoreFile icoreFile) throws DAAccessException
  {
    // Relies on DAUserLevel ordering. A device level below the file's level throws; an equal or
    // higher level passes.
    if (m_coreDevice.getUserLevel().compareTo(icoreFile.getUserLevel()) < 0)
    {
      LOG.log(
          Level.FINEST,
        "Error writing the file {0}. Insufficient UserLevel.", icoreFile.getName()); //$NON-NLS-1$
      
      // If UserLevel not sufficient.
      throw new DAAccessException("Error writing the file. Insufficient UserLevel.");
    }
  }
}
