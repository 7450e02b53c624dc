/*
 * Runs the listed test classes as one JUnit suite against an emulator started in the ag variant,
 * using the start and stop logic inherited from the base class. The emulator is launched once
 * before the first listed class and destroyed after the last, so all classes share one emulator
 * process.
 */
package de.galrivio.svs.api.test.integration;

import de.galrivio.svs.api.test.unit.TestAPIJavaSample;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.rules.Timeout;
import org.junit.runner.RunWith;
import org.junit.runners.Suite;

/** Wrapper suite of integration tests for a Robotic emulator. */
@RunWith(Suite.class)
@Suite.SuiteClasses({ 
    TestAPIDevice.class,
    TestAPIDeviceConfiguration.class,
    TestAPIDataFilter.class,
    TestAPIDeviceConfigurationFactory.class,
    TestAPIBlobConfiguration.class,
    TestAPIDeviceFactory.class,
    TestAPIJavaSample.class,
    TestAPIBlobConnectionEmulator.class,
    TestAPIDeviceVariants.class,
    TestAPIMatlabSample.class,
    TestAPIDataReduction.class,
    TestAPIPreprocessing.class
})
public class EmulatorIntegrationTestsAG extends EmulatorIntegrationTestsBase {
  /** Set a global timeout of 30 sec. */
  @Rule
  public Timeout globalTimeout = new Timeout(30000);

  @BeforeClass
  public static void start() {
      // The variant string reaches the emulator command line as --variantid=ag.
      startEmulator("ag");
  }

  @AfterClass
  public static void stop() {
      stopEmulator();
  }
}
