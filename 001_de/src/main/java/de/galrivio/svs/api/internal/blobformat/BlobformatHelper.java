package de.galrivio.svs.api.internal.blobformat;

import de.galrivio.sopas.scl.IDeviceIdent;
import de.galrivio.sopas.scl.IDeviceInfo;
import de.galrivio.svs.api.DataReceiverFactory;
import de.galrivio.svs.api.DeviceConfigurationFactory;
import de.galrivio.svs.api.DeviceFactory;
import de.galrivio.svs.api.IData;
import de.galrivio.svs.api.IDataReceiver;
import de.galrivio.svs.api.IDevice;
import de.galrivio.svs.api.IDeviceConfiguration;
import de.galrivio.svs.api.LoggerConfiguration;
import de.galrivio.svs.api.internal.Data;
import de.galrivio.svs.api.internal.Device;
import de.galrivio.svs.api.test.TestConstants;
import de.galrivio.svs.api.test.TestDataListener;

import java.io.File;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Command-line tool that connects to a device, switches its data channels through several
 * combinations and writes the metadata of each received blob into an .xml file under help\format
 * in the working directory.
 */
public class BlobformatHelper {
	
	
	/**
	 * Exits with status 0 whenever extraction returns, including the early returns after a failed
	 * step; only an exception gives -1.
	 */
	public static void main(String[] args) {
	
		// we do not need logging for this small tool:
		LoggerConfiguration.deactivateLogging();
		
		try {
			// Any exception from device access, waiting or file writing is caught below and ends
			// the tool with -1.
			extractXMLSegments();
			
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(-1);
		}
		System.exit(0);		
	}
	
	
	public static void extractXMLSegments() throws Exception{

		// first, create a device:
		IDevice myDevice = DeviceFactory.obtainDevice("127.0.0.1", "test\\V3SCameraEt.cid.processed.xml");
		myDevice.connect();
		if(!myDevice.isConnected()) {
			System.out.println("Connect failed.");
			return;
		}
		
		//retrieve and store the device name and version for further use
		Iterator<IDeviceInfo> iter = ((Device)myDevice).getConnection().getConnectedDevices().iterator();
	    String deviceName = "";
	    while (iter.hasNext())
	    {
	    	IDeviceInfo nextDevice = iter.next();
	        IDeviceIdent deviceIdent = nextDevice.getDeviceIdent();
	    	// Name and version are joined with a space, e.g. "A" and "1.0" give "A 1.0"; this text
	    	// goes into every output file name below.
	    	deviceName = deviceIdent.getName() + " " + deviceIdent.getVersion();
	    }

	    // log in with user level 3 before changing the configuration:
		myDevice.login(3, "client_09");
		
		// now, we need to know the name of the data chanel we need to enable and we need to know how to enable
		// a data channel. This is done by the DeviceConfiguration class. We obtain an instance of
		// IDeviceConfiguration for our device by corresponding the DeviceConfigurationFactory:
		IDeviceConfiguration myDeviceConfiguration = DeviceConfigurationFactory.obtainDeviceConfiguration(myDevice);
				
		// we enable the polar data reduction:
		if(!myDeviceConfiguration.getPolar2DReduction().enable()) {
			System.out.println("Enabling polar data reduction failed.");
			return;
		}

		// Now, we create a data receiver. This object will help us geting the data from the device to our
		// API instance.
		IDataReceiver dataReceiver = DataReceiverFactory.obtainDataReceiver(TestConstants.getIPAddress());
		
		// In order to get the data, we need an IDataListener. We will use a special one that allows us
		// to easily test our data arrived. Please have a look at the implementation if you like.
		// Note: the CountDownLatch is just used to wait for data.
		CountDownLatch latch = new CountDownLatch(1);
		// The listener counts down the latch it holds. A CountDownLatch cannot be rearmed once it
		// reaches zero, so each round hands the listener a fresh one through resetLatch.
		TestDataListener myTestListener = new TestDataListener(latch);
		// Registered once; the same listener serves all six receive rounds.
		dataReceiver.addListener(myTestListener);
		
		// we enable the polar data channel:
		if(!myDeviceConfiguration.enableDataChannel("Polar2D")) {
			System.out.println("Enabling polar data channel failed");
			return;
		}
		
		// we start receiving
		dataReceiver.startListening();

		// Before each round the contains flags are preset so that the round's write condition is
		// false, so a null copy never leads to a file being written.
		IData myData = null;
		boolean containsPolarData = false;
		boolean containsCartesianData = true;
		boolean containsDepthMapData = false;
		
		// check if data arrives
		myTestListener.reset();
		latch = new CountDownLatch(1);
		myTestListener.resetLatch(latch);
		// Waits at most 5000 ms for one blob; false means nothing arrived in that time.
		boolean await = latch.await(5000, TimeUnit.MILLISECONDS);
		if(await) {
			myData = myTestListener.getData().getCopy();
			
			if (myData != null) {
				//print out all available channels
				System.out.println("Should be [DepthMap, Polar2D]:" + myData.getAvailableChannels());
				
				// Channel names are matched exactly as "Polar2D", "Cartesian" and "DepthMap", the
				// same strings passed to enableDataChannel and disableDataChannel.
				containsPolarData = myData.getAvailableChannels().contains("Polar2D");
				containsCartesianData = myData.getAvailableChannels().contains("Cartesian");
				containsDepthMapData = myData.getAvailableChannels().contains("DepthMap");
			}	
			
			//if the data contains the searched data channels write them out to a xml file
			if (containsPolarData && containsDepthMapData)
			{
				// The cast requires the delivered object to be the internal Data class; any other
				// IData throws ClassCastException and main exits with -1.
				String metaData = ((Data)myData).getMetaData();
				String userDir = System.getProperty("user.dir");
				// A channel collection printed as "[DepthMap, Polar2D]" becomes "[DepthMap_
				// Polar2D]" here.
				String channels = myData.getAvailableChannels().toString().replaceAll(",", "_");
				// Backslash separators tie this path to Windows. The help\format folder must
				// already exist, because createNewFile does not create parent directories and
				// throws IOException otherwise.
				String filename = userDir + "\\help\\format\\ExampleBlobXMLMetadata_" + deviceName + "_" + channels + ".xml".replaceAll(" ", "");
				File file = new File(filename);
				file.createNewFile();
				// PrintWriter(String) creates or truncates the file, so a file left from an
				// earlier run is overwritten.
				PrintWriter out = new PrintWriter(filename); 
				out.println(metaData);
				out.close();
			}
		}
		else {
			System.out.println("Did not receive any blob.");
			dataReceiver.stopListening();
			return;
		}
		
		// we stop receiving
		dataReceiver.stopListening();
		
		// we disable depth map data
		if(!myDeviceConfiguration.disableDataChannel("DepthMap")) {
			System.out.println("Disabling depthmap data channel failed");
			return;
		}
			
		// we start receiving
		dataReceiver.startListening();
		
		// Each channel change happens between stopListening and startListening. With DepthMap now
		// disabled, only Polar2D is expected.
		containsPolarData = false;
		containsCartesianData = true;
		containsDepthMapData = true;
		
		// check if data arrives
		myTestListener.reset();
		latch = new CountDownLatch(1);
		myTestListener.resetLatch(latch);
		await = latch.await(5000, TimeUnit.MILLISECONDS);
		if(await) {
			myData = myTestListener.getData().getCopy();
			
			if (myData != null) {
				//print out all available channels
				System.out.println("Should be [Polar2D]:" + myData.getAvailableChannels());
				
				containsPolarData = myData.getAvailableChannels().contains("Polar2D");
				containsCartesianData = myData.getAvailableChannels().contains("Cartesian");
				containsDepthMapData = myData.getAvailableChannels().contains("DepthMap");
			}	
			
			//if the data contains the searched data channels write them out to a xml file
			if (containsPolarData)
			{
				String metaData = ((Data)myData).getMetaData();
				String userDir = System.getProperty("user.dir");
				String channels = myData.getAvailableChannels().toString().replaceAll(",", "_");
				String filename = userDir + "\\help\\format\\ExampleBlobXMLMetadata_" + deviceName + "_" + channels + ".xml".replaceAll(" ", "");
				File file = new File(filename);
				file.createNewFile();
				PrintWriter out = new PrintWriter(filename); 
				out.println(metaData);
				out.close();
			}
		}
		else {
			System.out.println("Did not receive any blob.");
			return;
		}
		
		// we stop receiving
		dataReceiver.stopListening();
		
		// we enable depth map data
		if(!myDeviceConfiguration.enableDataChannel("DepthMap")) {
			System.out.println("Enabling depthmap data channel failed");
			return;
		}
		// we disable Polar 2D data
		if(!myDeviceConfiguration.disableDataChannel("Polar2D")) {
			System.out.println("Disabling polar data channel failed");
			return;
		}
			
		// we start receiving
		dataReceiver.startListening();
		
		// DepthMap was enabled before Polar2D was disabled, so at least one channel stayed enabled
		// between the two calls. Only DepthMap is expected now.
		containsPolarData = true;
		containsCartesianData = true;
		containsDepthMapData = false;
		
		// check if data arrives
		myTestListener.reset();
		latch = new CountDownLatch(1);
		myTestListener.resetLatch(latch);
		await = latch.await(5000, TimeUnit.MILLISECONDS);
		if(await) {
			myData = myTestListener.getData().getCopy();
			
			if (myData != null) {
				//print out all available channels
				System.out.println("Should be [DepthMap]:" + myData.getAvailableChannels());
				
				containsPolarData = myData.getAvailableChannels().contains("Polar2D");
				containsCartesianData = myData.getAvailableChannels().contains("Cartesian");
				containsDepthMapData = myData.getAvailableChannels().contains("DepthMap");
			}	
			
			//if the data contains the searched data channels write them out to a xml file
			if (containsDepthMapData)
			{
				String metaData = ((Data)myData).getMetaData();
				String userDir = System.getProperty("user.dir");
				String channels = myData.getAvailableChannels().toString().replaceAll(",", "_");
				String filename = userDir + "\\help\\format\\ExampleBlobXMLMetadata_" + deviceName + "_" + channels + ".xml".replaceAll(" ", "");
				File file = new File(filename);
				file.createNewFile();
				PrintWriter out = new PrintWriter(filename); 
				out.println(metaData);
				out.close();
			}
		}
		else {
			System.out.println("Did not receive any blob.");
			return;
		}
		
		// we stop receiving
		dataReceiver.stopListening();
		
		// we disable polar data reduction
		if (!myDeviceConfiguration.getPolar2DReduction().disable())
		{
			System.out.println("Disabling polar data reduction failed");
			return;
		}
		// we enable cartestian data reduction
		if (!myDeviceConfiguration.getCartesianReduction().enable())
		{
			System.out.println("Enabling Cartesian data reduction failed");
			return;
		}
		
		// we enable Cartesian data channel
		if(!myDeviceConfiguration.enableDataChannel("Cartesian")) {
			System.out.println("Could not enable Cartesian data channel.");
			return;
		}
	
		// we start receiving
		dataReceiver.startListening();
		
		// Polar reduction is switched off before Cartesian reduction is switched on, and both
		// happen before the Cartesian channel is enabled.
		containsPolarData = true;
		containsCartesianData = false;
		containsDepthMapData = false;
		
		// check if data arrives
		latch = new CountDownLatch(1);
		myTestListener.resetLatch(latch);
		myTestListener.reset();
		await = latch.await(5000, TimeUnit.MILLISECONDS);
		if(await) {
			myData = myTestListener.getData().getCopy();
			
			if (myData != null) {
				//print out all available channels
				System.out.println("Should be [DepthMap, Cartesian]:" + myData.getAvailableChannels());
				
				containsPolarData = myData.getAvailableChannels().contains("Polar2D");
				containsCartesianData = myData.getAvailableChannels().contains("Cartesian");
				containsDepthMapData = myData.getAvailableChannels().contains("DepthMap");
			}	
			
			//if the data contains the searched data channels write them out to a xml file
			if (containsDepthMapData && containsCartesianData)
			{
				String metaData = ((Data)myData).getMetaData();
				String userDir = System.getProperty("user.dir");
				String channels = myData.getAvailableChannels().toString().replaceAll(",", "_");
				String filename = userDir + "\\help\\format\\ExampleBlobXMLMetadata_" + deviceName + "_" + channels + ".xml".replaceAll(" ", "");
				File file = new File(filename);
				file.createNewFile();
				PrintWriter out = new PrintWriter(filename); 
				out.println(metaData);
				out.close();
			}
		}
		else {
			System.out.println("Did not receive any blob.");
			dataReceiver.stopListening();
			return;
		}
		
		// we stop receiving
		dataReceiver.stopListening();
		
		// we disable depth map data
		if(!myDeviceConfiguration.disableDataChannel("DepthMap")) {
			System.out.println("Disabling depthmap data channel failed");
			return;
		}
			
		// we start receiving
		dataReceiver.startListening();
		
		containsPolarData = true;
		containsCartesianData = false;
		containsDepthMapData = true;
		
		// check if data arrives
		myTestListener.reset();
		latch = new CountDownLatch(1);
		myTestListener.resetLatch(latch);
		await = latch.await(5000, TimeUnit.MILLISECONDS);
		if(await) {
			myData = myTestListener.getData().getCopy();
			
			if (myData != null) {
				//print out all available channels
				System.out.println("Should be [Cartesian]:" + myData.getAvailableChannels());
				
				containsPolarData = myData.getAvailableChannels().contains("Polar2D");
				containsCartesianData = myData.getAvailableChannels().contains("Cartesian");
				containsDepthMapData = myData.getAvailableChannels().contains("DepthMap");
			}	
			
			//if the data contains the searched data channels write them out to a xml file
			if (containsCartesianData)
			{
				String metaData = ((Data)myData).getMetaData();
				String userDir = System.getProperty("user.dir");
				String channels = myData.getAvailableChannels().toString().replaceAll(",", "_");
				String filename = userDir + "\\help\\format\\ExampleBlobXMLMetadata_" + deviceName + "_" + channels + ".xml".replaceAll(" ", "");
				File file = new File(filename);
				file.createNewFile();
				PrintWriter out = new PrintWriter(filename); 
				out.println(metaData);
				out.close();
			}
		}
		else {
			System.out.println("Did not receive any blob.");
			return;
		}
		
		// we stop receiving
		dataReceiver.stopListening();
		
		// we enable depth map data
		if(!myDeviceConfiguration.enableDataChannel("DepthMap")) {
			System.out.println("Enabling depthmap data channel failed");
			return;
		}
		// we disable Cartesian data
		if(!myDeviceConfiguration.disableDataChannel("Cartesian")) {
			System.out.println("Could not disable Cartesian data channel.");
			return;
		}
			
		// we start receiving
		dataReceiver.startListening();
		
		containsPolarData = true;
		containsCartesianData = true;
		containsDepthMapData = false;
		
		// check if data arrives
		myTestListener.reset();
		latch = new CountDownLatch(1);
		myTestListener.resetLatch(latch);
		await = latch.await(5000, TimeUnit.MILLISECONDS);
		if(await) {
			myData = myTestListener.getData().getCopy();
			
			if (myData != null) {
				//print out all available channels
				System.out.println("Should be [DepthMap]:" + myData.getAvailableChannels());
				
				// Last round: the flags are read, but no file is written.
				containsPolarData = myData.getAvailableChannels().contains("Polar2D");
				containsCartesianData = myData.getAvailableChannels().contains("Cartesian");
				containsDepthMapData = myData.getAvailableChannels().contains("DepthMap");
			}	
		}
		else {
			System.out.println("Did not receive any blob.");
			dataReceiver.stopListening();
			return;
		}
		
		// we stop receiving
		dataReceiver.stopListening();
		
		// we disable Cartesian data reduction
		if(!myDeviceConfiguration.getCartesianReduction().disable()) {
			// A failure here is only reported; logout and disconnect still follow.
			System.out.println("Disabling Cartesian data reduction failed");
		}
		
		// log out before disconnecting:
		myDevice.logout();
		
		// now, we can disconnect:
		myDevice.disconnect();
		
	}
	
}
