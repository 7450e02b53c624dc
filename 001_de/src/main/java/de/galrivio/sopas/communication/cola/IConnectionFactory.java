package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.HubAddress;
import de.galrivio.sopas.utils.RemotePath;

import java.util.List;

/**
 * This is the topmost level of the Telegram API. Here all createTypes are
 * located to create the right Types. The path is always:<br>
 * <br>
 * ConnectInfo -> IPacketConnection -> TelegramConnection -> TelegramMasterConnection
 * 
 */
public interface IConnectionFactory {

	/**
	 * Names of the transport variants a ConnectInfo can stand for. Per the doc below, cola2
	 * addresses also use TCP.
	 */
	public static final String VARIANT_TCP = "TCP";
	public static final String VARIANT_UDP = "UDP";
	public static final String VARIANT_RS232 = "RS232";
	public static final String VARIANT_USB = "USB";
	public static final String VARIANT_SERIALLINK = "SerialLink";
	public static final String VARIANT_OD_SERIES = "ODSeries";

	/**
	 * This method create a new Packet connection out of a connect info given.
	 * No open() is done. The connect-info has to match with the variant
	 * <br><br>
	 * TCP for {@link TcpAddress} URI with the scheme "<tt>tcp://</tt>".<br>
   * UDP for {@link UdpAddress} URI with the scheme "<tt>udp://</tt>".<br>
   * SerialLink for {@link SerialLinkAddress} URI with the scheme "<tt>slc://</tt>".<br>
   * USB for {@link UsbAddress} URI with the scheme "<tt>usb://</tt>".<br>
   * TCP for {@link Cola2Address} URI with the scheme "<tt>cola2://</tt>".<br>
	 * 
	 * @param descriptor connection info
	 * @return new PacketConnection that is uninitialized
	 */
	public IPacketConnection createPacketConnection(ConnectInfo descriptor);

	/**
	 * This method adds the telegram layer to the PacketConnection
	 * 
	 * @param connection
	 *            the IPacketConnection which is used within the telegram
	 *            connection
	 * @param descriptor
	 *            descriptor. This has not to match with the descriptor from the
	 *            createPacketConnection()
	 * @return new Connection that is uninitialized
	 */
	public ITelegramConnection createTelegramConnection(final IPacketConnection connection,
			final ConnectInfo descriptor);

	/**
	 * This method adds the telegram layer to the PacketConnection and hub
	 * functions
	 * 
	 * @param connection
	 *            the IPacketConnection which is used within the telegram
	 *            connection
	 * @param descriptor
	 *            descriptor. This has not to match with the descriptor from the
	 *            createPacketConnection()
	 * @return new Connection that is uninitialized
	 */
	public ITelegramMasterConnection createTelegramMasterConnection(final IPacketConnection connection,
			final ConnectInfo descriptor);

	/**
	 * Create a child <b>TelegramConnection</b> at <b>HubAddress</b> based on the <b>cola2Connection</b>.
	 * 
	 * @param cola2Connection Any <b>TelegramConnection</b>
	 * @param hubAddress address of the child
	 * @return created <b>TelegramConnection</b>
	 */
	public ITelegramConnection createTelegramConnection(ITelegramConnection cola2Connection, HubAddress hubAddress);

	/**
	 * This method creates a new IScanner for that can call {@link IScanner#scanBroadcast(java.util.Set, PacketConnectionListener)} and {@link IScanner#scan(
	 * ConnectInfo, PacketConnectionListener)} . This method only creates an IScanner it will <b>NOT</b> open sockets or anything.
	 */
	public IScanner createScanner();

	/**
	 * Builds a telegram connection on top of an existing one, addressed through the given remote
	 * paths. An empty list is not handled specially here.
	 */
	ITelegramConnection createCola2TelegramConnection(ITelegramConnection telegramConnection, List<RemotePath> list);
}
