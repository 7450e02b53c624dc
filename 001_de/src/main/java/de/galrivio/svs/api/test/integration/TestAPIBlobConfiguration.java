/*
 * Integration tests that run against a live device, change its blob output settings and check
 * which data channels then arrive. Each configuration test obtains a device from the TestConstants
 * address and a local description file, connects, logs in at level 3 and gets an
 * IDeviceConfiguration for it. The streaming checks add a TestDataListener that holds a
 * CountDownLatch to a data receiver, wait at most five seconds for the latch, and test the channel
 * names of a copy of the latest data. The channel expectations in the reduction tests match the
 * defaults that testDefaultChannelConfiguration asserts, and each test undoes its own settings
 * before logging out.
 */
package de.galrivio.svs.api.test.integration;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.galrivio.svs.api.DataReceiverFactory;
import de.galrivio.svs.api.DeviceConfigurationFactory;
import de.galrivio.svs.api.DeviceFactory;
import de.galrivio.svs.api.IData;
import de.galrivio.svs.api.IDataReceiver;
import de.galrivio.svs.api.IDevice;
import de.galrivio.svs.api.IDeviceConfiguration;
import de.galrivio.svs.api.ag.ICartesianReduction;
import de.galrivio.svs.api.ag.IPolar2DReduction;
import de.galrivio.svs.api.test.TestConstants;
import de.galrivio.svs.api.test.TestDataListener;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class TestAPIBlobConfiguration {

	private boolean m_dataReceived;

	/**
	 * Moves the blob stream to port 2119, expects a frame with a DepthMap channel on that port,
	 * and then writes the previous port back.
	 */
	@Test
	public void testPortConfiguration() throws Exception {
		// The -1 is only a starting value; it is replaced by the device's port before anything is
		// changed.
		int oldPort = -1;
		int testPort = 2119;
		IDevice myDevice = DeviceFactory.obtainDevice(
				TestConstants.getIPAddress(), "test\\V3SCameraEt.cid.processed.xml");
		assertTrue("Device did not connect.", myDevice.connect());
		assertTrue("Device is not connected.", myDevice.isConnected());
		IDeviceConfiguration myDeviceConfiguration = DeviceConfigurationFactory
				.obtainDeviceConfiguration(myDevice);
		// The port is read before the change so that it can be restored at the end of the test.
		oldPort = myDeviceConfiguration.readBlobPort();
		// set new port
		myDevice.login(3, "<CLIENT_PASSWORD_2>");
		// The login line above has to run before setBlobPort, because the port is set only after
		// the level 3 login.
		assertTrue("Setting blob port to new test value.", myDeviceConfiguration
				.setBlobPort(testPort));

		// This receiver is bound to the test port explicitly; the other tests use the overload
		// that takes only the address.
		IDataReceiver dataReceiver = DataReceiverFactory.obtainDataReceiver(
				TestConstants.getIPAddress(), testPort);

		// await below returns true only if this count of four reaches zero before the timeout; the
		// listener is the only thing given the latch.
		CountDownLatch latch = new CountDownLatch(4);

		TestDataListener myTestListener = new TestDataListener(latch);

		dataReceiver.addListener(myTestListener);
		// start receiving data
		dataReceiver.startListening();

		// Failures are recorded here instead of asserted at once, so the port reset below still
		// runs before assertFalse(failed) ends the test.
		boolean failed = false;
		//wait for at most five second until data is received
		boolean await = latch.await(5000, TimeUnit.MILLISECONDS);
		// Listening stops and the listener is removed before the data is inspected, so the copy
		// below is taken from data that has already arrived.
		dataReceiver.stopListening();
		dataReceiver.removeListener(myTestListener);
		if (await) {
			IData myData = myTestListener.getData().getCopy();
			if (myData != null) {
				System.out.println("Should be [DepthMap]:"
						+ myData.getAvailableChannels());
				assertTrue(myData.getAvailableChannels().contains("DepthMap"));
			} else {
				System.out.println("Could not get a data copy.");
				failed = true;
			}
		} else {
			System.out.println("Did not receive any blob.");
			failed = true;
		}
		// Reset port to old value
		assertTrue("Setting blob port back to old value", myDeviceConfiguration
				.setBlobPort(oldPort));
		// This assertion comes after the port reset, so a missing blob still leaves the old port
		// in place.
		assertFalse(failed);
		myDevice.logout();
	}

	/**
	 * Checks the device's default state without changing it: both reductions are disabled, the
	 * DepthMap channel is enabled, and Polar2D and Cartesian are disabled.
	 */
	@Test
	public void testDefaultChannelConfiguration() {
		IDevice myDevice = DeviceFactory.obtainDevice(
				TestConstants.getIPAddress(), "test\\V3SCameraEt.cid.processed.xml");
		// The result of connect is not asserted; the isConnected assertion on the next line covers
		// a failed connect.
		myDevice.connect(); 
		assertTrue("Device is not connected.", myDevice.isConnected());  

		myDevice.login(3, "<CLIENT_PASSWORD>");
		IDeviceConfiguration myDeviceConfiguration = DeviceConfigurationFactory
				.obtainDeviceConfiguration(myDevice);

		// Check enabled state of configurable data reduction
		IPolar2DReduction polar2dReduction = myDeviceConfiguration
				.getPolar2DReduction();
		assertFalse("Polar reduction was enabled", polar2dReduction.isEnabled()); 
		ICartesianReduction cartesianReduction = myDeviceConfiguration
				.getCartesianReduction();
		assertFalse("Cartesian reduction was enabled", cartesianReduction
				.isEnabled());

		// check default enabled data channels
		assertTrue("DepthMap channel was disabled at start",
				myDeviceConfiguration.isDataChannelEnabled("DepthMap"));

		assertFalse("Polar channel was enabled at start",
				myDeviceConfiguration.isDataChannelEnabled("Polar2D"));

		assertFalse("Cartesian channel was enabled at start",
				myDeviceConfiguration.isDataChannelEnabled("Cartesian"));

		myDevice.logout();
		myDevice.disconnect();
	}

	/**
	 * Enables the polar reduction and the Polar2D channel and expects DepthMap and Polar2D but not
	 * Cartesian. It then disables the channel and expects DepthMap alone, and at the end disables
	 * the reduction again.
	 */
	@Test
	public void testDataChannelConfigurationPolar() throws Exception {
		IDevice myDevice = DeviceFactory.obtainDevice(
				TestConstants.getIPAddress(), "test\\V3SCameraEt.cid.processed.xml");
		myDevice.connect();  
		assertTrue("Device is not connected.", myDevice.isConnected());  

		myDevice.login(3, "<CLIENT_PASSWORD>");
		IDeviceConfiguration myDeviceConfiguration = DeviceConfigurationFactory
				.obtainDeviceConfiguration(myDevice);

		assertTrue("Enabling polar data reduction failed", myDeviceConfiguration
				.getPolar2DReduction().enable());

		IDataReceiver dataReceiver = DataReceiverFactory
				.obtainDataReceiver(TestConstants.getIPAddress());

		// allow one data!
		CountDownLatch latch = new CountDownLatch(1);

		TestDataListener myTestListener = new TestDataListener(latch);

		dataReceiver.addListener(myTestListener);

		// The channel is enabled after the listener is registered but before listening starts.
		assertTrue(myDeviceConfiguration.enableDataChannel("Polar2D"));

		dataReceiver.startListening();

		// Each flag starts at the opposite of its expected result (Polar2D true, Cartesian false,
		// DepthMap true), so the assertions below fail unless a frame actually sets them.
		boolean containsPolarData = false;
		boolean containsCartesianData = true;
		boolean containsDepthMapData = false;
		
		// The listener is cleared and given a fresh latch, so the wait below is released only by
		// data that arrives after this point; the latch created earlier is no longer awaited.
		myTestListener.reset();
		latch = new CountDownLatch(1);
		myTestListener.resetLatch(latch);
		//wait for at most five second until data is received
		boolean await = latch.await(5000, TimeUnit.MILLISECONDS);
		if (await) {
			IData myData = myTestListener.getData().getCopy();
			if (myData != null) {
				System.out.println("Should be [DepthMap, Polar2D]:"
						+ myData.getAvailableChannels());
				containsPolarData = myData.getAvailableChannels().contains("Polar2D");
				containsCartesianData = myData.getAvailableChannels().contains("Cartesian");
				containsDepthMapData = myData.getAvailableChannels().contains("DepthMap");
				
			} else {
				// assertTrue with false fails the test at once, with the given message.
				assertTrue("Could not get a data copy.", false);
			}
		} else {
			assertTrue("Did not receive any blob.", false);
		}
		assertTrue(containsPolarData);
		assertFalse(containsCartesianData);
		assertTrue(containsDepthMapData);

		dataReceiver.stopListening();

		// The channel is disabled while the receiver is stopped; listening resumes on the next
		// line for the second check.
		assertTrue(myDeviceConfiguration.disableDataChannel("Polar2D"));

		dataReceiver.startListening();
		// The flags are again set opposite to the expected result (all false except DepthMap
		// true). If no copy is available, these values stay and the assertions below fail.
		containsPolarData = true;
		containsCartesianData = true;
		containsDepthMapData = false;
		myTestListener.reset();
		latch = new CountDownLatch(1);
		myTestListener.resetLatch(latch);
		//wait for at most five second until data is received
		await = latch.await(5000, TimeUnit.MILLISECONDS);
		
		if (await) {
			IData myData = myTestListener.getData().getCopy();
			if (myData != null) {
				System.out.println("Should be [DepthMap]:"
						+ myData.getAvailableChannels());
				containsPolarData = myData.getAvailableChannels().contains("Polar2D");
				containsCartesianData = myData.getAvailableChannels().contains("Cartesian");
				containsDepthMapData = myData.getAvailableChannels().contains("DepthMap");
			}
		} else {
			assertTrue("Did not receive any blob.", false);
		}
		assertFalse(containsPolarData);
		assertFalse(containsCartesianData);
		assertTrue(containsDepthMapData);

		dataReceiver.stopListening();

		// The reduction is disabled last, after the channel, which reverses the order in which
		// they were enabled.
		assertTrue("Disabling polar data reduction failed", myDeviceConfiguration
				.getPolar2DReduction().disable());

		myDevice.logout();
		myDevice.disconnect(); 
	}

	/**
	 * Mirrors the polar test for the Cartesian reduction and channel: first DepthMap and Cartesian
	 * are expected without Polar2D, and after the channel is disabled DepthMap alone is expected.
	 */
	@Test
	public void testDataChannelConfigurationCartesian() throws Exception {
		IDevice myDevice = DeviceFactory.obtainDevice(
				TestConstants.getIPAddress(), "test\\V3SCameraEt.cid.processed.xml");
		myDevice.connect();  
		assertTrue("Device is not connected.", myDevice.isConnected());

		myDevice.login(3, "<CLIENT_PASSWORD>");
		IDeviceConfiguration myDeviceConfiguration = DeviceConfigurationFactory
				.obtainDeviceConfiguration(myDevice);

		assertTrue("Enabling Cartesian data reduction failed", myDeviceConfiguration
				.getCartesianReduction().enable());

		IDataReceiver dataReceiver = DataReceiverFactory
				.obtainDataReceiver(TestConstants.getIPAddress());

		// allow only one blob
		CountDownLatch latch = new CountDownLatch(1);

		TestDataListener myTestListener = new TestDataListener(latch);

		dataReceiver.addListener(myTestListener);

		assertTrue(myDeviceConfiguration.enableDataChannel("Cartesian"));

		dataReceiver.startListening();

		
		// The flags start opposite to the expected Polar2D false, Cartesian true and DepthMap
		// true, so a frame is needed for the assertions to pass.
		boolean containsPolarData = true;
		boolean containsCartesianData = false;
		boolean containsDepthMapData = false;
		// As in the polar test, a new latch and a cleared listener mean only data received from
		// here on can release the wait.
		latch = new CountDownLatch(1);
		myTestListener.resetLatch(latch);
		myTestListener.reset();
		//wait for at most five second until data is received
		boolean await = latch.await(5000, TimeUnit.MILLISECONDS);

		if (await) {
			IData myData = myTestListener.getData().getCopy();
			if (myData != null) {
				System.out.println("Should be [DepthMap, Cartesian]:"
						+ myData.getAvailableChannels());
				containsPolarData = myData.getAvailableChannels().contains("Polar2D");
				containsCartesianData = myData.getAvailableChannels().contains("Cartesian");
				containsDepthMapData = myData.getAvailableChannels().contains("DepthMap");
			}
		} else {
			assertTrue("Did not receive any blob.", false);
		}
		assertFalse(containsPolarData);
		assertTrue(containsCartesianData);
		assertTrue(containsDepthMapData);

		dataReceiver.stopListening();

		assertTrue(myDeviceConfiguration.disableDataChannel("Cartesian"));

		dataReceiver.startListening();
		// The flags are reset opposite to the expectation that only DepthMap remains once the
		// Cartesian channel is disabled.
		containsPolarData = true;
		containsCartesianData = true;
		containsDepthMapData = false;
		myTestListener.reset();
		latch = new CountDownLatch(1);
		myTestListener.resetLatch(latch);
		//wait for at most five second until data is received
		await = latch.await(5000, TimeUnit.MILLISECONDS);
		
		if (await) {
			IData myData = myTestListener.getData().getCopy();
			if (myData != null) {
				System.out.println("Should be [DepthMap]:"
						+ myData.getAvailableChannels());
				containsPolarData = myData.getAvailableChannels().contains("Polar2D");
				containsCartesianData = myData.getAvailableChannels().contains("Cartesian");
				containsDepthMapData = myData.getAvailableChannels().contains("DepthMap");
			}
		} else {
			assertTrue("Did not receive any blob.", false);
		}
		assertFalse(containsPolarData);
		assertFalse(containsCartesianData);
		assertTrue(containsDepthMapData);

		dataReceiver.stopListening();

		// The Cartesian reduction is turned off last, so the device is left with the default that
		// testDefaultChannelConfiguration expects.
		assertTrue("Disabling Cartesian data reduction failed",
				myDeviceConfiguration.getCartesianReduction().disable());

		myDevice.logout();
		myDevice.disconnect(); 
	}
}
