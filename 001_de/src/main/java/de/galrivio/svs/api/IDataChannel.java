package de.galrivio.svs.api;

/**
 * Different channels for data packets. One data packet may contain 
 * representations on one or more channels.
 *
 */
public interface IDataChannel {

	/**
	 * These strings are the channel names listed by IData.getAvailableChannels and used by the
	 * enable and disable calls of IDeviceConfiguration.
	 */
	public static final String DEPTHMAP = "DepthMap";
	public static final String POLAR2D = "Polar2D";
	public static final String CARTESIAN = "Cartesian";
}
