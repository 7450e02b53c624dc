package de.galrivio.svs.api.test.integration;

import de.galrivio.svs.api.AbstractDataListener;
import de.galrivio.svs.api.DataReceiverFactory;
import de.galrivio.svs.api.DeviceConfigurationFactory;
import de.galrivio.svs.api.DeviceFactory;
import de.galrivio.svs.api.IData;
import de.galrivio.svs.api.IDataReceiver;
import de.galrivio.svs.api.IDevice;
import de.galrivio.svs.api.IDeviceConfiguration;
import de.galrivio.svs.api.ag.IDataROIFilter;
import de.galrivio.svs.api.ag.IDataThresholdFilter;
import de.galrivio.svs.api.ag.IDepthMapData;
import de.galrivio.svs.api.internal.Device;
import de.galrivio.svs.api.test.TestConstants;
import de.galrivio.svs.api.test.TestDataListener;
import de.galrivio.svs.api.test.TestDataProcessor;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Integration tests for the device-side data filters. Each test logs in at level 3, changes filter
 * settings and restores them before logout, because all tests share one connected device.
 */
public class TestAPIDataFilter {

	static IDevice ms_testDevice;
	/**
	 * Holds the last blob received by testBlobTransfer. JUnit creates a new instance for each test
	 * method, so this never carries data from one test to another.
	 */
	IData m_lastData;

	/**
	 * @throws java.lang.Exception
	 */
	@BeforeClass
	static public void setUpBeforeClass() throws Exception {
		// Obtain device for further operations.
		ms_testDevice = DeviceFactory.obtainDevice(TestConstants.getIPAddress(),
				"test\\V3SCameraEt.cid.processed.xml");
		Assert.assertTrue(ms_testDevice.connect());
	}

	/**
	 * @throws java.lang.Exception
	 */
	@AfterClass
	static public void tearDownAfterClass() throws Exception {
		ms_testDevice.disconnect();
	}

	/**
	 * Records every copied blob in m_lastData. For depth-map frames it sets m_failed when data
	 * quality is ERROR or frame numbers are not consecutive.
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
			m_lastData = l_copy;
			if (l_copy.getAvailableChannels().contains("DepthMap")) {
				IDepthMapData dmData = l_copy.getDepthMapData();
				long l_currentFrameNumber = dmData.getFrameNumber();
				System.out.println("Frame number: " + l_currentFrameNumber);
				System.out.println("Timestamp: " + dmData.getTimestamp());
				System.out.println("Data quality is " + dmData.getDataQuality());
				// m_failed is reassigned rather than accumulated, so it reflects only the most
				// recent depth-map frame.
				m_failed = dmData.getDataQuality().equalsIgnoreCase("ERROR");

				// Check for device status
				System.out.println("Device status is " + dmData.getStatus());

				// The first frame has no predecessor, so only later frames are checked for a gap.
				// For example, 41 then 43 sets m_failed, and 41 then 42 clears it. For frames
				// after the first, this result replaces the data-quality result.
				if (m_firstFrame) {
					m_firstFrame = false;
				} else
					m_failed = ((m_lastFrameNumber + 1) != l_currentFrameNumber);
				m_lastFrameNumber = l_currentFrameNumber;
			}
		}

		@Override
		public IData getData() {
			// Always returns null; received data is exposed through m_lastData instead.
			return null;
		}

		@Override
		public int getDataCount() {
			return m_dataCount;
		}

		/**
		 * Does nothing, so the count and the frame tracking persist across calls.
		 */
		@Override
		public void reset() {
		}

		public boolean hasFailed() {
			return m_failed;
		}

	}

	/**
	 * Tests if data filters are correctly disabled by default.
	 */
	@Test
	public void testDefaultDataFilter() {
		// Login as needed
		ms_testDevice.login(3, "client_09");

		// Obtain data filters of device
		IDeviceConfiguration myConfig = DeviceConfigurationFactory
				.obtainDeviceConfiguration(ms_testDevice);
		// Check if ROI filter is enabled by default
		IDataROIFilter roiFilter = myConfig.getDataROIFilter();
		// Expects every filter to start disabled. A test that leaves a filter enabled on the
		// shared device makes these assertions fail.
		Assert.assertFalse("ROI filter is enabled by default", roiFilter.isEnabled());

		IDataThresholdFilter<Integer> distanceFilter = myConfig
				.getDataThresholdFilter(IDataThresholdFilter.DataThresholdFilterType.DISTANCE);
		// Check if distance based filter is enabled by default
		Assert.assertFalse("Distance based filter is enabled by default",
				distanceFilter.isEnabled());

		// Check if confidence based filter is enabled by default
		IDataThresholdFilter<Integer> confidenceFilter = myConfig
				.getDataThresholdFilter(IDataThresholdFilter.DataThresholdFilterType.CONFIDENCE);
		Assert.assertFalse("Distance based filter is enabled by default",
				confidenceFilter.isEnabled());

		// Check if intensity based filter is enabled by default
		IDataThresholdFilter<Integer> intensityFilter = myConfig
				.getDataThresholdFilter(IDataThresholdFilter.DataThresholdFilterType.INTENSITY);
		Assert.assertFalse("Distance based filter is enabled by default",
				intensityFilter.isEnabled());

		// Close user session on device
		ms_testDevice.logout();

	}

	/**
	 * Tests if data filters can be disabled after being enabled.
	 */
	@Test
	public void testEnablingDataFilter() {
		// Login as needed
		ms_testDevice.login(3, "client_09");

		// Obtain data filters of device
		IDeviceConfiguration myConfig = DeviceConfigurationFactory
				.obtainDeviceConfiguration(ms_testDevice);
		// Check if ROI filter can be enabled and disabled
		IDataROIFilter roiFilter = myConfig.getDataROIFilter();
		// enable() and disable() return true on success. Calling them in this order leaves each
		// filter disabled.
		Assert.assertTrue("Could not enable ROI filter", roiFilter.enable());
		Assert.assertTrue("Could not disable ROI filter", roiFilter.disable());

		// Check if distance based filter can be enabled and disabled
		IDataThresholdFilter<Integer> distanceFilter = myConfig
				.getDataThresholdFilter(IDataThresholdFilter.DataThresholdFilterType.DISTANCE);
		Assert.assertTrue("Could not enable distance based filter", distanceFilter.enable());
		Assert.assertTrue("Could not disable distance based filter", distanceFilter.disable());

		// Check if confidence based filter can be enabled and disabled
		IDataThresholdFilter<Integer> confidenceFilter = myConfig
				.getDataThresholdFilter(IDataThresholdFilter.DataThresholdFilterType.CONFIDENCE);
		Assert.assertTrue("Could not enable confidence based filter", confidenceFilter.enable());
		Assert.assertTrue("Could not disable confidence based filter", confidenceFilter.disable());

		// Check if intensity based filter can be enabled and disabled
		IDataThresholdFilter<Integer> intensityFilter = myConfig
				.getDataThresholdFilter(IDataThresholdFilter.DataThresholdFilterType.INTENSITY);
		Assert.assertTrue("Could not enable intensity based filter", intensityFilter.enable());
		Assert.assertTrue("Could not disable intensity based filter", intensityFilter.disable());

		// Close user session on device
		ms_testDevice.logout();

	}

	/**
	 * Tests if data ROI filter is correctly functioning.
	 */
	@Test
	public void testROIFilterSettings() throws Exception {
		// Do not run test for non-AG camera
		if (!((Device) ms_testDevice).readDeviceName().contains("AG"))
			return;
		// Login as needed
		ms_testDevice.login(3, "client_09");

		// Obtain data filters of device
		IDeviceConfiguration deviceConfig = DeviceConfigurationFactory
				.obtainDeviceConfiguration(ms_testDevice);

		// Old values
		int currentTop;
		int currentBottom;
		int currentLeft;
		int currentRight;
		// Setting new values
		int targetTop = 30;
		// The ROI is rows and columns 30 to 130. The pixel checks index one beyond each edge, so
		// the targets must stay at least 1 and at most the map size minus 2.
		int targetBottom = 130;
		int targetLeft = 30;
		int targetRight = 130;
		// Reading settings back from the device
		int newTop = 30;
		int newBottom = 130;
		int newLeft = 30;
		int newRight = 130;

		// Check if ROI filter correctly applies changed settings
		IDataROIFilter roiFilter = deviceConfig.getDataROIFilter();
		// Turn on ROI filter
		Assert.assertTrue("Could not enable ROI filter", roiFilter.enable());

		// Get the current ROI values.
		currentTop = roiFilter.getTopRow();
		currentBottom = roiFilter.getBottomRow();
		currentLeft = roiFilter.getLeftColumn();
		currentRight = roiFilter.getRightColumn();

		Assert.assertTrue("Setting new top failed", roiFilter.setTopRow(targetTop));
		Assert.assertTrue("Setting new bottom failed", roiFilter.setBottomRow(targetBottom));
		Assert.assertTrue("Setting new left failed", roiFilter.setLeftColumn(targetLeft));
		Assert.assertTrue("Setting new right failed", roiFilter.setRightColumn(targetRight));

		// The values are read back only after applySettings, so they must equal the targets.
		Assert.assertTrue("Apply settings failed.", roiFilter.applySettings());

		// Check newly set settings
		newTop = roiFilter.getTopRow();
		newBottom = roiFilter.getBottomRow();
		newLeft = roiFilter.getLeftColumn();
		newRight = roiFilter.getRightColumn();
		Assert.assertEquals("Error setting target value top", newTop, targetTop);
		Assert.assertEquals("Error setting target value bottom", newBottom, targetBottom);
		Assert.assertEquals("Error setting target value left", newLeft, targetLeft);
		Assert.assertEquals("Error setting target value right", newRight, targetRight);

		// Receives fresh blobs with the new ROI active and leaves the last one in m_lastData.
		testBlobTransfer();

		if (m_lastData.getAvailableChannels().contains("DepthMap")) {
			IDepthMapData dmData = m_lastData.getDepthMapData();
			// The map is indexed [column][row]. With the targets 30 and 130, the pixels checked
			// are (29,29), (29,131), (131,29) and (131,131), all of which must be zero outside the
			// ROI.
			int[][] distanceMap = TestDataProcessor.getDistanceMapFromData(dmData);
			// Check the pixels just outside the corners of the ROI
			Assert.assertTrue("Pixel not zero as expected",
					distanceMap[targetLeft - 1][targetTop - 1] == 0);
			Assert.assertTrue("Pixel not zero as expected",
					distanceMap[targetLeft - 1][targetBottom + 1] == 0);
			Assert.assertTrue("Pixel not zero as expected",
					distanceMap[targetRight + 1][targetTop - 1] == 0);
			Assert.assertTrue("Pixel not zero as expected",
					distanceMap[targetRight + 1][targetBottom + 1] == 0);
		}
		// Set old values again
		Assert.assertTrue("Resetting old values failed", roiFilter.setTopRow(currentTop));
		Assert.assertTrue("Resetting old values failed", roiFilter.setBottomRow(currentBottom));
		Assert.assertTrue("Resetting old values failed", roiFilter.setLeftColumn(currentLeft));
		Assert.assertTrue("Resetting old values failed", roiFilter.setRightColumn(currentRight));

		// Turn off ROI filter again
		Assert.assertTrue("Could not disable ROI filter", roiFilter.disable());

		// The restored bounds and the disable are applied together in this single call.
		Assert.assertTrue("Apply settings failed.", roiFilter.applySettings());
		// Close user session on device
		ms_testDevice.logout();

	}

	/**
	 * Tests if data threshold filters are correctly functioning.
	 */
	@Test
	public void testDataThresholdFilters() throws Exception {
		// Do not run test for non-AG camera
		if (!((Device) ms_testDevice).readDeviceName().contains("AG"))
			return;

		// Login as needed
		ms_testDevice.login(3, "client_09");

		// Obtain data filters of device
		IDeviceConfiguration deviceConfig = DeviceConfigurationFactory
				.obtainDeviceConfiguration(ms_testDevice);

		// Test distance filter
		final IDataThresholdFilter.DataThresholdFilterType distanceType = IDataThresholdFilter.DataThresholdFilterType.DISTANCE;
		int minDistanceThreshold = 30;
		int maxDistanceThreshold = 3000;
		// This also runs testBlobTransfer, so m_lastData holds a blob captured with this filter
		// active.
		testThresholdSetting(deviceConfig, distanceType, minDistanceThreshold, maxDistanceThreshold);
		if (m_lastData.getAvailableChannels().contains("DepthMap")) {
			IDepthMapData dmData = m_lastData.getDepthMapData();
			TestDataProcessor.computeMinMaxValues(dmData);
			// A filtered pixel reads as 0, so the minimum distance is either 0 or at least the
			// lower threshold.
			Assert.assertTrue("Minimal distance is incorrect",
					TestDataProcessor.ms_minDistance == 0
							|| TestDataProcessor.ms_minDistance >= minDistanceThreshold);
			Assert.assertTrue("Maximal distance is incorrect",
					TestDataProcessor.ms_maxDistance <= maxDistanceThreshold);
		}

		// Test intensity filter
		final IDataThresholdFilter.DataThresholdFilterType intensityType = IDataThresholdFilter.DataThresholdFilterType.INTENSITY;
		int minIntensityThreshold = 30;
		int maxIntensityThreshold = 3000;
		testThresholdSetting(deviceConfig, intensityType, minIntensityThreshold,
				maxIntensityThreshold);
		if (m_lastData.getAvailableChannels().contains("DepthMap")) {
			IDepthMapData dmData = m_lastData.getDepthMapData();
			TestDataProcessor.computeMinMaxValues(dmData);
			// A pixel whose intensity lies outside the range should have its distance zeroed. If
			// such an intensity appears, the minimum distance must therefore be 0.
			if (TestDataProcessor.ms_minIntensity < minIntensityThreshold)
				Assert.assertTrue("Minimal intensity is not applied",
						TestDataProcessor.ms_minDistance == 0);
			if (TestDataProcessor.ms_maxIntensity > maxIntensityThreshold)
				Assert.assertTrue("Maximal intensity is not applied",
						TestDataProcessor.ms_minDistance == 0);
		}

		// Test confidence filter
		final IDataThresholdFilter.DataThresholdFilterType confidenceType = IDataThresholdFilter.DataThresholdFilterType.CONFIDENCE;
		int minConfidenceThreshold = 30;
		int maxConfidenceThreshold = 3000;
		testThresholdSetting(deviceConfig, confidenceType, minConfidenceThreshold,
				maxConfidenceThreshold);
		if (m_lastData.getAvailableChannels().contains("DepthMap")) {
			IDepthMapData dmData = m_lastData.getDepthMapData();
			TestDataProcessor.computeMinMaxValues(dmData);
			if (TestDataProcessor.ms_minConfidence < minConfidenceThreshold)
				Assert.assertTrue("Minimal confidence is not applied",
						TestDataProcessor.ms_minDistance == 0);
			if (TestDataProcessor.ms_maxConfidence > maxConfidenceThreshold)
				Assert.assertTrue("Maximal confidence is not applied",
						TestDataProcessor.ms_minDistance == 0);
		}

		// Close user session on device
		ms_testDevice.logout();
	}

	/**
	 * Tests data filtering for the given type and the given upper and lower
	 * thresholds.
	 * 
	 * @param deviceConfig
	 *            Device configuration to obtain the filter from
	 * @param type
	 *            Type of threshold filter to switch on/off
	 * @param newLowerThreshold
	 *            New value for lower threshold
	 * @param newUpperThreshold
	 *            New value for upper threshold
	 * @throws Exception
	 *             Thrown if any errors occur (check exception message for
	 *             details)
	 */
	private void testThresholdSetting(IDeviceConfiguration deviceConfig,
			IDataThresholdFilter.DataThresholdFilterType type, int newLowerThreshold,
			int newUpperThreshold) throws Exception {
		IDataThresholdFilter<Integer> l_dataThresholdFilter = deviceConfig
				.getDataThresholdFilter(type);
		// compareTo returns 0 only for the same enum constant.
		Assert.assertTrue("Data threshold filter type is not correct",
				l_dataThresholdFilter.getType().compareTo(type) == 0);
		// Make sure the filter starts disabled
		if (l_dataThresholdFilter.isEnabled())
			l_dataThresholdFilter.disable();
		// The filter is disabled first, so enable() is exercised from a known state.
		Assert.assertFalse("Data threshold filter could not be disabled.",
				l_dataThresholdFilter.isEnabled());
		Assert.assertTrue("Could not enable data filter", l_dataThresholdFilter.enable());
		Assert.assertTrue("Data threshold filter could not be enabled.",
				l_dataThresholdFilter.isEnabled());

		// Store old values here
		int l_oldLowerThreshold = l_dataThresholdFilter.readLowerThreshold();
		int l_oldUpperThreshold = l_dataThresholdFilter.readUpperThreshold();

		Assert.assertTrue("Setting lower threshold failed.",
				l_dataThresholdFilter.setLowerThreshold(newLowerThreshold));
		Assert.assertTrue("Setting upper threshold failed.",
				l_dataThresholdFilter.setUpperThreshold(newUpperThreshold));
		Assert.assertTrue("Apply data filter threshold settings failed.",
				l_dataThresholdFilter.applySettings());
		// Check if settings have taken effect correctly
		int l_targetLowerThreshold = l_dataThresholdFilter.readLowerThreshold();
		int l_targetUpperThreshold = l_dataThresholdFilter.readUpperThreshold();
		Assert.assertTrue("New lower threshold not set correctly.",
				l_targetLowerThreshold == newLowerThreshold);
		Assert.assertTrue("New upper threshold not set correctly.",
				l_targetUpperThreshold == newUpperThreshold);

		// The blob is captured while the filter is active with the new thresholds.
		testBlobTransfer();

		// Set old values again
		Assert.assertTrue("Resetting lower threshold failed.",
				l_dataThresholdFilter.setLowerThreshold(l_oldLowerThreshold));
		Assert.assertTrue("Resetting upper threshold failed.",
				l_dataThresholdFilter.setUpperThreshold(l_oldUpperThreshold));
		// Turn off filter again
		Assert.assertTrue("Could not disable data filter", l_dataThresholdFilter.disable());
		Assert.assertTrue("Apply data filter threshold settings failed.",
				l_dataThresholdFilter.applySettings());
	}

	/**
	 * Tests that a blob can be received again.
	 */
	private void testBlobTransfer() throws Exception {
		IDataReceiver dataReceiver = DataReceiverFactory.obtainDataReceiver(TestConstants
				.getIPAddress());
		// expect at least 4 Blob arrivals
		final CountDownLatch latch = new CountDownLatch(4);
		TestDataListener myTestListener = new TestDataListener(latch);

		dataReceiver.addListener(myTestListener);
		// Start Listening loop
		dataReceiver.startListening();

		// Wait on latch to count down
		boolean await = latch.await(5000, TimeUnit.MILLISECONDS);
		// Stop listening thread
		dataReceiver.stopListening();
		// A false result means the 5000 ms wait expired.
		if (await) {
			IData myData = myTestListener.getData().getCopy();
			if (myData != null) {
				// Check that the received blob contains a depth map
				System.out.println("Should be [DepthMap]:" + myData.getAvailableChannels());
				Assert.assertTrue(myData.getAvailableChannels().contains("DepthMap"));
				// m_lastData is replaced only by a blob that contains a DepthMap channel.
				m_lastData = myData;
			} else
				Assert.fail("Could not get a data copy.");
		} else {
			Assert.fail("Did not receive any blob.");
		}

	}
}
