/*
 * Integration tests for blob reception from a device. testBlobTransfer starts a receiver on the
 * default port and waits up to five seconds for data whose channels include DepthMap.
 * testTestPatternReception switches the device to a test pattern by writing register 4 through its
 * WriteRegister method, then triggers single acquisitions until the listener holds data. It
 * compares the distance, intensity and confidence maps of that data pixel by pixel with PNG
 * reference images decoded by getMapFromFile. Finally it writes register 4 back to 0 and restarts
 * acquisition if it had been running.
 */
package de.galrivio.svs.api.test.integration;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.IDAMethod;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.svs.api.AbstractDataListener;
import de.galrivio.svs.api.DataReceiverFactory;
import de.galrivio.svs.api.DeviceFactory;
import de.galrivio.svs.api.IData;
import de.galrivio.svs.api.IDataReceiver;
import de.galrivio.svs.api.IDevice;
import de.galrivio.svs.api.ag.IDepthMapData;
import de.galrivio.svs.api.internal.Device;
import de.galrivio.svs.api.test.TestConstants;
import de.galrivio.svs.api.test.TestDataListener;
import de.galrivio.svs.api.test.TestDataProcessor;

import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

public class TestAPIBlobConnection {

	/**
	 * Sleeps two seconds once before any test in the class runs; an interruption is printed and
	 * the tests go on.
	 */
	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	@Test
	public void testBlobTransfer() throws Exception {
		IDataReceiver dataReceiver = DataReceiverFactory
				.obtainDataReceiver(TestConstants.getIPAddress());

		// await returns true only if the listener brings this count of four to zero within five
		// seconds.
		CountDownLatch latch = new CountDownLatch(4);

		TestDataListener myTestListener = new TestDataListener(latch);

		dataReceiver.addListener(myTestListener);
		// start receiving data
		dataReceiver.startListening();
		//wait for at most five second until data is received
		boolean await = latch.await(5000, TimeUnit.MILLISECONDS);
		dataReceiver.stopListening();
		if (await) {
			IData myData = myTestListener.getData().getCopy();
			if (myData != null) {
				System.out.println("Should be [DepthMap]:"
						+ myData.getAvailableChannels());
				assertTrue(myData.getAvailableChannels().contains("DepthMap"));
			} else {
				// fail ends the test here, so the else branch below is reached only when no blob
				// arrived in time.
				fail("Could not get a data copy.");
			}
		} else {
			fail("Did not receive any blob.");
		}
	}

	/**
	 * If the device does not connect, the test prints an error and returns without asserting
	 * anything.
	 */
	@Test
	public void testTestPatternReception() {
		System.out.print("Init device...");
		IDevice device = DeviceFactory.obtainDevice(TestConstants.getIPAddress(),
				"test\\V3SCameraEt.cid.processed.xml");
		System.out.println("done.");
		System.out.print("Trying to connect...");
		device.connect();
		if (device.isConnected()) {
			System.out.println("done.");
			boolean imageAcquisitonWasStarted = false;
			// Continuous acquisition is stopped for the test and, at the end, restarted only if it
			// was running here.
			if (device.isImageAcquisitionStarted()) {
				imageAcquisitonWasStarted = true;
				System.out.println("Stopping image acquisition.");
				device.stopImageAcquisition();
			}
			IDataReceiver dataReceiver = DataReceiverFactory.obtainDataReceiver(TestConstants.getIPAddress());

			// A minimal listener that keeps only the most recent data and a running count; reset
			// clears both, and the polling loop below reads getData directly.
			AbstractDataListener myDataListener = new AbstractDataListener() {

				/**
				 * How many blobs have been received so far
				 */
				private int m_dataCount = 0;

				/**
				 * The data recorded
				 */
				private IData m_data = null;

				@Override
				public void handleIncomingData(IData incomingData) {
					m_dataCount++;
					m_data = incomingData;
				}

				@Override
				public IData getData() {
					return m_data;
				}

				@Override
				public int getDataCount() {
					return m_dataCount;
				}

				@Override
				public void reset() {
					m_data = null;
					m_dataCount = 0;
				}
			};
			dataReceiver.addListener(myDataListener);

			IData myData = null;

			// Activate test pattern
			Device myDevice = (Device) device;
			// Log in at level 7 to access the registers
			myDevice.login(7, "<MAINTENANCE_PASSWORD>");

			// Register access needs the Device implementation class, so the cast above requires
			// the factory to return that class. WriteRegister takes RegisterId and RegisterValue
			// as shorts.
			IDAMethod methodWriteRegister = myDevice.getMethod("WriteRegister");
			IDANode argsWriteRegister = methodWriteRegister.createArgs();
			try {
				// A 2 in RegisterValue activates the current test pattern
				argsWriteRegister.getChild("RegisterId").setNumber(new Short((short)4));
				argsWriteRegister.getChild("RegisterValue").setNumber(new Short((short)2));
				IDANode l_methodResult = null;
				l_methodResult = methodWriteRegister.invoke(argsWriteRegister);
				if (l_methodResult == null) {
					fail("Method WriteRegister did not return a valid value.");
				}
				// Register 4 is read back to confirm the write; the test fails unless the value
				// read is 2.
				IDAMethod methodReadRegister = myDevice.getMethod("ReadRegister");
				IDANode argsReadRegister = methodReadRegister.createArgs();
				argsReadRegister.getChild("RegisterId").setNumber(new Short((short)4));
				IDANode feedbackReadRegister = methodReadRegister.invoke(argsReadRegister);

				short l_readShortValue = feedbackReadRegister.getChild("RegisterValue")
						.getNumber().shortValue();

				Assert.assertTrue("Writing register did not succeed", l_readShortValue == 2);
			} catch (DAException e1) {
				// A DAException from any argument access or invoke call is printed and turns into
				// a test failure.
				e1.printStackTrace();
				fail("Exception while writing register values.");
			}

			// The level 7 session is closed before receiving starts; the triggers below are sent
			// without that login.
			myDevice.logout();
			dataReceiver.startListening();

			// prepare
			int numPrepareSteps = 4;
			//  do not count these in the following
			for (int i = 0; i < numPrepareSteps; i++) {
				// Four single acquisitions, 100 ms apart, are triggered before the polling loop
				// begins.
				System.out.println("Preparing: Single step acquisition");
				device.triggerSingleImageAcquisition();
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			boolean finished = false;

			// numAttempts is incremented before the check, so without data the loop stops on the
			// eleventh attempt (11 > 10), after about 5.5 s of 500 ms sleeps.
			int maxNumAttempts = 10; //500ms = 5s maximum for receiving the image
			int numAttempts = 0;
			while (!finished) {
				numAttempts++;
				System.out.println("Single step acquisition");
				device.triggerSingleImageAcquisition();
				System.out.println("Checking if data is available.");
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// The listener is polled after each trigger and sleep; the first non-null result
				// ends the loop through the continue below.
				myData = myDataListener.getData();
				if (myData != null) {
					finished = true;
					continue;
				}
				if (numAttempts > maxNumAttempts) {
					finished = true;
				}
			}
			// The listener is cleared and listening stops, but myData still refers to the frame
			// already read.
			myDataListener.reset();
			dataReceiver.stopListening();
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// The pixel checks run only for data that has a DepthMap channel; anything else fails
			// the test.
			if (myData != null && myData.getAvailableChannels().contains("DepthMap")) {
				// Compare with test pattern image
				int[][] distanceTargetMap = getMapFromFile("test\\distance.png");
				int[][] intensityTargetMap = getMapFromFile("test\\intensity.png");
				int[][] confidenceTargetMap = getMapFromFile("test\\confidence.png");

				// Check image data
				IDepthMapData dmData = myData.getDepthMapData();
				// The camera parameters give the loop bounds, so each reference PNG must be at
				// least numCols wide and numRows high.
				int numCols = dmData.getCameraParameters().getNumberOfColumns();
				int numRows = dmData.getCameraParameters().getNumberOfRows();
				// These maps are indexed [col][row], the same layout that getMapFromFile produces
				// for the reference images.
				int[][] distanceMap = TestDataProcessor.getDistanceMapFromData(dmData);
				int[][] intensityMap = TestDataProcessor.getIntensityMapFromData(dmData);
				int[][] confidenceMap = TestDataProcessor.getConfidenceMapFromData(dmData);

				for (int row = 0; row < numRows; row++) {
					for (int col = 0; col < numCols; col++) {
						assertTrue("Distance pixel (" + col + "," + row + ") differs from target", distanceMap[col][row] == distanceTargetMap[col][row]);
						assertTrue("Intensity pixel (" + col + "," + row + ") differs from target", intensityMap[col][row] == intensityTargetMap[col][row]);
						assertTrue("Confidence pixel (" + col + "," + row + ") differs from target", confidenceMap[col][row] == confidenceTargetMap[col][row]);
					}
				}

			} else {
				fail("No depthmap received.");
			}

			// Deactivate test pattern
			myDevice.login(7, "<MAINTENANCE_PASSWORD>");

			try {
				// The same argument node is reused with value 0; the read-back below expects 0.
				argsWriteRegister.getChild("RegisterId").setNumber(new Short((short)4));
				argsWriteRegister.getChild("RegisterValue").setNumber(new Short((short)0));
				IDANode l_methodResult = null;
				l_methodResult = methodWriteRegister.invoke(argsWriteRegister);
				if (l_methodResult == null) {
					fail("Method WriteRegister did not return a valid value.");
				}
				IDAMethod methodReadRegister = myDevice.getMethod("ReadRegister");
				IDANode argsReadRegister = methodReadRegister.createArgs();
				argsReadRegister.getChild("RegisterId").setNumber(new Short((short)4));
				IDANode feedbackReadRegister = methodReadRegister.invoke(argsReadRegister);

				short l_readShortValue = feedbackReadRegister.getChild("RegisterValue")
						.getNumber().shortValue();

				Assert.assertTrue("Writing register did not succeed", l_readShortValue == 0);
			} catch (DAException e1) {
				e1.printStackTrace();
				fail("Exception while writing register values.");
			}

			myDevice.logout();

			// Acquisition is restarted only if it had been running when the test began.
			if (imageAcquisitonWasStarted) {
				device.startImageAcquisition();
			}
			device.disconnect();
		} else {
			System.err.println("Failed to connect.");
		}
	}

	/**
	 * Retrieve an image map from a png file
	 */
	private int[][] getMapFromFile(String path) {
		// The IOException is printed and the method returns null, so callers get null for an
		// unreadable file.
		try {
			File inputfile = new File(path);
			BufferedImage bi = ImageIO.read(inputfile);
			int numCols = bi.getWidth();
			int numRows = bi.getHeight();

			// The map is indexed [col][row], width first, to match the device maps.
			int[][] map = new int[numCols][numRows];
			for (int row = 0; row < numRows; row++) {
				for (int col = 0; col < numCols; col++) {
					int rgb = bi.getRGB(col, row);
					// Red is taken as the low byte and green as the high byte, so each value lies
					// in 0 to 65535. For example, red 52 and green 18 give 52 + 256 * 18 = 4660.
					int lowerByte = ColorModel.getRGBdefault().getRed(rgb);
					int upperByte = ColorModel.getRGBdefault().getGreen(rgb);

					map[col][row] = lowerByte + 256 * upperByte;
				}
			}
			return map;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
}
