package de.galrivio.sopas.firmwaredownload.div05.stagload.core.jni;

import de.galrivio.sopas.firmwaredownload.div05.stagload.common.NativeException;
import de.galrivio.sopas.framework.common.IProgressListener;
import de.galrivio.sopas.framework.common.Util;

import java.util.logging.Level;
import java.util.logging.Logger;

/** Wrapper of the StagLoader DLL */
public final class StagLoadWrapper {
  /**
   * Logger for the library loading below; it is static because the loading runs in the static
   * initializer, before any instance exists.
   */
  private static final Logger LOG = Logger.getLogger(StagLoadWrapper.class.getName());
  /** DLL for the jni interface of the StagLoader dll */
  private final static String JNI_DLLNAME = "jni_div05_stagloader";
  /** StagLoader DLL name */
  private final static String NATIVE_DLLNAME = "StagLoadPRG" ; //$NON-NLS-1$
  static {
    // The StagLoader DLL is loaded before the JNI bridge so that the bridge's dependency is
    // already in the process when the bridge links. If either load fails, the error escapes this
    // initializer, and the class can then no longer be used.
    loadLibrary(NATIVE_DLLNAME);
    loadLibrary(JNI_DLLNAME);
  }

  /**
   * Each instance initializes the native loader at construction, so a failing native side shows up
   * here as a NativeException rather than on a later call.
   */
  public StagLoadWrapper() throws NativeException {
    // Null means no log file is written.
    Initialize(null);
  }

  public StagLoadWrapper(final String logFile) throws NativeException {
    Initialize(logFile);
  }

  /**
   * Initialize the StagLoader dll
   *
   * @param logFile the path to the file in which logging information can be saved, may be null
   * @throws NativeException in case of an error
   */
  private native void Initialize(String logFile) throws NativeException;

  /**
  * Terminate the StagLoader
  * 
  * @throws NativeException in case of an error
  */
  public native void Terminate() throws NativeException;

  /**
  * Open the given file and prepares it for download
  * 
  * @param fileName   file name
  * @return <code>true</code> if the file was opened successfully
  * @throws NativeException in case of an error
  */
  public native boolean OpenDownloadFile(String fileName) throws NativeException;

  /**
  * Closes the currently opened download file
  * 
  * @throws NativeException in case of an error
  */
  public native void CloseDownloadFile() throws NativeException;

  /**
  * Check if a download file is open
  * 
  * @return <code>true</code> if a file is open
  * @throws NativeException in case of an error
  */
  public native boolean IsFileOpen() throws NativeException;

  /**
  * Get the filename of the currently opened file
  * 
  * @return the filename or <code>null</code> if no file is open
  * @throws NativeException in case of an error
  */
  public native String GetFilename() throws NativeException;

  /**
  * Open a connection on the given port
  * 
  * @param port   device port
  * @return <code>true</code> if the opening of the port was successful
  * @throws NativeException in case of an error
  */
  public native boolean OpenConnection(String port) throws NativeException;

  /**
  * Close an open connection
  * 
  * @throws NativeException in case of an error
  */
  public native void CloseConnection() throws NativeException;

  /**
  * Check if a connection is open
  * 
  * @return <code>true</code> if a connection is open
  * @throws NativeException in case of an error
  */
  public native boolean IsConnected() throws NativeException;

  /**
  * Switches the device to boot mode and prepares it for receiving the new program.
  * 
  * @param baudrate   baudrate
  * @return <code>true</code> if successful
  * @throws NativeException in case of an error
  */
  public native boolean SwitchToBootMode(String baudrate) throws NativeException;

  /**
  * Checks if the device is in boot mode.
  * 
  * @return <code>true</code> if successful
  * @throws NativeException in case of an error
  */
  public native boolean IsInBootMode() throws NativeException;

  /**
  * Downloads the data from the opened file buffer to the device
  * 
  * @param progressListener ProgressListener to receive events during the loading process
  * @return <code>true</code> if successful
  * @throws NativeException in case of an error
  */
  public native boolean ExecuteDownload(IProgressListener progressListener) throws NativeException;

  /**
  * Defines the baudrate to be used for transfers
  * 
  * @param baudRate   baud rate handling
  * @throws NativeException in case of an error
  */
  public native void SetDownloadBaudrate(String baudRate) throws NativeException;

  /**
  * The product code.
  * 
  * @return product code
  * @throws NativeException in case of an error
  */
  public native String GetDeviceType() throws NativeException;

  /**
  * The version of the firmware.
  * 
  * @return firmware version
  * @throws NativeException in case of an error
  */
  public native String GetSWRevision() throws NativeException;

  /**
  * The order number of the device.
  * 
  * @return order number
  * @throws NativeException in case of an error
  */
  public native String GetOrderNumber() throws NativeException;

  /**
  * The comment of the firmware
  * 
  * @return firmware comment
  * @throws NativeException in case of an error
  */
  public native String GetComment() throws NativeException;

  /**
  * The special release version of the firmware.
  * 
  * @return firmware special release version
  * @throws NativeException in case of an error
  */
  public native String GetSpecials() throws NativeException;

  /**
  * The address range of the firmware.
  * 
  * @return firmware address range
  * @throws NativeException in case of an error
  */
  public native String GetAddressRange() throws NativeException;

  /**
  * The prefix string of the firmware.
  * 
  * @return firmware prefix string
  * @throws NativeException in case of an error
  */
  public native String GetPrefix() throws NativeException;

  /**
   * Load the given library
   * @param libName library name without prefix or suffix
   */
  private static void loadLibrary(final String libName) {
    // System.load takes a full file name rather than a bare library name, so the platform-specific
    // name is resolved first.
    String l_libFileName = Util.resolveLibName(libName);
    try {
      LOG.log(Level.INFO, "Loading dll: {0}", l_libFileName);
      System.load(l_libFileName);
    } catch (UnsatisfiedLinkError e) {
      LOG.log(Level.SEVERE, "Error loading dll: {0}", l_libFileName);
      // The error is logged and rethrown, not swallowed, so a missing DLL stops class
      // initialization instead of leaving native methods unlinked.
      throw e;
    }
  }
}
