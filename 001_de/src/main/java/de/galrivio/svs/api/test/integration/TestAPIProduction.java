package de.galrivio.svs.api.test.integration;

import de.galrivio.svs.api.AbstractDataListener;
import de.galrivio.svs.api.DataReceiverFactory;
import de.galrivio.svs.api.DeviceFactory;
import de.galrivio.svs.api.IData;
import de.galrivio.svs.api.IDataReceiver;
import de.galrivio.svs.api.IDevice;
import de.galrivio.svs.api.ag.IDepthMapData;
import de.galrivio.svs.api.data.IDataComponent;
import de.galrivio.svs.api.test.TestConstants;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

import org.junit.Assert;
import org.junit.Test;

public class TestAPIProduction {

	@Test
	public void testRawImageReception() {

		System.out.print("Init device...");
		// get the device
		IDevice device = DeviceFactory.obtainDevice(TestConstants.getIPAddress(), "test\\V3SCameraEt.cid.processed.xml");
		System.out.println("done.");

		System.out.print("Trying to connect...");

		device.connect();

		if (device.isConnected()){
			System.out.println("done.");

			// check the state of the acquisition
			boolean imageAcquisitonWasStarted = false;
			// Free-running acquisition is paused so that only triggered frames arrive; it is
			// restarted at the end only if it was running before.
			if (device.isImageAcquisitionStarted()){
				imageAcquisitonWasStarted = true;
				// pause image acquisition
				System.out.println("Stopping image acquisition.");
				device.stopImageAcquisition();
			}
			
			
			// create new data receiver
			IDataReceiver dataReceiver = DataReceiverFactory.obtainDataReceiver(TestConstants.getIPAddress());

			// implement a data listener which keeps the last received data
			AbstractDataListener myDataListener = new AbstractDataListener() {

				private int m_dataCount = 0;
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

			// add listener to receiver
			dataReceiver.addListener(myDataListener);
			IData myData = null;

			// start receiving
			dataReceiver.startListening();

			// Four warm-up triggers, 100 ms apart; the listener is already active, so a frame from
			// these also satisfies the poll below.
			int numPrepareSteps = 4;
			for (int i = 0; i < numPrepareSteps; i++){
				System.out.println("Preparing: Single step acquisition");
				// trigger an image acquisition
				device.triggerSingleImageAcquisition();

				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			// wait for one data package to be received.
			boolean finished = false;
			// Up to 11 trigger-and-wait rounds of 500 ms each; the loop stops once numAttempts
			// exceeds 10.
			int maxNumAttempts = 10;
			int numAttempts = 0;
			// poll if blob is available
			while (!finished){
				numAttempts++;
				System.out.println("Single step acquisition");
				// trigger an image acquisition
				device.triggerSingleImageAcquisition();

				System.out.println("Checking if data is available.");
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				myData = myDataListener.getData();
				if (myData != null){
					finished = true;
				} else {
					if (numAttempts > maxNumAttempts){
						finished = true;
					}
				}
			}

			// myData already holds the reference, so resetting the listener does not lose it.
			myDataListener.reset();
			dataReceiver.stopListening();

			// wait for the data to transfer
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			// get the data
			Assert.assertNotNull("No data received.", myData);

			if (myData.getAvailableChannels().contains("DepthMap")){
				IDepthMapData dmData = myData.getDepthMapData();

				// retrieve the values from the buffer
				int numCols = dmData.getCameraParameters().getNumberOfColumns();
				int numRows = dmData.getCameraParameters().getNumberOfRows();

				int[][] distanceMap = null;
				int[][] intensityMap = null;

				// unpack amplitude and phase data into int arrays
				for ( IDataComponent component : dmData.getAvailableComponents() ){
					// A Confidence component fails the test; Distance and Intensity are unpacked
					// into [col][row] maps.
					System.out.println("Component: " + component.getName().name());
					if (component.getName().name().equalsIgnoreCase("Distance")){
						distanceMap = getDistanceMapFromData(dmData);
					}
					if (component.getName().name().equalsIgnoreCase("Intensity")) {
						intensityMap = getIntensityMapFromData(dmData);
					}
					if (component.getName().name().equalsIgnoreCase("Confidence")) {
						Assert.fail("Confidence component should not be sent.");
					}
				}

				// verify that the dimensions fit
				Assert.assertTrue("NumCols != 176", numCols == 176);
				Assert.assertTrue("NumRows != 144", numRows == 144);

				// verify the data that has been sent is valid
				int curPhaseVal = 708;
				int curAmpliVal = 17093;
				for (int row = 0; row < numRows; row++){
					for (int col = 0; col < numCols; col++){

						Assert.assertTrue("phase value not correct", distanceMap[col][row] == curPhaseVal);
						if (curPhaseVal >= 16380){
							curPhaseVal = 0;
						} else {
							curPhaseVal += 4;
						}
						Assert.assertTrue("amplitude value not correct", intensityMap[col][row] == curAmpliVal);
						if (curAmpliVal >= 32765){
							curAmpliVal = 16385;
						} else {
							curAmpliVal += 4;
						}
					}
				}
			} else {
				Assert.fail("No depthmap received.");
			}

			// switch back to normal acquisition mode
			if (imageAcquisitonWasStarted){
				device.startImageAcquisition();
			}

			device.disconnect();
		} else {
			System.err.println("Failed to connect.");
		}
	}


	/**
	 * Extract a distance map from a data object
	 * 
	 * @param data
	 * @return 2D map of distance values
	 */
	private static int[][] getDistanceMapFromData(IDepthMapData data) {
		
		final int numCols = data.getCameraParameters().getNumberOfColumns();
		final int numRows = data.getCameraParameters().getNumberOfRows();
		
		final ByteBuffer distanceByteData = data.getDistanceData();
		final int bytesPerPixel = data.getDistanceDataSizeInBytes();
		
		return getMapFromBuffer(distanceByteData, numCols, numRows, bytesPerPixel);
	}

	/**
	 * Extract a intensity map from a data object
	 * 
	 * @param data
	 * @return 2D map of intensity values
	 */
	private static int[][] getIntensityMapFromData(IDepthMapData data) {
		final int numCols = data.getCameraParameters().getNumberOfColumns();
		final int numRows = data.getCameraParameters().getNumberOfRows();
		
		final ByteBuffer intensityByteData = data.getIntensityData();
		final int bytesPerPixel = data.getIntensityDataSizeInBytes();
		
		return getMapFromBuffer(intensityByteData, numCols, numRows, bytesPerPixel);
	}

	
	private static int[][] getMapFromBuffer(ByteBuffer buffer, int numCols, int numRows, int bytesPerPixel){
		
		// Must precede asShortBuffer, because the view uses the byte order in effect when it is
		// created; this also changes the order of the caller's buffer.
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		
		int[][] map = null;
		// Only 2-byte pixels are handled; any other size returns null.
		if (bytesPerPixel != 2){
			System.out.println("SEVERE: Data format is not the expected! Returning null");
		} else {
			ShortBuffer data = buffer.asShortBuffer();
			
			
			// The map is indexed [col][row], while the source is row-major: srcIdx = row * numCols
			// + col. For example, row 1, col 0 with 176 columns gives index 176.
			map = new int[numCols][numRows];
			int srcIdx = 0;
			for (int row = 0; row < numRows; row++){
				for (int col = 0; col < numCols; col++){
					
					// treat the 16 bit values as unsigned
					map[col][row] = (data.get(srcIdx)) & 0xffff;
					srcIdx++;
				}
			}
		}
		
		return map;
	}

}
