/*
 * Launches the emulator executable as a child process and prepares it for the suites that extend
 * this class. startEmulator points the shared test IP at the local host and starts the process
 * with the chosen variant, copying its output to standard out on a separate thread. It then
 * connects through the device API, sets the file frontend's playback file, rewinds it, restarts
 * image acquisition and disconnects. The process handle is kept in a static field so that
 * stopEmulator can destroy it after the suite.
 */
package de.galrivio.svs.api.test.integration;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.IDAMethod;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.svs.api.DeviceFactory;
import de.galrivio.svs.api.IDevice;
import de.galrivio.svs.api.internal.Device;
import de.galrivio.svs.api.test.TestConstants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.logging.Logger;

import org.junit.AfterClass;
import org.junit.Assert;

/**
 * Wrapper suite of integration tests for a Robotic emulator.
 */

public class EmulatorIntegrationTestsBase {
  private final static Logger LOGGER = Logger.getLogger(EmulatorIntegrationTestsBase.class.getName());

  /**
   * Set by startEmulator and read by stopEmulator; it stays unset if starting the process throws
   * an IOException.
   */
  private static Process ms_process;

  /**
   * The working directory is captured at start, and both the executable path and the playback file
   * path are built from it.
   */
  private static String ms_userDir;

  /** Starts the emulator with the given variant. */
  public static void startEmulator(final String variantID) {
    TestConstants.setIPAddress("127.0.0.1");
    ms_userDir = System.getProperty("user.dir");
    Runnable myRunnable = new Runnable() {
      // Reads the child's output line by line and prints each line prefixed with its type label,
      // so the process never blocks on a full output pipe. The loop ends when the stream closes.
      class StreamGobbler extends Thread {
        InputStream m_is;
        String m_type;

        StreamGobbler(InputStream is, String type) {
            m_is = is;
            m_type = type;
        }

        @Override
        public void run() {
            try {
                InputStreamReader isr = new InputStreamReader(m_is);
                BufferedReader br = new BufferedReader(isr);
                String line = null;
                while ((line = br.readLine()) != null)
                    System.out.println(m_type + "> " + line);
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
      }

      @Override
      public void run() {
        String target = null;
				try
				{
          // EMULATOR_DEBUG starts with a backslash, so a working directory of C:\work gives
          // C:\work\test\DEV.App.Main.Debug.exe.
          target = ms_userDir + TestConstants.EMULATOR_DEBUG;
					System.out.println("Starting emulator: " + target + " -s" + " --variantid=" + variantID);
					// Arguments are passed separately: for variant ag the command is the
					// executable, then -s, then --variantid=ag.
					ProcessBuilder processBuilder = new ProcessBuilder(target, "-s", "--variantid="+variantID);
					ms_process = processBuilder.start();
					StreamGobbler outputGobbler = new StreamGobbler(ms_process.getInputStream(), "OUTPUT");
					// kick them off
					outputGobbler.start();

				} catch (IOException e) {
          LOGGER.severe("Could not find emulator executable.");
					e.printStackTrace();
				}
      }
    };

    // run() is called directly rather than through a Thread, so the process is launched on the
    // calling thread before the sleep; only the output reader runs in the background.
    myRunnable.run();

    try {
		// A fixed eight-second wait gives the emulator time to come up before connecting. There is
		// no readiness check, so a slower start makes the connection steps below fail.
		Thread.sleep(8000);
	} catch (InterruptedException ex) {
	/* Restore the interrupted status */
        Thread.currentThread().interrupt();
	}
    
    // Start the test after 8 secs.
    try {
      LOGGER.info("Obtaining device...");
      IDevice testDevice = DeviceFactory.obtainDevice(TestConstants.getIPAddress(), TestConstants.FILENAME_SDD);
      LOGGER.info("done.");

      LOGGER.info("Connecting with device...");
      if (testDevice.connect()) {
        LOGGER.info("done.");
        // Acquisition is stopped before the frontend variables are changed and is restarted only
        // after the rewind.
        if (testDevice.isImageAcquisitionStarted() == true) {
          LOGGER.info("Stopping image acquisition...");
          testDevice.stopImageAcquisition();
          LOGGER.info("done.");
          Assert.assertFalse("Expected that the device has now stopped image acquisition.",
              testDevice.isImageAcquisitionStarted());
        }
        LOGGER.info("Check if selected frontend equals FILE.");
        // The rest of the setup assumes the file playback frontend, so this assertion aborts the
        // setup when the target is not an emulator.
        IDANode selectedFrontendNode = ((Device) testDevice).getVariable("selectedFrontend").read();
        String selectedFrontendChoiceLabel = selectedFrontendNode.getChoice().getLabel();
        Assert.assertTrue("Selected frontend is not FILE, this test has to be used with an emulator",
            selectedFrontendChoiceLabel.equalsIgnoreCase("FILE"));
        LOGGER.info("Write new file path into variable.");
        IDAVariable b32fileVar = ((Device) testDevice).getVariable("PlayFilePath");
        String filename = "test.b32";
        String filepath = "file:///" + ms_userDir + "/test/";
				IDANode b32testFileNode = b32fileVar.read();
				b32testFileNode.getChild("Name").setString(filename);
				b32testFileNode.getChild("Path").setString(filepath);
				b32fileVar.write(b32testFileNode);
				// Reading the variable back confirms the device stored both values; the comparison
				// ignores case.
				b32testFileNode = b32fileVar.read();
				Assert.assertTrue(b32testFileNode.getChild("Name").getString().equalsIgnoreCase(filename));
				Assert.assertTrue(b32testFileNode.getChild("Path").getString().equalsIgnoreCase(filepath));
        LOGGER.info("Reload the file (Rewind).");
        IDAMethod reloadFileMethodNode = ((Device) testDevice).getMethod("Rewind");
				IDANode l_methodResult = null;
				IDANode args = reloadFileMethodNode.createArgs();
			  l_methodResult = reloadFileMethodNode.invoke(args);
				// A null result from invoke is treated as a failed rewind.
				if (l_methodResult == null) {
					Assert.fail("Method Rewind did not return a valid value. Returning false.");
				}
        LOGGER.info("Restart image acquisition.");
        testDevice.startImageAcquisition();
        Assert.assertTrue("Expected that the device has now started image acquisition.",
            testDevice.isImageAcquisitionStarted());
        LOGGER.info("Disconnecting...");
        // The setup connection is closed here; only the process handle survives for stopEmulator.
        testDevice.disconnect();
        LOGGER.info("done.");
      } else {
        LOGGER.info("failed.");
        Assert.fail("Could not connect.");
      }
    } catch (DAInvalidTypeException e) {
      // Any device-access exception fails the setup through an assertion, which stops the
      // extending suite before its tests run.
      e.printStackTrace();
      Assert.fail("DAInvalidTypeException");
    } catch (DAException e) {
      e.printStackTrace();
      Assert.fail("DAException");
    }
    LOGGER.info("END OF METHOD: startEmulator()");
  }

  /** Stops the robot emulator. */
  @AfterClass
  public static void stopEmulator() {
    LOGGER.info("Stopping emulator.");
    ms_process.destroy();
    LOGGER.info("Emulator stopped.");
  }
}
