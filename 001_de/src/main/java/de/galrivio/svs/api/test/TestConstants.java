package de.galrivio.svs.api.test;

/** All constants used by unit and integration tests. */
public class TestConstants {
  /** Valid IP address of an emulator. */
  public final static String IP_ADDRESS_EMULATOR = "127.0.0.1";
  /** Valid IP address of a device. */
  public final static String IP_ADDRESS_DEVICE = "192.168.1.10";
  /** Path and name of a valid SDD file. * */
  public final static String FILENAME_SDD = "test\\V3SCamera.sdd";
  /** Path and name of a SDD file with false tau version. * */
  public final static String FILENAME_OLD_SDD = "test\\V3SCameraWrong.sdd";
  /** Path and name of a not-supported device SDD. * */
  public final static String FILENAME_WRONG_SDD = "test\\helloworlddevice.sdd";
  /** Path and name of the robot emulator executable. */
  public final static String EMULATOR = "\\test\\Dev.App.Main.Release.exe";
  /** Path and name of the robot emulator EXE. */
  public final static String EMULATOR_DEBUG = "\\test\\DEV.App.Main.Debug.exe";
  /** Path and name of a valid XML file. */
  public final static String FILENAME_XML = "test\\V3SCameraEt.cid.processed.xml";
  /** Path and name of a valid CXConfig V2 XML file. */
  public final static String FILENAME_CXV2_XML = "test\\CX_V2\\V3SCamera_sUdd.xml";
  /** Path and name of a valid AgConfig V2 XML file. */
  public final static String FILENAME_AGV2_XML = "test\\AG_V2\\V3SCamera_sUdd.xml";
  /** Port to be used when the default port must be set. */
  public final static int PORT = 2112;
  /** A simple test string. */
  public final static String TEST_STRING1 = "testString1";
  /** A simple test string. */
  public final static String TEST_STRING2 = "testString2";
  /** A simple test value. */
  public final static int TEST_INT = 1;
  /** A wrong configuration file name. */
  public final static String WRONG_CONFIG_FILE = "wrongfilename";
  /** A log configuration file name. */
  public final static String LOGGING_CONFIG_FILE = "\\test\\logging.properties";
  /** A png file to set as test pattern. */
  public final static String TEST_PATTERN_DISTANCE_FILE = "test\\distance.png";
  /** A png file to set as test pattern. */
  public final static String TEST_PATTERN_INTENSITY_FILE = "test\\intensity.png";
  /** A png file to set as test pattern. */
  public final static String TEST_PATTERN_CONFIDENCE_FILE = "test\\confidence.png";
  /** A xml file with production block. */
  public final static String PRODUCTION_BLOCKS_FILE = "test\\production.xml";
  /** Epsilon of the comparison of floats in JUnit. */
  public static final float EPSILON = 0.01f;
  /** Valid IP address of a device. */
  public final static String IP_ADDRESS_DEVICE_12 = "192.168.1.12";
  /** Valid IP address of a device. */
  public final static String IP_ADDRESS_DEVICE_11 = "192.168.1.11";


  /** The ip address to be used for unit and integration testing. */
  private static String ms_ipAddress;

  /** Set the IP address to use.
   * @param ipAddress the IP address.
   */
  public static void setIPAddress(String ipAddress) {
  		// Shared static state. Suites set it in a @BeforeClass method: the emulator suites use the
  		// loopback address, and the device suite uses IP_ADDRESS_DEVICE. Tests then read it back
  		// through getIPAddress. Being static, the value stays for the whole JVM until another
  		// suite overwrites it, so the last call wins.
  		ms_ipAddress = ipAddress;
  }

  /** Get the IP address to use.
   * @return the IP address.
   */
  public static String getIPAddress() {
	  // Returns null until setIPAddress has been called, so a test run outside one of the suites
	  // gets no address.
	  return ms_ipAddress;
  }
}
