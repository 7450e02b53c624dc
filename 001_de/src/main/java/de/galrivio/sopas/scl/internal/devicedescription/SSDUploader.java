/*
 * Reads the system description by reusing SDDUploader with the method name GetSystemDescription
 * and the type argument "SSD". Both readSDD variants pass their arguments straight on, so segment
 * handling, progress, cancelling and IOExceptions all behave as in SDDUploader.
 */
package de.galrivio.sopas.scl.internal.devicedescription;

import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.scl.CancelCallback;
import de.galrivio.sopas.scl.ISDDReader;
import de.galrivio.sopas.scl.ProgressListener;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Reads the system description (SSD) from the system block of the device segment by segment
 * through GetSystemDescription and writes the bytes to the given stream in order.
 */
public final class SSDUploader implements ISDDReader {

  private static final String GET_SYSTEM_DESCRIPTION = "GetSystemDescription";
  private static final String GET_SYSTEM_DESCRIPTION_ETYPE_SSD = "SSD";

  /** The segments are read the same way as those of the SDD. */
  private final SDDUploader m_uploader;

  /**
   * The device is bound here, so every later readSDD call reads from this device.
   */
  public SSDUploader(final IDADevice device) {
    m_uploader = new SDDUploader(device, GET_SYSTEM_DESCRIPTION, GET_SYSTEM_DESCRIPTION_ETYPE_SSD);
  }

  @Override
  public void readSDD(final OutputStream os) throws IOException {
    m_uploader.readSDD(os);
  }

  @Override
  public void readSDD(final OutputStream os, final ProgressListener progressListener, final CancelCallback cancelCallback) throws IOException {
    // Progress and cancel callbacks are passed on unchanged, and so is any IOException the
    // uploader throws.
    m_uploader.readSDD(os, progressListener, cancelCallback);
  }
}
