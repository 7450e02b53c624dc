package de.galrivio.sopas.firmwaredownload.div05.stagload.common;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.comm.CommPortIdentifier;
import javax.comm.NoSuchPortException;
import javax.comm.PortInUseException;
import javax.comm.SerialPort;

/**
 * Simple helper to open and close a serial port.
 *
 */
public final class SerialPortHelper
{
	/** The logger in use. */
	private static final Logger LOG = Logger.getLogger(SerialPortHelper.class.getName());

	/** The owner name passed when opening a port. */
	private static final String PORT_OWNER = "SopasET"; //$NON-NLS-1$

	/** The requested timeout when opening a port. */
	private static final int PORT_OPEN_TIMEOUT = 2000;

	/**
	 * List of the currently opened ports.
	 */
	private static List<String> ms_portsInUse;

	/**
	 * Ask the port manager for the serial port and checks if it is a serial port.
	 * @param portName the name of the port to use.
	 * @return the port identifier.
	 * @throws NoSuchPortException if no such serial port is found.
	 */
	private static CommPortIdentifier identifySerialPort(String portName) throws NoSuchPortException
	{
		// A port that exists but is not serial gives null rather than an exception, so callers
		// must check for null as well as catching.
		CommPortIdentifier l_portIdentifier = null;
		try
		{
			l_portIdentifier = CommPortIdentifier.getPortIdentifier(portName);
			if (l_portIdentifier != null)
			{
				if (l_portIdentifier.getPortType() != CommPortIdentifier.PORT_SERIAL)
				{
					LOG.log(Level.WARNING, "Port {0} is not a serial port.", portName); //$NON-NLS-1$
					l_portIdentifier = null;
				}
			}
			else
			{
				LOG.log(Level.SEVERE, "Got no PortIdentifier for {0}.", portName); //$NON-NLS-1$
			}
			return l_portIdentifier;
		}
		catch (NoSuchPortException e)
		{
			LOG.log(Level.WARNING, "No Such Port: {0}", portName); //$NON-NLS-1$
			// Rethrown after logging so the caller still sees which port name failed.
			throw e;
		}
	}

	/**
	 * Open the requested serial port with our special parameters.
	 * @param portName The name of the serial port. (e.g. COM1)
	 * @return the opened serial port or null in case of error opening the port (the reason is shown in the log).
	 * @throws NoSuchPortException if no such serial port is found. (Also logs a warning message)
	 * @throws PortInUseException if Port is in use. (Also logs a warning message)
	 */
	public static SerialPort openSerialPort(String portName)
				throws NoSuchPortException, PortInUseException
	{
		SerialPort l_result = null;
		CommPortIdentifier l_portIdent = identifySerialPort(portName);
		if (l_portIdent != null)
		{
			try
			{
				// Waits up to 2000 ms for the current owner to release the port before a
				// PortInUseException is thrown.
				l_result = l_portIdent.open(PORT_OWNER, PORT_OPEN_TIMEOUT);
				if (l_result != null)
				{
					// The list is created on first successful open, so it stays null until some
					// port has been opened here.
					if (ms_portsInUse == null)
					{
						// No port in use yet - so create the list of opened ports.
						ms_portsInUse = new ArrayList<String>();
					}
					// Recorded by name; closeSerialPort only closes ports whose name is in this
					// list.
					ms_portsInUse.add(l_result.getName());
				}
			}
			catch (PortInUseException e)
			{
				// The current owner is read before rethrowing so the log names who holds the port.
				String l_currentOwner = l_portIdent.getCurrentOwner();
				LOG.log(Level.WARNING, "Port {0} is already in use by {1}", //$NON-NLS-1$
						new Object[]{portName, l_currentOwner}
				);
				throw e;
			}
		}
		return l_result;
	}

	/**
	 * If the given port is properly opened - close it.
	 * @param port the port to close.
	 */
	public static void closeSerialPort(SerialPort port)
	{
		if (port != null)
		{
			String l_portName = port.getName();
			// If nothing was ever opened through this helper, the port is left open and nothing is
			// logged.
			if (ms_portsInUse != null)
			{
				// Only ports opened by openSerialPort are closed; any other port is left open with
				// a warning. remove takes out one entry per close.
				if (ms_portsInUse.contains(l_portName))
				{
					port.close();
					ms_portsInUse.remove(l_portName);
				}
				else
				{
					LOG.log(Level.WARNING, "Cannot close alien port {0}.", l_portName); //$NON-NLS-1$
				}
			}
		}
	}
}
