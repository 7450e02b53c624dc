/*
 * Checks the millisecond conversion of IntegrationTime constants within an absolute tolerance of
 * 0.01 ms.
 */
package de.galrivio.svs.api.test.unit;

import de.galrivio.svs.api.IDevice;
import de.galrivio.svs.api.IDeviceConfiguration;

import org.junit.Assert;
import org.junit.Test;

/**
 * Unit tests for {@link IDeviceConfiguration} class.
 */
public class TestAPIDeviceConfiguration {

	static IDevice ms_testDevice;

	@Test
	public void testIntegrationTime() {
		IDeviceConfiguration.IntegrationTime targetIntTime = IDeviceConfiguration.IntegrationTime.MS_2000;
		float targetIntTimeInMS = 2;
		// The expected values show that the digits in a constant's name count microseconds:
		// MS_2000 gives 2 ms and MS_0500 gives 0.5 ms.
		Assert.assertTrue("Conversion in Milliseconds is not correct.", 
				Math.abs(targetIntTimeInMS - targetIntTime.asFloatInMilliseconds()) < 0.01f);
		targetIntTime = IDeviceConfiguration.IntegrationTime.MS_0500;
		targetIntTimeInMS = 0.5f;
		Assert.assertTrue("Conversion in Milliseconds is not correct.", 
				Math.abs(targetIntTimeInMS - targetIntTime.asFloatInMilliseconds()) < 0.01f);
	}

}
