package de.galrivio.svs.api;

import de.galrivio.svs.api.ag.ICartesianData;
import de.galrivio.svs.api.ag.IDepthMapData;
import de.galrivio.svs.api.ag.IPolar2DData;

import java.util.ArrayList;

/**
 * Data packet as received by the SICK Visionary. Allows access to different 
 * data representations.
 *
 */
public interface IData {
	/**  
	 * Copies the data.
	 * @return copy of data object.  
	 */
	IData getCopy();
	
	/**
	 * Returns available channels for this data packet. 
	 * @return list of channel names as defined in IDataChannel.
	 */
	ArrayList<String> getAvailableChannels();

	/**
	 * Returns DepthMapData of the data packet if available.
	 * @return DepthMapData or null
	 */
	IDepthMapData getDepthMapData();

	/**
	 * Returns Polar2DData of the data packet if available.
	 * @return Polar2DData or null
	 */
	IPolar2DData getPolar2DData();

	/**
	 * Returns CartesianData of the data packet if available.
	 * @return CartesianData or null
	 */
	ICartesianData getCartesianData();
}
