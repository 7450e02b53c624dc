/*
 * Extends the base order factory with five orders that address devices and networks instead of
 * items. Each method takes the queue the order registers with and the listener that receives its
 * result.
 */
package de.galrivio.sopas.communication.sync.order;

import de.galrivio.sopas.utils.ByteBuffer;

/**
 * Factory for creating the remote scan, DX scan, join network, find me and set network address orders.
 */
public interface ICola2OrderFactory extends IOrderFactory
{
	IOrder getRemoteScanOrder(IMessageQueue msgQueue, IOrderListener orderListener, 
			int timeout, int interfaceNumber);

	IOrder getDXScanOrder(IMessageQueue msgQueue, IOrderListener orderListener, 
			int timeout, int interfaceNumber);

	IOrder getJoinNetworkOrder(IMessageQueue msgQueue, IOrderListener orderListener, 
			int timeout, ByteBuffer networkInterface);

	/**
	 * Unlike the scan and join orders, here the timeout comes last, after the device and interface
	 * arguments.
	 */
	IOrder getRemoteFindMeOrder(IMessageQueue msgQueue, IOrderListener orderListener,
			byte[] deviceId, int interfaceNumber, int reserved, int timeout);

	IOrder getRemoteSetNetworkAddressOrder(IMessageQueue msgQueue, IOrderListener orderListener,
			byte[] deviceId, int interfaceNumber, byte[] networkAddress, 
			byte[] subnetMask, byte[] gateway, boolean persistent, int timeout);
}
