/*
 * Configures a connected device for raw data streaming before the tests and restores it
 * afterwards. Class setup turns off data scaling, saves the device's current blocks file name,
 * loads a different blocks file and re-initializes the device. The single test counts blobs that
 * reach a listener during about three seconds of listening. Teardown restores scaling and the
 * saved blocks file, re-initializes again and disconnects. The static fields carry the device
 * handle and the saved file name from setup to teardown.
 */
package de.galrivio.svs.api.test.integration;

import de.galrivio.sopas.device.api.IDAMethod;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.svs.api.AbstractDataListener;
import de.galrivio.svs.api.DataReceiverFactory;
import de.galrivio.svs.api.DeviceFactory;
import de.galrivio.svs.api.IData;
import de.galrivio.svs.api.IDataReceiver;
import de.galrivio.svs.api.IDevice;
import de.galrivio.svs.api.LoggerConfiguration;
import de.galrivio.svs.api.internal.Device;
import de.galrivio.svs.api.test.TestConstants;

import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Integration tests for {@link IData} class.
 */
public class TestAPIRawDataReception {

	/**
	 * Created in class setup and closed in teardown; variables and methods are reached by casting
	 * it to Device.
	 */
	static IDevice ms_testDevice;
	
	/** This variable holds the location of the blocks file 
	 *  that is loaded into the device before communication test.
	 *  After communication test the device will be initialized
	 *  with this file.
	 */
	static String ms_blocksfile;
	
	/**
	 * Every device change happens only if connect succeeded; if it did not, the device stays
	 * unchanged and the test still runs.
	 */
	@SuppressWarnings("deprecation")
	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
		
		// The path is built from the working directory, so the samples/java/resources folder must
		// lie below the directory the tests are started from.
		String loggingConfigFile= System.getProperty("user.dir")
				     .concat("/samples/java/resources/logging.properties");
		LoggerConfiguration.activateLogging( loggingConfigFile);
		
		// prepare
		ms_testDevice = DeviceFactory.obtainDevice(TestConstants.getIPAddress(), "test\\V3SCamera.sdd"); //TODO use other sdd
		
		ms_testDevice.connect();
		
		if (ms_testDevice.isConnected()) {
			
			// Login comes before any variable write or method call; teardown logs in again with
			// the same level before it restores settings.
			ms_testDevice.login(7, "<password>");
			
			// disable data scaling
			IDAVariable l_var = ((Device)ms_testDevice).getVariable("scaleData");
			// Read-modify-write: the current node is read, only its boolean value is changed, and
			// the same node is written back.
			IDANode l_node = l_var.read();
			l_node.setBoolean(false);
			l_var.write(l_node);
			System.out.println("Set scaleData=false");
			
			// get location of current blocks file
			l_var = ((Device)ms_testDevice).getVariable("blocksFile");
			l_node = l_var.read();
			// Saved before BlocksLoad replaces it, so teardown can pass this exact value back to
			// BlocksLoad.
			ms_blocksfile = l_node.getString();
			System.out.println("Store blocks file name: " + ms_blocksfile);
			
			// load blocks file for raw data reception
			IDAMethod l_mth = ((Device)ms_testDevice).getMethod("BlocksLoad");
			IDANode l_methodResult = null;
			// createArgs supplies the argument structure; its blocksFile child takes a path on the
			// device's file system.
			l_node = l_mth.createArgs();
			l_node.getChild("blocksFile").setString("/home/root/apps/V3SCamera/plugins/default/blocks/production.xml");
			l_methodResult = l_mth.invoke(l_node);
			// A null result counts as failure, and failing inside @BeforeClass stops every test in
			// this class.
			if (null == l_methodResult) {
				Assert.fail("Method BlocksLoad did not return a valid value.");
			}
			System.out.println("Loaded blocks production.xml");

			// start processing
			l_mth = ((Device)ms_testDevice).getMethod("DeviceReInit");
			l_node = l_mth.createArgs();
			l_methodResult = null;
			// Invoked after BlocksLoad so that processing restarts with the newly loaded blocks.
			l_methodResult = l_mth.invoke(l_node);
			if (null == l_methodResult) {
				Assert.fail("Method DeviceReInit did not return a valid value.");
			}
			System.out.println("Raw data activated");
			
		}
	}
	
	@AfterClass
	public static void tearDownAfterClass() throws Exception {
		// Restores settings only while the connection is still up; disconnect below runs in every
		// case.
		if (ms_testDevice.isConnected()) {
			
			ms_testDevice.login(7, "<password>");

			
			IDANode l_methodResult = null;
			IDAVariable l_var;
			IDANode l_node;
			IDAMethod l_mth;

			// re-enable data scaling
			l_var = ((Device)ms_testDevice).getVariable("scaleData");
			l_node = l_var.read();
			l_node.setBoolean(true);
			l_var.write(l_node);
			System.out.println("Set back scaleData=true");
			
			// re-load blocks file
			l_mth = ((Device)ms_testDevice).getMethod("BlocksLoad");
			l_node = l_mth.createArgs();
			// Reloads the file name captured in setup, undoing the BlocksLoad done there.
			l_node.getChild("blocksFile").setString(ms_blocksfile);
			l_methodResult = l_mth.invoke(l_node);
			if (null == l_methodResult) {
				Assert.fail("Method BlocksLoad did not return a valid value.");
			}
			System.out.println("Loaded blocks: " + ms_blocksfile);
			
			// start processing
			l_mth = ((Device)ms_testDevice).getMethod("DeviceReInit");
			l_node = l_mth.createArgs();
			l_methodResult = null;
			l_methodResult = l_mth.invoke(l_node);
			if (null == l_methodResult) {
				Assert.fail("Method DeviceReInit did not return a valid value.");
			}
			System.out.println("Raw data deactivated");
		}
		
		// Also reached when connect failed in setup.
		ms_testDevice.disconnect();
	}

	@Test
	public void testRawDataReception() {
		
		
		// get data receiver and attach listener
		IDataReceiver dataReceiver = 
			DataReceiverFactory.obtainDataReceiver(TestConstants.getIPAddress(), 2114);
		// The anonymous listener only counts callbacks in m_nBlob, which getDataCount reports
		// after listening stops.
		AbstractDataListener myDataListener = new AbstractDataListener(){
			int m_nBlob = 0;
			@Override
			public void handleIncomingData(IData data) {
				System.out.println("Blob received ...");
				m_nBlob++;
				data = null;
			}
			@Override
			public IData getData() {
				return null;
			}

			@Override
			public int getDataCount() {
				return m_nBlob;
			}

			@Override
			public void reset() {				
			}
		};
		
		//register listener
		dataReceiver.addListener(myDataListener);

		// start listening for incoming data
		System.out.println("Start listening");
		dataReceiver.startListening();
		
		// let run for 3 seconds
		boolean finished = false;
		// If the sleep is interrupted, finished stays false and the full 3 s sleep starts again.
		// The loop therefore ends only after one sleep finishes without interruption.
		while (!finished) {
			try {
				Thread.sleep(3000);
				finished = true;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}			
		}
		
		// complete listening
		System.out.println("Stop listening");
		dataReceiver.stopListening();
		// wait briefly after stopping
		try {
			// Short pause between stopping the receiver and reading the count.
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}	
		
		// Passes if at least one blob was counted; the message shows the actual count.
		Assert.assertTrue("Number raw data blobs received: " + myDataListener.getDataCount(), myDataListener.getDataCount() != 0);
	}
}
