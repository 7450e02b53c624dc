/*
 * Reads a device's parameters through the SPC reader after first telling the device model that a
 * file import is starting. call checks the user level, runs startImportFromFile on the device
 * model executor and waits for it, then lets the reader read the device. The read uses the core
 * device's file-reading wrapper and description and reports through the progress listener and
 * cancel callback. The conflicts the reader returns are stored on the device. Unlike the legacy
 * operation, the stored parameterset is not passed to readDevice.
 */
package de.galrivio.sopas.etlogic.core.operations.spcimport;

import de.galrivio.sopas.framework.device.model.api.ICoreDevice;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.zero.api.spc.ISpcDeviceInfo;
import de.galrivio.sopas.zero.api.spc.ISpcReader;
import de.galrivio.sopas.zero.api.spc.ISpcReadingConflict;
import de.galrivio.sopas.zero.api.spc.SpcCancelCallback;
import de.galrivio.sopas.zero.api.spc.SpcProgressListener;
import de.galrivio.sopas.zero.api.spc.parameterset.ISpcParameterset;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Import operation for idefix devices.
 */
public class IdefixDeviceImportOperation extends ImportOperation {

  private static final Logger LOG = Logger.getLogger(IdefixDeviceImportOperation.class.getName());

  /**
   * Instantiates a new idefix device import operation.
   *
   * @param device
   *          the device
   * @param spcDeviceInfo
   *          the spc device info
   * @param spcReader
   *          the spc reader
   * @param spcParameterset
   *          the spc parameterset
   * @param spcProgressListener
   *          the spc progress listener
   * @param spcCancelCallback
   *          the spc cancel callback
   */
  public IdefixDeviceImportOperation(IETDevice device,
          ISpcDeviceInfo spcDeviceInfo,
          ISpcReader spcReader,
          ISpcParameterset spcParameterset,
          SpcProgressListener spcProgressListener,
          SpcCancelCallback spcCancelCallback) {
    super(device, spcDeviceInfo, spcReader, spcParameterset, spcProgressListener, spcCancelCallback);
  }

  @Override
  public Void call() throws Exception {
    ICoreDevice l_coreDevice = getDevice().getCoreDevice();
    // The user-level check comes first, so nothing is started on the model unless it passes.
    l_coreDevice.ensureMinDownloadUserLevel();

    try {
      // invokeAndWait blocks this thread until the model executor has run the callback, so the
      // model has entered import mode before reading begins.
      getDevice().getCoreDevice().getDeviceModelExecutor().invokeAndWait(() -> {
        getDevice().getModelContext().getModel().startImportFromFile();
        return null;
      });
    } catch (InterruptedException | ExecutionException e) {
      // A failed or interrupted callback is only logged; the device is still read afterwards.
      LOG.log(Level.SEVERE, "Interrupt while executing the model callback.", e);
    }
    List<ISpcReadingConflict> l_conflicts = getSpcReader().readDevice(
            getSpcDeviceInfo(),
            l_coreDevice.getFileReadingWrapper(),
            l_coreDevice.getDescription(),

            getSpcProgressListener(),
            getSpcCancelCallback());
    // The conflicts the reader reported are handed to the device, and call itself always returns
    // null.
    getDevice().setConflictingParameters(l_conflicts);

    return null;
  }
}
