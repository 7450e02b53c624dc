/*
 * Runs the Idefix import and then makes the device's open web-UI window reload its parameters. The
 * short constructor looks up the "DeviceWindowManager" bean from AppContext as the window finder,
 * while the long one takes a finder directly. call first performs the whole inherited import. It
 * then asks the finder for the device's window and triggers reloadParameters only if that window
 * is an IFXWebUiBrowserWindowAdapter.
 */
package de.galrivio.sopas.etlogic.core.operations.spcimport;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.etlogic.tasks.devicetasks.callbacks.IDeviceWindowFinder;
import de.galrivio.sopas.framework.device.uiadapter.IFXWebUiBrowserWindowAdapter;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.zero.api.spc.ISpcDeviceInfo;
import de.galrivio.sopas.zero.api.spc.ISpcReader;
import de.galrivio.sopas.zero.api.spc.SpcCancelCallback;
import de.galrivio.sopas.zero.api.spc.SpcProgressListener;
import de.galrivio.sopas.zero.api.spc.parameterset.ISpcParameterset;

import java.util.Objects;

/**
 * Import operation for Idefix webui devices.
 */
public class IdefixWebUiDeviceImportOperation extends IdefixDeviceImportOperation {

  /**
   * Instantiates a new idefix web ui device import operation.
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
  public IdefixWebUiDeviceImportOperation(IETDevice device,
          ISpcDeviceInfo spcDeviceInfo,
          ISpcReader spcReader,
          ISpcParameterset spcParameterset,
          SpcProgressListener spcProgressListener,
          SpcCancelCallback spcCancelCallback) {
    // The bean is looked up on every construction, so AppContext must already be able to supply it
    // when this constructor is used.
    this(device, spcDeviceInfo, spcReader, spcParameterset, spcProgressListener, spcCancelCallback,
            AppContext.getBean("DeviceWindowManager", IDeviceWindowFinder.class));
  }

  /**
   * Instantiates a new idefix web ui device import operation.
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
   * @param deviceWindowFinder
   *          the device window finder
   */
  public IdefixWebUiDeviceImportOperation(IETDevice device,
          ISpcDeviceInfo spcDeviceInfo,
          ISpcReader spcReader,
          ISpcParameterset spcParameterset,
          SpcProgressListener spcProgressListener,
          SpcCancelCallback spcCancelCallback,
          IDeviceWindowFinder deviceWindowFinder) {
    super(device, spcDeviceInfo, spcReader, spcParameterset, spcProgressListener, spcCancelCallback);

    // Rejecting a null finder here makes construction fail early, instead of at the end of a
    // finished import.
    m_deviceWindowFinder = Objects.requireNonNull(deviceWindowFinder, "deviceWindowFinder is null");
  }

  /**
   * The finder is set once in the constructor and used only after the import in call.
   */
  private final IDeviceWindowFinder m_deviceWindowFinder;

  @Override
  public Void call() throws Exception {
    // If the import throws, the exception propagates and no window is reloaded.
    super.call();

    // findDeviceWindow returns an Optional, so when no window is found nothing happens. The
    // isAssignableFrom test on the runtime class works like instanceof, which keeps the cast below
    // valid.
    m_deviceWindowFinder.findDeviceWindow(getDevice())
            .filter(window -> IFXWebUiBrowserWindowAdapter.class.isAssignableFrom(window.getClass()))
            .ifPresent(window -> ((IFXWebUiBrowserWindowAdapter) window).reloadParameters());

    return null;
  }
}
