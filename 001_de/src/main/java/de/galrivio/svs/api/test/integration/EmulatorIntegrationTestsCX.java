/*
 * Runs the listed test classes as one JUnit suite against an emulator started in the cx variant,
 * using the startup and shutdown inherited from the base class. The emulator process lives from
 * before the first listed class until after the last.
 */
package de.galrivio.svs.api.test.integration;

import de.galrivio.svs.api.test.unit.TestAPIJavaSample;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.rules.Timeout;
import org.junit.runner.RunWith;
import org.junit.runners.Suite;

/** Wrapper suite of integration tests for a Production emulator. */
@RunWith(Suite.class)
@Suite.SuiteClasses({ TestAPIDevice.class, TestAPIDeviceConfiguration.class, TestAPIDeviceConfigurationFactory.class,
    TestAPIDeviceFactory.class, TestAPIJavaSample.class, TestAPIBlobConnectionEmulator.class, TestAPIDeviceVariants.class,
    TestAPIMatlabSample.class, TestAPIPreprocessing.class })
public class EmulatorIntegrationTestsCX extends EmulatorIntegrationTestsBase {

    /** Set a global timeout of 30 sec. */
    @Rule
    public Timeout globalTimeout = new Timeout(30000);

    @BeforeClass
    public static void start() {
      // Sends --variantid=cx on the emulator command line.
      startEmulator("cx");
    }

    @AfterClass
    public static void stop() {
      stopEmulator();
    }
}
