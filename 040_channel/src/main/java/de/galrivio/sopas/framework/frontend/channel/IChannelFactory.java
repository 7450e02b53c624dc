package de.galrivio.sopas.framework.frontend.channel;

/**
 * Creates a {@link IChannel} for a given {@link IDeviceObject}.<br>
 * The factory may manage channels for several {@link IDeviceObject}s, distinguished by the key
 * when creating a channel.
 * Device objects are added to the factory in order to allow the creation of a channel for it.
 */
public interface IChannelFactory {
	/**
	 * Role name for this factory.<br>
	 */
	public static final String ROLE = "ChannelFactory";

	/**
	 * Returns a {@link IChannel} allowing access to the device specified by <code>deviceKey</code>.<br>
	 * 
	 * @param deviceKey
	 *        the key which specifies the {@link IDeviceObject} accessed by the channel.
	 * @param channelKey
	 *        the key addressing the requested channel, may be <code>null</code>.
	 * @return the {@link IChannel} instance which gives access to the device used by the
	 *         <code>device</code>
	 * @throws InitializationException in case no device could be found matching <code>deviceKey</code>.
	 */
	public IChannel getChannel(String deviceKey, String channelKey) throws InitializationException;


	/**
	 * Adds a device to the factory such that the factory then could create a channel for the device.
	 * @param key
	 * 		  the device identification key
	 * @param obj
	 * 		  the device object.
	 */
	public void addDevice(String key, Object obj);

	/**
	 * Removes a device from the factory.
	 * @param key
	 *        the device identification key.
	 */
	public void removeDevice(String key);
}
