package de.galrivio.sopas.scl.iolink;

import Serialio.SerialConfig;

import de.galrivio.iolink.communication.ConnectionId;
import de.galrivio.iolink.communication.TmgBoxConnection;
import de.galrivio.iolink.tmg.IoLinkMaster2;
import de.galrivio.iolink.tmg.common.BaudRate;
import de.galrivio.iolink.tmg.common.DllInfo;
import de.galrivio.iolink.tmg.v2.MasterInfo;
import de.galrivio.iolink.tmg.v2.TmgException;
import de.galrivio.sopas.communication.cola.SerialPortProxy;

import java.io.IOException;
import java.util.List;

/**
 * Collection of a few methods that could be useful.
 */
public class IOLinkUtils {

  /**
   * Number of searches for the bridge after the return pattern is sent. With the 50 ms pause after
   * each, this adds up to at least five seconds.
   */
  private static final int GET_DEVICE_RETRIES = 100;
  /**
   * Passed to getMode as the port argument when the baud rate is read.
   */
  private static final int PORT = 0;

  /**
   * Returns information about the IO-Link master DLL.
   * @return the DLL information
   */
  public static DllInfo getDLLInfo() {
    final DllInfo l_dllInfo = IoLinkMaster2.getDllInfo();
    return l_dllInfo;
  }

  /**
   * Gets identification of the firmware version.
   * 
   * @param handle
   *          the handle
   * @return the box version
   * @throws TmgException
   *           the tmg exception
   */
  public static MasterInfo getBoxVersion(final int handle) throws TmgException {
    final MasterInfo l_masterInfo = IoLinkMaster2.getMasterInfo(handle);
    return l_masterInfo;
  }

  /**
   * Returns the current baud rate that is configured in the bridge. This can
   * differ with the default baud rate.
   * @param portName to use, e.g. COM1, on Windows.
   * @return the current baud rate enum that is configured
   * @throws TmgException
   *           in case of an error.
   */
  public static BaudRate getCurrentBaudrate(final String portName) throws TmgException {
    // Opens a handle just for this query and destroys it before returning.
    final int l_handle = IoLinkMaster2.create(portName);

    final BaudRate l_currentBaudRate = IoLinkMaster2.getMode(l_handle, PORT).getCurrentBaudRate();

    IoLinkMaster2.destroy(l_handle);

    return l_currentBaudRate;
  }

  /**
   * Gets the box version.
   * 
   * @param portName
   *          to use, e.g. com1, on Windows.
   * @return the box version
   * @throws TmgException
   *           in case of an error.
   */
  public static MasterInfo getBoxVersion(final String portName) throws TmgException {
    final int l_handle = IoLinkMaster2.create(portName);

    final MasterInfo l_boxVersion = getBoxVersion(l_handle);

    IoLinkMaster2.destroy(l_handle);

    return l_boxVersion;
  }

  /**
   * Enable transparent mode.
   * 
   * @param portName
   *          to use, e.g. com1, on Windows.
   * @param params
   *          to connect with, e.g. baud rate and others
   * @throws TmgException
   *           in case of an error.
   * @return the value
   */
  public static long enableTransparentMode(final String portName, final TransparentModeParameters params)
      throws TmgException {
    final int l_handle = IoLinkMaster2.create(portName);
    try {
      return enableTransparentMode(l_handle, params);
    } finally {
      IoLinkMaster2.destroy(l_handle);
    }
  }

  /**
   * Enable transparent mode.
   * 
   * @param handle
   *          the handle
   * @param transParams
   *          the trans params
   * @return the long
   * @throws TmgException
   *           the tmg exception
   */
  public static long enableTransparentMode(final int handle, final TransparentModeParameters transParams)
      throws TmgException {

    // The arguments are positional and mostly int. Their order must match
    // IoLinkMaster2.enableTransparentMode, or values land in the wrong setting with no compile
    // error. The baud rate is passed as its numeric value, not as the enum.
    return IoLinkMaster2.enableTransparentMode(handle,
        transParams.getPowerDownTime(),
        transParams.getPowerUpRecoveryTime(),
        transParams.isInitiateWakeup(),
        transParams.getWakeupReactionTime(),
        transParams.getTransmissionFlags(),
        transParams.getBaudrate().getBaudrate(),
        transParams.getStartPatternLenth(),
        transParams.getStartPatternWaitTime(),
        transParams.getReturnPatternRecognitionActivationTime(),
        transParams.getReturnPatternLength(),
        transParams.getPowerDownAfterReturnTime(),
        transParams.getStartingPattern(),
        transParams.getReturnPattern());
  }

  /**
   * Disable transparent mode, this will take some time, since we wait for a reboot of the bridge.
   * @param portName to use, e.g. com1, on Windows.
   * @param params to connect with, e.g. baud rate and others
   * @throws IOException if the serial port fails
   */
  public static boolean disableTransparentMode(final String portName, TransparentModeParameters params) throws IOException {
    // The serial port uses the same baud rate as the transparent mode, so the bridge receives the
    // return pattern at the rate it is listening on.
    SerialPortProxy l_port = new SerialPortProxy();
    SerialConfig l_cfg = new SerialConfig(portName);
    l_cfg.setBitRate(params.getBaudrate().getBaudrate());
    l_cfg.setParity(2);
    l_cfg.setDataBits(3);
    l_cfg.setStopBits(0);
    l_cfg.setTxLen(64);
    l_port.setConfig(l_cfg);
    try {
      l_port.open();
      // Per the return pattern's own description, sending it terminates the transparent mode. The
      // port is closed again before the search starts.
      l_port.putData(params.getReturnPattern());
      l_port.close();
      int l_currentRetry = 0;
      while (l_currentRetry < GET_DEVICE_RETRIES) {
        List<ConnectionId> l_findConnectionIds = TmgBoxConnection.findConnectionIds();
        if (l_findConnectionIds.size() >= 1) {
          for (ConnectionId l_connectionId : l_findConnectionIds) {
            // Port names are compared case-insensitively, so com1 matches COM1.
            if (l_connectionId.getConnectionString().toLowerCase().equals(portName.toLowerCase())) {
              //device has been enumerated, box has rebooted.
              Thread.sleep(params.getPowerDownAfterReturnTime() * 3);//sleep additional power down after return time... ensure will be there
              return true;
            }
          }
        }
        ++l_currentRetry;
        Thread.sleep(50);
      }
      return false;
    } catch (InterruptedException e) {
      // Restores the interrupt flag for the caller. The method then reports false.
      Thread.currentThread().interrupt();
    }
    return false;
  }

}
