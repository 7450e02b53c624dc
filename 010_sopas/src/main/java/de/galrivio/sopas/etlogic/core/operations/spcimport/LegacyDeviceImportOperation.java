/*
 * Reads a device's parameters through the SPC reader for devices handled in the legacy way. call
 * requires the minimum download user level, then passes the device info, the core device's
 * file-reading wrapper and description, the parameterset, and the progress and cancel hooks to
 * readDevice. The returned conflicts are stored on the device. Unlike the Idefix operation, no
 * model callback runs before the read.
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

/**
 * Import operation for legacy devices.
 */
public class LegacyDeviceImportOperation extends ImportOperation {

  /**
   * Instantiates a new legacy device import operation.
   *
   * @param device              The device
   * @param spcDeviceInfo       The spc device info
   * @param spcReader           The spc reader
   * @param spcParameterset     The spc parameterset
   * @param spcProgressListener The spc progress listener
   * @param spcCancelCallback   The spc cancel callback
   */
  public LegacyDeviceImportOperation(IETDevice device,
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
    // This check runs before reading, so the reader never starts without the required user level.
    l_coreDevice.ensureMinDownloadUserLevel();

    // The parameterset is passed on exactly as the constructor received it, null included.
    List<ISpcReadingConflict> l_conflicts = getSpcReader().readDevice(
            getSpcDeviceInfo(),
            l_coreDevice.getFileReadingWrapper(),
            l_coreDevice.getDescription(),
            getSpcParameterset(),

            getSpcProgressListener(), getSpcCancelCallback());
    getDevice().setConflictingParameters(l_conflicts);

    return null;
  }
}
