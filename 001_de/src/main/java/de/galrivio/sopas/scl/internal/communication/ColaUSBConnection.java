package de.galrivio.sopas.scl.internal.communication;

import de.galrivio.sopas.communication.cola.ConnectInfo;
import de.galrivio.sopas.communication.cola.ConnectionFactory;
import de.galrivio.sopas.communication.cola.IConnectionFactory;
import de.galrivio.sopas.communication.cola.IPacketConnection;
import de.galrivio.sopas.communication.cola.USBScanner;
import de.galrivio.sopas.scl.ColaUSBSettings;
import de.galrivio.sopas.scl.DescriptionProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * USB CoLa connection, addressed by device path, with per-pipe transfer timeouts and short-packet
 * flags.
 */
public final class ColaUSBConnection extends ColaConnection<ColaUSBSettings>
{

	/**
	 * Constructor intended to be used by clients.
	 *
	 * @param settings
	 *            of the connection
	 * @param descriptionProvider
	 *            for the scanned SOPAS tree
	 * @param evaluateConditions
	 *            true if the handler should evaluate value conditions
	 * @param fireValueChange
	 *            true if the handler should fire value change event for changed variables
	 */
	public ColaUSBConnection(final ColaUSBSettings settings, final DescriptionProvider descriptionProvider,
			final boolean evaluateConditions, final boolean fireValueChange)
	{
		this(settings, descriptionProvider, new ConnectionFactory(), evaluateConditions, fireValueChange);
	}

	/**
	 * Constructor for test purposes.
	 *
	 * @param settings
	 *            of the connection
	 * @param descriptionProvider
	 *            for the scanned SOPAS tree
	 * @param connectionFactory
	 *            connection factory to be used to create packet connection. Can be used to pass a test mock.
	 * @param evaluateConditions
	 *            true if the handler should evaluate value conditions
	 * @param fireValueChange
	 *            true if the handler should fire value change event for changed variables
	 */
	ColaUSBConnection(final ColaUSBSettings settings, final DescriptionProvider descriptionProvider,
			final IConnectionFactory connectionFactory, final boolean evaluateConditions, final boolean fireValueChange)
	{
		super(settings, descriptionProvider, connectionFactory, evaluateConditions, fireValueChange);
	}

	@Override
	protected ConnectInfo createConnectInfo()
	{
		Map<String, Object> l_ret = new HashMap<String, Object>(super.createConnectInfo());
		l_ret.put("COMMSERVER_VARIANT", "USB");
		l_ret.put("USB_DEVICEPATH", getSettings().getUSBDevicePath());
		// Timeouts become decimal strings and the short-packet flags become "true" or "false".
		l_ret.put("USB_INPUT_PIPE_TRANSFER_TIMEOUT", Long.toString(getSettings().getUSBInputPipeTransferTimeout()));
		l_ret.put("USB_OUTPUT_PIPE_TRANSFER_TIMEOUT", Long.toString(getSettings().getUSBOutputPipeTransferTimeout()));
		l_ret.put("USB_INPUT_PIPE_SHORT_PACKET_TERMINATE", Boolean.toString(getSettings().isUSBInputPipeShortPacketTerminate()));
		l_ret.put("USB_OUTPUT_PIPE_SHORT_PACKET_TERMINATE", Boolean.toString(getSettings().isUSBOutputPipeShortPacketTerminate()));
		l_ret.put("CONNECT_TIMEOUT", Integer.toString(getSettings().getConnectTimeout()));
		if (m_timeoutProvider != null)
		{
			// BUSY_TIMEOUT is present only with a timeout provider, using a 6000 ms default.
			l_ret.put("BUSY_TIMEOUT",
					String.valueOf(m_timeoutProvider.getMaximumTransferDuration(6000)));
		}
		return new ConnectInfo(l_ret);
	}

	@Override
	protected final IPacketConnection createPacketConnection(final ConnectInfo connectInfo)
	{
		return getConnectionFactory().createPacketConnection(connectInfo);
	}

	@Override
	public String createDisplayInfo()
	{
		// The fallback is plain "USB". It is kept when the path is null or empty, or when no
		// serial number is available.
		String l_result = "USB";
		final String l_devicePath = (String) createConnectInfo().get("USB_DEVICEPATH");

		// The USB device lookups run only for a non-empty path.
		if ((l_devicePath != null) && !l_devicePath.isEmpty())
		{
			final String l_productName = USBScanner.getUsbDeviceProductName(l_devicePath);
			final String l_serialNumber = USBScanner.getUsbDeviceSerialNumber(l_devicePath);

			if ((l_productName != null) && (l_serialNumber != null) && !l_productName.isEmpty()
					&& !l_serialNumber.isEmpty())
			{
				// Both product name and serial number must be non-empty, e.g. "USB - <product> -
				// <serial>".
				l_result = new StringBuilder("USB - ").append(l_productName).append(" - ").append(l_serialNumber)
						.toString();
			}
			else if ((l_serialNumber != null) && !l_serialNumber.isEmpty())
			{
				// With only a serial number the result is "USB - <serial>". A product name without
				// a serial number is never shown.
				l_result = new StringBuilder("USB - ").append(l_serialNumber).toString();
			}
		}

		return l_result;
	}
}
