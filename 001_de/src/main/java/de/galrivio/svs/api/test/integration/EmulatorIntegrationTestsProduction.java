/*
 * Prepares a cx-variant emulator for the production tests and runs them as a one-class suite.
 * startEmulator launches the debug emulator executable, copies its output to standard out, waits
 * eight seconds, connects, and stops image acquisition if it is running. Inside a login session it
 * then switches the selected frontend to TOF, loads production blocks from a file and
 * reinitialises the device through device methods. After that it logs out, restarts acquisition
 * and disconnects. The static process handle is kept for stopEmulator, which destroys the process
 * after the suite. This class does not extend the shared base and repeats the launch code itself.
 */
package de.galrivio.svs.api.test.integration;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.IDAChoice;
import de.galrivio.sopas.device.api.IDAEnum;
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
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.rules.Timeout;
import org.junit.runner.RunWith;
import org.junit.runners.Suite;

/** Wrapper suite of integration tests for a Production emulator. */
@RunWith(Suite.class)
@Suite.SuiteClasses({ TestAPIProduction.class })
public class EmulatorIntegrationTestsProduction {

    private final static Logger LOGGER = Logger.getLogger(EmulatorIntegrationTestsProduction.class.getName());

    // Set when processBuilder.start succeeds and destroyed in stopEmulator; it stays unset if the
    // launch threw.
    private static Process ms_process;

    private static String ms_userDir;

    @Rule
    public Timeout globalTimeout = new Timeout(30000);

    /** Starts the emulator with the cx variant. */
    @BeforeClass
    public static void startEmulator() {
        LOGGER.info("BEGIN OF METHOD: startEmulator()");
        TestConstants.setIPAddress("127.0.0.1");
        ms_userDir = System.getProperty("user.dir");
        Runnable myRunnable = new Runnable() {
            // Drains the child's standard output on its own thread and prints each line with the
            // OUTPUT prefix, so the emulator does not stall on a full pipe. It stops at end of
            // stream or on an IOException.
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

                try {
                    
                    // The path is the working directory plus a relative constant that starts with
                    // a backslash, so the executable must sit in the test folder under the working
                    // directory.
                    target = ms_userDir + TestConstants.EMULATOR_DEBUG;
                    System.out.println("Starting emulator: " + target + " -s" + " --variantid=cx");
                    ProcessBuilder processBuilder = new ProcessBuilder(target, "-s", "--variantid=cx");

                    
                        ms_process = processBuilder.start();
                        StreamGobbler outputGobbler = new StreamGobbler(
                                ms_process.getInputStream(), "OUTPUT");
                        // kick them off
                        outputGobbler.start();
                

                } catch (IOException e) {
                  LOGGER.severe("Emulator could not be started, Reason: " + e.getLocalizedMessage());
                    e.printStackTrace();
                }
            }
        };

        // Called directly, so the launch runs synchronously on this thread and only the output
        // reader runs in the background.
        myRunnable.run();
        
        try {
            // A fixed eight-second delay comes before connecting; if the emulator needs longer,
            // the connection steps below fail.
            Thread.sleep(8000);
        } catch (InterruptedException ex) {
        /* Restore the interrupted status */
            Thread.currentThread().interrupt();
        }
        
        // Start the test after 8 secs.
        LOGGER.info("Obtaining device...");
        // Uses the local address set above and the test SDD file.
        IDevice testDevice = DeviceFactory.obtainDevice(TestConstants.getIPAddress(), TestConstants.FILENAME_SDD);
        LOGGER.info("done.");

        LOGGER.info("Connecting with device...");
        if (testDevice.connect()) {
            LOGGER.info("done.");
            if (testDevice.isImageAcquisitionStarted() == true) {
                LOGGER.info("Stopping image acquisition...");
                testDevice.stopImageAcquisition();
                LOGGER.info("done.");
                try {
                    // A one-second pause lets the stop take effect before the assertion reads the
                    // acquisition state again.
                    Thread.sleep(1000);
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                }
                Assert.assertFalse("Expected that the device has now stopped image acquisition.",
                        testDevice.isImageAcquisitionStarted());
            }

            Device myDevice = (Device) testDevice;
            // The variable write and both method calls below happen inside this login session,
            // which logout closes after the try block.
            myDevice.login(7,"<password>");
            try{
                // select TOF frontend
                IDAVariable l_var = myDevice.getVariable("selectedFrontend");
                IDANode l_enumNode = l_var.read();
                // The node's choice attributes give the enum of all allowed choices, which is then
                // searched by label.
                IDAEnum l_enum = l_enumNode.getChoiceAttributes().getEnum();
                IDAChoice[] l_allChoices = l_enum.getChoices();
                IDAChoice l_newChoice = null;
                // The loop continues after a match, so if several labels equal TOF ignoring case,
                // the last one is chosen.
                for(int i = 0; i < l_allChoices.length; i++)
                {
                    if(l_allChoices[i].getLabel().equalsIgnoreCase("TOF"))
                    {
                        l_newChoice = l_allChoices[i];
                    }
                }
                
                // Changing the node alone does not apply the choice; it takes effect only once the
                // node is written back to the variable.
                l_enumNode.setChoice(l_newChoice);
                l_var.write(l_enumNode);
                
                //load production blocks
                IDAMethod l_mth = myDevice.getMethod("BlocksLoad");
                IDANode l_methodResult = null;
                IDANode l_node = l_mth.createArgs();
                // The argument node is filled by child name, here with the relative path
                // test\production.xml.
                l_node.getChild("blocksFile").setString(TestConstants.PRODUCTION_BLOCKS_FILE);
    			l_methodResult = l_mth.invoke(l_node);
    			if (l_methodResult == null) {
    				Assert.fail("Method BlocksLoad did not return a valid value. Returning false.");
    			}
    			
    			//reinit device
    			l_methodResult = null;
    			// Reinitialisation comes after the blocks are loaded, and its args node is created
    			// fresh from its own method.
    			l_mth = myDevice.getMethod("DeviceReInit");
    			l_node = l_mth.createArgs();
    			l_methodResult = l_mth.invoke(l_node);
    			if (l_methodResult == null) {
    				Assert.fail("Method DeviceReInit did not return a valid value. Returning false.");
    			}
                
                
            }        
            catch(DAException e)
            {
                // Any device-access error from the frontend switch, block load or reinit ends up
                // here and fails the setup.
                e.printStackTrace();
                Assert.fail("Exception while selecting TOF frontend.");
            }
            
            // Reached only when all three steps succeed, since both the null-result checks and the
            // catch throw assertion errors.
            myDevice.logout();
            
            LOGGER.info("Restart image acquisition.");
            // Acquisition is restarted after the reinit, and the assertion checks that it took
            // effect.
            testDevice.startImageAcquisition();
            Assert.assertTrue("Expected that the device has now started image acquisition.",
                    testDevice.isImageAcquisitionStarted());
                LOGGER.info("Disconnecting...");
                testDevice.disconnect();
                LOGGER.info("done.");
            } else {
                LOGGER.info("failed.");
                Assert.fail("Could not connect.");
        }
        LOGGER.info("END OF METHOD: startEmulator()");
    }

    /** Stops the robot emulator. */
    @AfterClass
    public static void stopEmulator() {
        // print rather than println keeps done on the same output line.
        System.out.print("Stopping emulator...");
        ms_process.destroy();
        System.out.println("done.");
    }
}
