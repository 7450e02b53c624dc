package de.galrivio.svs.api.test.integration;

import de.galrivio.svs.api.AbstractDataListener;
import de.galrivio.svs.api.DataReceiverFactory;
import de.galrivio.svs.api.IData;
import de.galrivio.svs.api.IDataReceiver;
import de.galrivio.svs.api.MatlabDataListener;
import de.galrivio.svs.api.test.TestConstants;

import java.util.logging.Logger;

import org.junit.Assert;
import org.junit.Test;

/**
 * Test class for data reception with the MATLAB data listener
 *
 */
public class TestAPIMatlabSample {
	
	private static final Logger LOGGER = Logger.getLogger(TestAPIMatlabSample.class.getName());
	
	AbstractDataListener myTestListener = null;
	
	/**
	 * Test if data reception works.
	 */
	@Test
	public void testDemonstrateDataReception() {
		
		// create new data receiver
		IDataReceiver dataReceiver = DataReceiverFactory.obtainDataReceiver(TestConstants.getIPAddress());
		
		// create new test listener
		myTestListener = new MatlabDataListener();
		
		// add the listener to the receiver
		dataReceiver.addListener(myTestListener);
		// start active listening
		dataReceiver.startListening();
		
		// wait for one data package to be received.
		boolean finished = false;
		// Polls once per second and stops once data arrives or numAttempts exceeds 3, so it waits
		// through at most four sleeps, about four seconds.
		int maxNumAttempts = 3;
		int numAttempts = 0;
		// poll if blob is available
		while (!finished){
			numAttempts++;
			try {
				Thread.sleep(1000);
				if (myTestListener.getData() != null){
					finished = true;
				} else {
					if (numAttempts > maxNumAttempts){
						finished = true;
					}
				}
			} catch (InterruptedException e) {
				// An interrupt does not end the loop, and that round still counts as an attempt
				// because numAttempts was already incremented.
				e.printStackTrace();
			}
		}
		
		// get the data
		Assert.assertTrue("No blob received!", (myTestListener.getData() != null));
		
		final IData l_data = myTestListener.getData();
			
		Assert.assertTrue("There is no data channel available", l_data.getAvailableChannels().size() > 0);
				
		dataReceiver.stopListening();
		dataReceiver.removeListener(myTestListener);
	}
}
