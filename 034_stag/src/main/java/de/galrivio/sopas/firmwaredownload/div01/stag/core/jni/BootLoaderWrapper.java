package de.galrivio.sopas.firmwaredownload.div01.stag.core.jni;

import de.galrivio.sopas.firmwaredownload.common.FirmwareDownloadException;
import de.galrivio.sopas.firmwaredownload.div01.stag.resources.Res;
import de.galrivio.sopas.framework.common.Util;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Encapsulate the calls to the bootloaderdll.
 */
public final class BootLoaderWrapper {
  
  private static final Logger LOG = Logger.getLogger(BootLoaderWrapper.class.getName());
  
  /** Name of the JNI wrapper dll of this software. No directory or library extension. */
  public static final String JNI_DLLNAME = "jni_div01_stagloader";
  
  /** Name of the native dll which is wrapped. No directory or library extension. */
  public static final String NATIVE_DLLNAME = "bootloaderdll";
  
  //TODO get correct ini file.
  /** The default iniFile needed for the function {@link #picConnect(int, int, String, String)}. */
  public static final String DEFAULT_INIFILE = "P1618QP.INI";
  
  /* -------> Return values of the native functions. */
  /** Function completed successfully. */
  protected static final int OK_RESULT = 0;
  /** Error: No pic is connected. */
  protected static final int ERROR_PIC_NOT_CONNECTED = -1;
  /** Error: COMx not allowed. */
  protected static final int ERROR_COMNO_NOTALLOWED = -2;
  /** Error: BaudRate not allowed. */
  protected static final int ERROR_BAUDRATE_NOTALLOWED = -3;
  /** Error: ini file not found. */
  protected static final int ERROR_INI_FILE_NOT_EXIST = -4;
  /** Error: Cannot connect. */
  protected static final int ERROR_CONNECT = -5;
  /** Error: Programming failed. */
  protected static final int ERROR_PROGRAM = -6;
  /** Error: Communication with the Pic failed. */
  protected static final int ERROR_COMMUNICATION_FAILED = -7;
  /** Error: Failure during reading the devicetype id from the pic. */
  protected static final int ERROR_READ_DEVICETYPE = -8;
  /** Error: Unknown pic. */
  protected static final int ERROR_UNKNOWN_PIC = -9;
  /** Error: Wrong pic type. */
  protected static final int ERROR_PIC_TYPE_WRONG = -10;
  
  
  /**
   * Returned when an unexpected exception was caught on execution of jni_div01_stagloader.
   */
  public static final int ERROR_CAUGHT_EXCEPTION = 255;
  
  /**
   * Internal error in jni_div01_stagloader or one of its called functions.
   */
  public static final int ERROR_JNI_CALL_FAILED = 256;
  /* <--------- */
  
  
  /* load the two dlls, no need to do that frequently */
  static {
    // The wrapped native library is loaded before the JNI wrapper that calls into it. This runs
    // once per class load. A failure propagates UnsatisfiedLinkError out of the first
    // instantiation, and later uses of the class fail with NoClassDefFoundError.
    loadLibrary(NATIVE_DLLNAME);
    loadLibrary(JNI_DLLNAME);
  }
  
  
  /**
   * @param rc native return code to be interpreted
   * @throws FirmwareDownloadException if the return code indicates erroneous behaviour
   */
  private void handleReturnCode(int rc) throws FirmwareDownloadException {
    // Zero returns normally. Every other code is logged at WARNING and becomes a
    // FirmwareDownloadException.
    String l_msg = null;
    
    switch (rc) {
    case OK_RESULT:
      return;
      
    // Codes -1 to -10 come from bootloaderdll, and 255 comes from the JNI wrapper.
    case ERROR_PIC_NOT_CONNECTED:
      l_msg = Res.getText("ERR_NATIVE_PIC_NOT_CONNECTED");
      LOG.log(Level.WARNING, l_msg);
      throw new FirmwareDownloadException(l_msg);
      
    case ERROR_COMNO_NOTALLOWED:
      l_msg = Res.getText("ERR_NATIVE_COMNO_NOTALLOWED");
      LOG.log(Level.WARNING, l_msg);
      throw new FirmwareDownloadException(l_msg);
      
    case ERROR_BAUDRATE_NOTALLOWED:
      l_msg = Res.getText("ERR_NATIVE_BAUDRATE_NOTALLOWED");
      LOG.log(Level.WARNING, l_msg);
      throw new FirmwareDownloadException(l_msg);
      
    case ERROR_INI_FILE_NOT_EXIST:
      l_msg = Res.getText("ERR_NATIVE_INI_FILE_NOT_EXIST");
      LOG.log(Level.WARNING, l_msg);
      throw new FirmwareDownloadException(l_msg);
      
    case ERROR_CONNECT:
      l_msg = Res.getText("ERR_NATIVE_CONNECT");
      LOG.log(Level.WARNING, l_msg);
      throw new FirmwareDownloadException(l_msg);
      
    case ERROR_PROGRAM:
      l_msg = Res.getText("ERR_NATIVE_PROGRAM");
      LOG.log(Level.WARNING, l_msg);
      throw new FirmwareDownloadException(l_msg);
      
    case ERROR_COMMUNICATION_FAILED:
      l_msg = Res.getText("ERR_NATIVE_COMMUNICATION_FAILED");
      LOG.log(Level.WARNING, l_msg);
      throw new FirmwareDownloadException(l_msg);
      
    case ERROR_READ_DEVICETYPE:
      l_msg = Res.getText("ERR_NATIVE_READ_DEVICETYPE");
      LOG.log(Level.WARNING, l_msg);
      throw new FirmwareDownloadException(l_msg);
      
    case ERROR_UNKNOWN_PIC:
      l_msg = Res.getText("ERR_NATIVE_UNKNOWN_PIC");
      LOG.log(Level.WARNING, l_msg);
      throw new FirmwareDownloadException(l_msg);
      
    case ERROR_PIC_TYPE_WRONG:
      l_msg = Res.getText("ERR_NATIVE_PIC_TYPE_WRONG");
      LOG.log(Level.WARNING, l_msg);
      throw new FirmwareDownloadException(l_msg);
      
    case ERROR_CAUGHT_EXCEPTION:
      l_msg = Res.getText("ERR_JNI_CAUGHT_NATIVE_EXCEPTION");
      LOG.log(Level.WARNING, l_msg);
      throw new FirmwareDownloadException(l_msg);
      
    // ERROR_JNI_CALL_FAILED (256) has no case of its own, so it lands here along with any code not
    // listed.
    default:
      l_msg = Res.getText("ERR_UNKNOWN_RETURN_CODE_1");
      LOG.log(Level.WARNING, l_msg);
      throw new FirmwareDownloadException(l_msg);
    }
  }
  
  
  // --------------------------- bootloaderdll -------------------------------
  /**
   * Try to connect to the Pic.
   * First step before using PicProgram.
   * @param comNo            The COM port which is to be used.
   * @param baudRate         The BaudRate to be used.
   * @param iniFile          Name of the ini file for the Pic. Can be used with an entire path.
   * @param deviceName       The name of the device.
   * @return Returns OK if all was gone right.
   */
  protected native int PicConnect(int comNo, int baudRate, String iniFile, String deviceName);
  
  
  /**
   * Send program-codes as intel-hexformat to the device.
   * PicConnect must be run successfully before.
   * @param hexFile          Name of the hex file which contain the code for the Pic.
   * @return Returns OK if all was gone right.
   */
  protected native int PicProgram(String hexFile);
  
  
  /**
   * Terminates the connection to the device.
   * @return Returns OK if all was gone right.
   */
  protected native int PicDisconnect();
  // --------------------------- eof bootloaderdll ---------------------------
  
  
  // --------------------------- jni_div01_stagloader ------------------------
  /**
   * Calls the native PicConnect function.
   * @param comNo            The COM port which is to be used.
   * @param baudRate         The BaudRate to be used.
   * @param iniFile          Name of the ini file for the Pic. Can be used with an entire path.
   * @param deviceName       The name of the device.
   * @return OK on success.
   * @throws FirmwareDownloadException if the native call fails or returns an error code
   */
  public int picConnect(int comNo, int baudRate, String iniFile, String deviceName) throws FirmwareDownloadException {
    int rc = 0;
    
    try {
      rc = PicConnect(comNo, baudRate, iniFile, deviceName);
    } catch (Throwable t) {
      String l_msg = Res.getMessage("ERR_JNI_CALL_FAILED_1", t);
      LOG.log(Level.SEVERE, l_msg, t);
      throw new FirmwareDownloadException(l_msg);
    }
    
    // handleReturnCode throws for every non-zero code, so this method only ever returns OK_RESULT.
    handleReturnCode(rc);
    return rc;
  }
  
  
  /**
   * Calls the native PicProgram function.
   * @param hexFile          Complete path to the .hex file.
   * @return OK on success.
   * @throws FirmwareDownloadException if the native call fails or returns an error code
   */
  public int picProgram(String hexFile) throws FirmwareDownloadException {
    int rc = 0;
    
    try {
      // Valid only after a successful picConnect. The path must name an Intel hex file.
      rc = PicProgram(hexFile);
    } catch (Throwable t) {
      String l_msg = Res.getMessage("ERR_JNI_CALL_FAILED_1", t);
      LOG.log(Level.SEVERE, l_msg, t);
      throw new FirmwareDownloadException(l_msg);
    }
    
    handleReturnCode(rc);
    return rc;
  }
  
  
  /**
   * Calls the native PicDisconnect function.
   * @return OK on success.
   * @throws FirmwareDownloadException if the native call fails or returns an error code
   */
  public int picDisconnect() throws FirmwareDownloadException {
    int rc = 0;
    
    try {
      // Callers run this from a finally block, so an exception thrown here replaces any exception
      // from picProgram.
      rc = PicDisconnect();
    } catch (Throwable t) {
      String l_msg = Res.getMessage("ERR_JNI_CALL_FAILED_1", t);
      LOG.log(Level.SEVERE, l_msg, t);
      throw new FirmwareDownloadException(l_msg);
    }
    
    handleReturnCode(rc);
    return rc;
  }
  // ----------------------- eof jni_div01_stagloader ------------------------
  
  
  /**
   * Loads a dll with the given name, throws {@link UnsatisfiedLinkError}
   * in case of problems with the library.
   *
   * @param libName the name of the dll. The library filename is resolved by {@link Util#resolveLibName(String)}.
   */
  private static void loadLibrary(final String libName) {
    String l_libFileName = Util.resolveLibName(libName);
    try {
      LOG.log(Level.INFO, "Loading dll: {0}", l_libFileName); //$NON-NLS-1$
      // System.load needs an absolute path, so resolveLibName must return one. The error is logged
      // and rethrown unchanged so callers can still catch UnsatisfiedLinkError.
      System.load(l_libFileName);
      
    } catch (UnsatisfiedLinkError e) {
      LOG.log(Level.SEVERE, "Error loading dll: {0}", l_libFileName); //$NON-NLS-1$
      throw e;
    }
  }
  
}
