package de.galrivio.sopas.zero.api.sdv;

import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.scl.IDeviceDescription;
import de.galrivio.sopas.framework.common.IProgressListener;

import java.io.InputStream;
import java.io.OutputStream;

/**
  * This interface defines a class to access sdv files
  */
public interface ISdvAccess
{
  /**
    * Backs up an device to a SDV Stream
    * 
    * The device should be connected before calling this method.
    * 
    * @param device
    *          the IDADevice the backup should be performed from
    * @param sclFile
    *          the SCL file
    * @param outputStream
    *          the output stream
    * @param progressListener
    *          the progress listener
    * @return the result
    */
  public IZASDVBackupRestoreResult backupDevice(IDADevice device, IDeviceDescription sclFile, OutputStream outputStream, IProgressListener progressListener);


  /**
    * Restores an SDV file to one device.
    * 
    * The device should be connected before calling this method.
    * 
    * @param device
    *          the IDADevice to which the restore should be performed
    * @param inputStream
    *          the SDVStream
    * @param progressListener
    *          the progress listener
    * @return the result
    */
  public IZASDVBackupRestoreResult restoreDevice(IDADevice device, InputStream inputStream, IProgressListener progressListener);


}
