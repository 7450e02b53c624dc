package de.galrivio.svs.api.test.integration;

import de.galrivio.svs.api.AbstractDataListener;
import de.galrivio.svs.api.DataReceiverFactory;
import de.galrivio.svs.api.DeviceConfigurationFactory;
import de.galrivio.svs.api.DeviceFactory;
import de.galrivio.svs.api.IData;
import de.galrivio.svs.api.IDataReceiver;
import de.galrivio.svs.api.IDevice;
import de.galrivio.svs.api.IDeviceConfiguration;
import de.galrivio.svs.api.ag.IDepthMapData;
import de.galrivio.svs.api.preprocessing.IDataDynamicMode;
import de.galrivio.svs.api.preprocessing.IDataIPFilter;
import de.galrivio.svs.api.test.TestConstants;
import de.galrivio.svs.api.test.TestDataListener;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Test cases for the preprocessing handling.
 */
public class TestAPIPreprocessing {

	/**
	 * One connection is opened for the whole class; each test logs in and out on it.
	 */
	static IDevice ms_testDevice;
	
	/**
	 * Written both by MyTestListener and by testBlobTransfer; it holds whichever data arrived
	 * last.
	 */
	IData m_lastData;

	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
		ms_testDevice = DeviceFactory.obtainDevice(TestConstants.getIPAddress(), "test\\V3SCameraEt.cid.processed.xml");
		Assert.assertTrue(ms_testDevice.connect());
	}

	@AfterClass
	public static void tearDownAfterClass() throws Exception {
		ms_testDevice.disconnect();
	}
	
	/**
	 * Listener that checks that DepthMap frame numbers are consecutive; m_failed reflects only the
	 * most recent frame.
	 */
	private class MyTestListener extends AbstractDataListener {
		
		long m_lastFrameNumber = 0;
		boolean m_firstFrame = true;
		
		int m_dataCount = 0;
		
		boolean m_failed = false;
		
		
		
		@Override
		public void handleIncomingData(IData data) {
			
			IData l_copy = data.getCopy();
			
			m_dataCount++;
			
			// The copy, not the incoming object, is what gets stored.
			m_lastData = l_copy;
			if (l_copy.getAvailableChannels().contains("DepthMap")){
				IDepthMapData dmData = l_copy.getDepthMapData();
				long l_currentFrameNumber = dmData.getFrameNumber();
				System.out.println("Frame number: " + l_currentFrameNumber);
				System.out.println("Timestamp: " + dmData.getTimestamp());
				System.out.println("Data quality is " + dmData.getDataQuality());
				m_failed = dmData.getDataQuality().equalsIgnoreCase("ERROR");
				System.out.println("Device status is " + dmData.getStatus());
				if (m_firstFrame){
					m_firstFrame = false;
				} else {
					// From the second frame on, this replaces the quality result set above; after
					// frame 41, only frame 42 passes.
					m_failed = !(m_lastFrameNumber + 1 == l_currentFrameNumber);
				}
				m_lastFrameNumber = l_currentFrameNumber;
			}			
		}

		@Override
		public IData getData() {
			// Always returns null; received data is kept in the outer m_lastData instead.
			return null;
		}



		@Override
		public int getDataCount() {
			return m_dataCount;
		}

		@Override
		public void reset() {
			
		}
		
		public boolean hasFailed(){
			return m_failed;
		}
		
	};

	/**
	 * Checks that the preprocessing features are disabled by default.
	 */
	@Test
	public void testDefaultPreprocessing() {
		
		// Every test calls login with these same arguments before touching the configuration and
		// logs out at the end; a failed assertion skips the logout.
		ms_testDevice.login( 3, "client_09");
		
		IDeviceConfiguration myConfig = DeviceConfigurationFactory.obtainDeviceConfiguration(ms_testDevice);
		// Expects both features to be off, which holds only if other tests restored them; JUnit
		// does not guarantee that tests run in source order.
		final IDataIPFilter ipFilter = myConfig.getDataIsolatedPixelFilter();
		
		// the ip filter is disabled at the start
		Assert.assertFalse("Isolated pixel filter is enabled by default", ipFilter.isEnabled());
		
		final IDataDynamicMode dynMode = myConfig.getDataDynamicMode();
		// the dynamic mode is disabled at the start
		Assert.assertFalse("Dynamic mode is enabled by default", dynMode.isEnabled());
		
		ms_testDevice.logout();
		
		
	}
	
	
	/**
	 * Tests if the preprocessing features can be enabled.
	 */
	@Test
	public void testEnablingPreprocessing() {
		
		ms_testDevice.login( 3, "client_09");
		
		IDeviceConfiguration myConfig = DeviceConfigurationFactory.obtainDeviceConfiguration(ms_testDevice);
		
		final IDataIPFilter ipFilter = myConfig.getDataIsolatedPixelFilter();
		// enable the ip filter
		Assert.assertTrue("Could not enable IP filter", ipFilter.enable());
		// disable the ip filter again
		Assert.assertTrue("Could not disable IP filter", ipFilter.disable());
		final IDataDynamicMode dynMode = myConfig.getDataDynamicMode();
		// enable dynamic mode
		Assert.assertTrue("Could not enable dynamic mode", dynMode.enable());
		// disable the dynamic mode again
		Assert.assertTrue("Could not disable dynamic mode", dynMode.disable());
		
		ms_testDevice.logout();
	}
	
	
	
	/**
	 * Test of the settings of the IP Filter
	 * - get current filter distance, set to new value, reset to old
	 * - check the current applied filter distance
	 * 
	 * TODO: verify if settings are applied in the image
	 * 
	 */
	@Test
	public void testIPFilterSettings() throws Exception {
		ms_testDevice.login( 3, "client_09");
		final IDeviceConfiguration deviceConfig = DeviceConfigurationFactory.obtainDeviceConfiguration(ms_testDevice);
		
		int newDistanceThreshold = -1;
		// If the device already holds 30, the read-back check passes without showing that a write
		// happened.
		int targetDistanceThreshold = 30;
		
		final IDataIPFilter ipFilter = deviceConfig.getDataIsolatedPixelFilter();
		// enable the ip filter
		Assert.assertTrue("Could not enable IP filter", ipFilter.enable());
		
		// get the current distance threshold
		int currentDistanceThreshold = ipFilter.readDistanceThreshold();
		// set the new distance threshold
		Assert.assertTrue("Setting new threshold failed", ipFilter.setDistanceThreshold(targetDistanceThreshold));
		// apply the changed settings to the device
		Assert.assertTrue("Apply settings failed.", ipFilter.applySettings());
		
		// check if the value was correctly applied in the module
		newDistanceThreshold = ipFilter.readDistanceThreshold();
		Assert.assertEquals("Error setting target threshold value", targetDistanceThreshold, newDistanceThreshold);
		// The blob transfer is checked while the new threshold is active, before the old value is
		// restored.
		testBlobTransfer();
		// push the old threshold value back into the board
		Assert.assertTrue("Resetting old threshold failed", ipFilter.setDistanceThreshold(currentDistanceThreshold));
		Assert.assertTrue("Apply settings failed.", ipFilter.applySettings());
		// disable the ip filter again			
		Assert.assertTrue("Could not disable IP filter", ipFilter.disable());
		
		ms_testDevice.logout();
	}
	
	/**
	 * Tests the settings for the dynamic mode
	 * - set to new settings, review if they are applied, reset to old value
	 * 
	 * TODO: verify if settings are applied in the image
	 * @throws Exception
	 */
	@Test
	public void testDynamicMode() throws Exception {
		
		ms_testDevice.login( 3, "client_09");
		
		final IDeviceConfiguration deviceConfig = DeviceConfigurationFactory.obtainDeviceConfiguration(ms_testDevice);
		
		int newDistanceThreshold = -1;
		// Same pattern as the isolated pixel filter test, with a target of 40.
		int targetDistanceThreshold = 40;
		
		IDataDynamicMode dynMode = deviceConfig.getDataDynamicMode();
		
		// enable dynamic mode
		Assert.assertTrue("Could not enable dynamic mode", dynMode.enable());
		
		// get the current distance threshold
		int currentDistanceThreshold = dynMode.readDistanceThreshold();
		// set the new distance threshold
		Assert.assertTrue("Setting new threshold failed", dynMode.setDistanceThreshold(targetDistanceThreshold));
		// apply the changed settings to the device
		Assert.assertTrue("Apply settings failed.", dynMode.applySettings());
		
		// check if the value was correctly applied in the module
		newDistanceThreshold = dynMode.readDistanceThreshold();
		Assert.assertEquals("Error setting target threshold value", targetDistanceThreshold, newDistanceThreshold);
		testBlobTransfer();
		// push the old threshold value back into the board
		Assert.assertTrue("Resetting old threshold failed", dynMode.setDistanceThreshold(currentDistanceThreshold));
		Assert.assertTrue("Apply settings failed.", dynMode.applySettings());
		// disable the dynamic mode again			
		Assert.assertTrue("Could not disable IP filter", dynMode.disable());
		
		ms_testDevice.logout();
	}
	
	/**
	 * Little helper method which verifies the blob transfer.
	 */
	private void testBlobTransfer() throws Exception {
		final IDataReceiver dataReceiver = DataReceiverFactory.obtainDataReceiver(TestConstants.getIPAddress());

		// The check passes only if the latch reaches zero from 4 within the 5000 ms wait.
		final CountDownLatch latch = new CountDownLatch(4);
		final TestDataListener myTestListener = new TestDataListener(latch);
				
		dataReceiver.addListener(myTestListener);
		dataReceiver.startListening();
		
		// await returns false on timeout; listening is stopped in both cases before the result is
		// evaluated.
		final boolean await = latch.await(5000, TimeUnit.MILLISECONDS);
		dataReceiver.stopListening();
		
		if (await) {
			// The copied data also replaces m_lastData when it contains a DepthMap channel.
			final IData myData = myTestListener.getData().getCopy();
			if (myData != null) {
				System.out.println("Should be [DepthMap]:" + myData.getAvailableChannels());
				Assert.assertTrue(myData.getAvailableChannels().contains("DepthMap"));
				m_lastData = myData;
			} else {
				Assert.fail("Could not get a data copy.");
			}
		} else {
			Assert.fail("Did not receive any blob.");
		}
	}

}
