/*
 * Runs the same blob transfer check as the hardware test, against the TestConstants address, with
 * library logging switched off before the tests. A receiver on the default port must bring a latch
 * of four to zero within five seconds and deliver data whose channels include DepthMap.
 */
package de.galrivio.svs.api.test.integration;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.galrivio.svs.api.DataReceiverFactory;
import de.galrivio.svs.api.IData;
import de.galrivio.svs.api.IDataReceiver;
import de.galrivio.svs.api.LoggerConfiguration;
import de.galrivio.svs.api.test.TestConstants;
import de.galrivio.svs.api.test.TestDataListener;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

public class TestAPIBlobConnectionEmulator {

	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
		LoggerConfiguration.deactivateLogging();
	}

	@Test
	public void testBlobTransfer() throws Exception {
		IDataReceiver dataReceiver = DataReceiverFactory
				.obtainDataReceiver(TestConstants.getIPAddress());

		// await below returns true only once this count reaches zero within the five second limit.
		CountDownLatch latch = new CountDownLatch(4);

		TestDataListener myTestListener = new TestDataListener(latch);

		dataReceiver.addListener(myTestListener);
		// start receiving data
		dataReceiver.startListening();
		//wait for at most five second until data is received
		boolean await = latch.await(5000, TimeUnit.MILLISECONDS);
		dataReceiver.stopListening();
		if (await) {
			// A null copy fails the test with its own message, separate from the timeout case.
			IData myData = myTestListener.getData().getCopy();
			if (myData != null) {
				System.out.println("Should be [DepthMap]:"
						+ myData.getAvailableChannels());
				assertTrue(myData.getAvailableChannels().contains("DepthMap"));
			} else {
				fail("Could not get a data copy.");
			}
		} else {
			fail("Did not receive any blob.");
		}
	}
}
