/*
 * Wraps a native IO-Link USB master driver through JNI static methods and runs a console demo
 * against the first USB box found. Callers get an int handle from create, pass it with a port
 * number to the per-port calls, and release it with destroy. Every native except getUSBDevices is
 * synchronized on the class, so calls from different threads run one at a time. main shows the
 * expected order: list devices, open one, read master and sensor state, ensure IO-Link mode, read
 * a parameter, poll process data and events, then close.
 */
package de.galrivio.iolink.tmg;

import de.galrivio.iolink.communication.silink.SiLinkUtil;
import de.galrivio.iolink.tmg.common.DeviceIdentification;
import de.galrivio.iolink.tmg.common.DllInfo;
import de.galrivio.iolink.tmg.v2.Command;
import de.galrivio.iolink.tmg.v2.Info;
import de.galrivio.iolink.tmg.v2.InfoEx;
import de.galrivio.iolink.tmg.v2.MasterInfo;
import de.galrivio.iolink.tmg.v2.Mode;
import de.galrivio.iolink.tmg.v2.ReadEventResult;
import de.galrivio.iolink.tmg.v2.ReadRequestResult;
import de.galrivio.iolink.tmg.v2.ReadResult;
import de.galrivio.iolink.tmg.v2.SensorStatusEx;
import de.galrivio.iolink.tmg.v2.TmgException;
import de.galrivio.iolink.tmg.v2.WriteRequestResult;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class IoLinkMaster2 
{
  private static final Logger LOG = Logger.getLogger(IoLinkMaster2.class.getName());
  
  private static final int PORT = 0;
  
  /**
   * Runs once when the class loads, before any native can be called. A data model of 64 selects
   * the _64 pair of libraries and any other value selects the 32-bit pair. The driver library
   * loads ahead of the JNI bridge library, and a load failure makes class initialization fail.
   */
  static
  {
    final String l_bitness = System.getProperty("sun.arch.data.model");
    if (l_bitness.equals("64"))
    {
      System.loadLibrary("IOLUSBIF20_64");
      System.loadLibrary("jni_tmgIoLinkUsb2_64");
    }
    else
    {
      System.loadLibrary("IOLUSBIF20");
      System.loadLibrary("jni_tmgIoLinkUsb2");
    }
  }
  
  /**
   * Returns the names of the USB devices the driver reports and logs each one at INFO. If
   * getUSBDevices throws, the error is logged and an empty array is returned, so a caller sees the
   * same result for a failure as for no devices.
   */
  public static String[] findTMGBoxes()
  {
    final List<String> l_result = new ArrayList<>();
    try
    {
      List<DeviceIdentification> l_usbDevices = getUSBDevices();
      for (DeviceIdentification di: l_usbDevices)
      {
        l_result.add(di.getName());
      }
    }
    catch(TmgException e)
    {
      LOG.log(Level.INFO, "Error getting USB devices", e);
    }
    for(String l_string: l_result)
    {
      LOG.log(Level.INFO, "Found SiLink2 box: " + l_string);
    }
    return l_result.toArray(new String[0]);
  }

  // ****************************************************************************************************
  // IO-Link USB Stack DLL
  // ****************************************************************************************************
  public static synchronized native int create(final String a_serialPort) throws TmgException ;
  /**
   * Releases a handle from create; main calls it in a finally block so the handle is freed even
   * when a later call throws.
   */
  public static synchronized native void destroy(int a_handle) throws TmgException;
  /**
   * Unlike the other natives here it is not synchronized, so it can run while another thread is
   * inside one of them.
   */
  public static native List<DeviceIdentification> getUSBDevices() throws TmgException ;

  public static synchronized native MasterInfo getMasterInfo(int a_handle) throws TmgException;
  public static synchronized native DllInfo getDllInfo();
  
  public static synchronized native void setIOLinkMode(int a_handle, int a_portNr) throws TmgException ;
  public static synchronized native Info getMode(int a_handle, int a_portNr) throws TmgException;
  public static synchronized native void setCommand(int a_handle, int a_portNr, Command a_command) throws TmgException;
  public static synchronized native SensorStatusEx getSensorStatus(int a_handle, int a_portNr) throws TmgException;
  public static synchronized native InfoEx getModeEx(int a_handle, int a_portNr, boolean a_withParameterPage) throws TmgException;
  /**
   * readOutputs and readInputs fill the caller's buffer, and the returned ReadResult gives how
   * many bytes are valid; main prints only that many.
   */
  public static synchronized native ReadResult readOutputs(int a_handle, int a_portNr, byte a_data[]) throws TmgException;
  public static synchronized native ReadResult readInputs(int a_handle, int a_portNr, byte a_data[]) throws TmgException;
  public static synchronized native void writeOutputs(int a_handle, int a_portNr, byte[] a_data, int a_dataLen) throws TmgException;
  public static synchronized native ReadResult transferProcessData(int a_handle, int a_portNr, byte[] a_txData, int a_txDataLen, byte a_rxData[]) throws TmgException;
  /**
   * main treats a byte count of zero or less as failure and then prints the result's error code
   * and additional code.
   */
  public static synchronized native ReadRequestResult readReq(int a_handle, int a_portNr, int a_index, int a_subIndex, byte[] a_data) throws TmgException;
  public static synchronized native WriteRequestResult writeReq(int a_handle, int a_portNr, int a_index, int a_subIndex, byte[] a_data, int a_dataLen) throws TmgException;

  /**
   * Takes only the handle, not a port; main calls it only after the sensor status reports events,
   * and still checks for null.
   */
  public static synchronized native ReadEventResult readEvent(int a_handle) throws TmgException;

  public static synchronized native long enableTransparentMode(int a_handle, int a_portNumber, int targetMode, boolean synchronisation, 
		  int functionId, int vendorId, int deviceId, int inputLen, int inputOffset, int outputLen, int lengthCheckLevel, int inspectionLevel, byte[] parameterPage, byte[] responseBuffer) throws TmgException;
  
  public static void main(String[] args) throws TmgException, InterruptedException
  {
    try 
    {
      System.out.println(new StringBuilder().append("GetDllInfo:\n").append(getDllInfo()).append("\n").toString());

      List<DeviceIdentification> l_devices = getUSBDevices();

      for (DeviceIdentification d: l_devices)
      {
        System.out.println(d);
      }

      // With no device there is nothing to open, so main returns before create and no destroy is
      // needed.
      if (l_devices.size() == 0)
      {
        return;
      }

      // The first listed device's name is the port string passed to create.
      final String l_portName = l_devices.get(0).getName();
      System.out.println("PortName: " + l_portName);

      // create stays outside the inner try, so destroy runs only for a handle that was actually
      // obtained.
      int l_handle = create(l_portName);

      try
      {
        System.out.println("Opened "+ l_portName + " (Handle=" + l_handle +").");
        System.out.println();

        System.out.println("GetMasterInfo:");
        System.out.println(getMasterInfo(l_handle));
        System.out.println();
        
        System.out.println("GetSensorStatus:");
        System.out.println(getSensorStatus(l_handle, PORT));
        System.out.println();
        
        // Als erstes wird die Verbindung aufgebaut und danach die Prozessdaten gelesen. Das Ergebnis wird ausgegeben.
        if (getMode(l_handle, PORT).getActualMode() != Mode.SM_MODE_IOLINK_PREOP)
        {
          System.out.println("Setting IO-Link mode.");
          // Switches whenever the actual mode is anything other than IO-Link preoperate, including
          // other IO-Link modes such as operate.
          setIOLinkMode(l_handle, PORT);
        }

        System.out.println("Mode:");
        // Queried again so the printed mode shows the state after any switch.
        System.out.println(getMode(l_handle, PORT));
        System.out.println();
        
        System.out.println("ModeEx(true):");
        System.out.println(getModeEx(l_handle, PORT, true));
        System.out.println();

        System.out.println("ModeEx(false):");
        System.out.println(getModeEx(l_handle, PORT, false));
        System.out.println();
        
        // One 256-byte buffer serves the parameter read and every process-data read; each result's
        // byte count says how much of it is current.
        byte l_buffer[] = new byte[256];
        
        // Es wird der Produktname ausgelesen
        ReadRequestResult l_result = readReq(l_handle, PORT, 0x12, 0x00, l_buffer);
        if (l_result.getBytesRead() > 0)
        {
          System.out.print("ProductName: ");
          // Decodes the bytes with the platform default charset.
          System.out.println(new String(l_buffer, 0, l_result.getBytesRead()));
        }
        else
        {
          System.out.println(MessageFormat.format("Error: {0} {1}", l_result.getErrorCode(), l_result.getAdditionalCode()));
        }
        
        // Polls 100,000 times with no pause, reading at most one event per pass.
        for (int i = 0; i < 100_000; i++)
        {
          ReadResult l_readInputs = readInputs(l_handle, PORT, l_buffer);
          if (l_readInputs.getBytesRead() > 0)
          {
            System.out.println("ProcessData: " + SiLinkUtil.byteArrayToHexString(l_buffer, 0, l_readInputs.getBytesRead()));
          }
          
          // Prüfen, ob Event vorliegt
          if (l_readInputs.getSensorStatus().hasEvents())
          {
            ReadEventResult l_readEvent = readEvent(l_handle);

            if (l_readEvent != null)
            {
              System.out.println("Event: " + l_readEvent);
            }
          }
        }
      }
      finally
      {
        // If destroy throws, its exception replaces any earlier one from the try block and reaches
        // the outer catch.
        destroy(l_handle);
      }
    }
    catch (TmgException e) 
    {

      // Catches every TmgException from listing, opening, the port calls or destroy, and prints
      // its error code and message instead of rethrowing.
      System.out.println("Error: " + e.getErrorCode() + " " + e.getMessage());
    }
  }

}
