package de.galrivio.sopas.scl.internal.communication;

import de.galrivio.sopas.communication.cola.CoLaDialect;
import de.galrivio.sopas.communication.cola.ConnectInfo;
import de.galrivio.sopas.communication.cola.ConnectionFactory;
import de.galrivio.sopas.communication.cola.IConnectionFactory;
import de.galrivio.sopas.communication.cola.IPacketConnection;
import de.galrivio.sopas.scl.Baudrate;
import de.galrivio.sopas.scl.ColaSerialSettings;
import de.galrivio.sopas.scl.Databits;
import de.galrivio.sopas.scl.DescriptionProvider;
import de.galrivio.sopas.scl.IConnection;
import de.galrivio.sopas.scl.Parity;
import de.galrivio.sopas.scl.Stopbits;
import de.galrivio.sopas.scl.iolink.IOLinkUtils;
import de.galrivio.sopas.scl.iolink.TransparentModeDatabits;
import de.galrivio.sopas.scl.iolink.TransparentModeParameters;
import de.galrivio.sopas.scl.iolink.TransparentModeParity;
import de.galrivio.sopas.utils.ByteBuffer;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Serial (RS232) CoLa connection. Before the base connect it can send a SiLink wakeup over a
 * separate short-lived connection and switch the port into transparent mode.
 */
public final class ColaSerialConnection extends ColaConnection<ColaSerialSettings>
{
	private static final Logger LOG = Logger.getLogger(ColaSerialConnection.class.getName());

	private static final ByteBuffer SILINK_WAKEUP;
	/**
	 * The wakeup sends three packets with a 50 ms pause after each, so it adds at least about 150
	 * ms before the real connect starts.
	 */
	private static final long SILINK_WAKEUP_DELAY = 50;
	private static final Map<String, String> SILINK_WAKEUP_SETTINGS;
	private static final int SILINK_WAKEUP_NUMBER_OF_LOOPS = 3;

	/**
	 * Default busy timeout in ms for the serial connection.
	 */
	private static final int DEFAULT_BUSY_TIMEOUT = 6000;

	static
	{
		final ByteBuffer wakeup = new ByteBuffer();
		final byte[] wakeupBytes = new byte[]{0x17, 0x03, 0, 0x01, 0x03}; // SiLink wakeup packet
		SILINK_WAKEUP = wakeup.append(wakeupBytes);

		// These wakeup settings are fixed at 115200 baud, 8 data bits, even parity, 1 stop bit and
		// CoLa A framing and serialization. They do not depend on the user's serial settings, and
		// only PORTNAME is added per call.
		final Map<String, String> l_tmp = new HashMap<String, String>();
		l_tmp.put("COMMSERVER_VARIANT", "RS232");
		l_tmp.put("BAUDRATE", "115200");
		l_tmp.put("DATABITS", "8");
		l_tmp.put("PARITY", "even");
		l_tmp.put("STOPBITS", "1");
		l_tmp.put("SERIALIZATION_DIALECT", CoLaDialect.COLA_A.getName());
		l_tmp.put("FRAMING_DIALECT", CoLaDialect.COLA_A.getName());

		SILINK_WAKEUP_SETTINGS = Collections.unmodifiableMap(l_tmp); // Freeze collection so it cannot be modified
	}

	/**
	 * Create new serial connection using settings,description provider and update mode.
	 *
	 * @param settings
	 *            settings to open connection with.
	 * @param descriptionProvider
	 *            for the scanned SOPAS tree
	 * @param evaluateConditions
	 *            true if the handler should evaluate value conditions
	 * @param fireValueChange
	 *            true if the handler should fire value change event for changed variables
	 */
	public ColaSerialConnection(final ColaSerialSettings settings, final DescriptionProvider descriptionProvider,
			final boolean evaluateConditions, final boolean fireValueChange)
	{
		this(settings, descriptionProvider, new ConnectionFactory(), evaluateConditions, fireValueChange);
	}

	/**
	 * Constructor with an explicit connection factory.
	 *
	 * @param settings
	 *            to open connection with.
	 * @param descriptionProvider
	 *            for the scanned SOPAS tree
	 * @param connectionFactory
	 *            connection factory to be used to create packet connection. Can be used to pass a test mock.
	 * @param evaluateConditions
	 *            true if the handler should evaluate value conditions
	 * @param fireValueChange
	 *            true if the handler should fire value change event for changed variables
	 */
	public ColaSerialConnection(final ColaSerialSettings settings, final DescriptionProvider descriptionProvider,
			final IConnectionFactory connectionFactory, final boolean evaluateConditions, final boolean fireValueChange)
	{
		super(settings, descriptionProvider, connectionFactory, evaluateConditions, fireValueChange);
	}

	/**
	 * This is set only after a successful enable and is never reset here. A later connect() on the
	 * same instance therefore skips enabling transparent mode again.
	 */
	private boolean m_transparentModeEnabled = false;

	/**
	 * The order is state, then wakeup, then transparent mode, then the base connect. Wakeup and
	 * transparent-mode failures are only logged, and connect goes on anyway.
	 */
	@Override
	public void connect() throws IOException
	{
		setState(IConnection.State.GOING_ONLINE);

		if (getSettings().isSILinkWakeupEnabled())
		{
			doSiLinkWakeup();
		}

		if (getSettings().isSILink2TransparentModeEnabled() && !m_transparentModeEnabled)
		{
			doEnableTransparentMode();
		}

		super.connect();
	}

	/**
	 * Sends the command to enable transparent mode on the serial port that should be used for communication
	 */
	private void doEnableTransparentMode()
	{
		final TransparentModeParameters l_tmParams = new TransparentModeParameters();

		// set baudrate
		l_tmParams.setBaudrate(getSettings().getTransparentModeBaudrate());

		final TransparentModeDatabits l_tranparentModeDatabits = getSettings().getTranparentModeDatabits();

		final TransparentModeParity l_transparentModeParity = getSettings().getTransparentModeParity();

		// set tranmission flags:
		// 8 = 0x08 = 2^3 = bin '001 000' = dec 8
		// combined with the switches for parity and databits
		final int l_transFlage = l_tranparentModeDatabits.getTransparentModeValue()
				| l_transparentModeParity.getTransparentModeValue() | 0x00000008;
		l_tmParams.setTransmissionFlags(l_transFlage);

		// set return pattern defined in the settings and its length
		final byte[] l_returnPatternBytes = getSettings().getTransparentModeReturnPattern().getBytes();

		// The length comes from the same array as the pattern, so the two always agree.
		// String.getBytes() uses the platform default charset.
		l_tmParams.setReturnPattern(l_returnPatternBytes);
		l_tmParams.setReturnPatternLength(l_returnPatternBytes.length);

		// A nonzero return value and any thrown exception are both treated as failure. Either way
		// the flag stays false and connect continues.
		try
		{
			// send the command to enable transparent mode
			final long l_enableTransparentMode = IOLinkUtils.enableTransparentMode(
					getSettings().getPortName(), l_tmParams);

			// check that transparent mode has successfully been enabled
			if (l_enableTransparentMode != 0)
			{
				// if no success, log that information
				LOG.severe(new StringBuilder("Could not enable tranparent mode on ").append(getSettings().getPortName())
						.append(". Return value is: ").append(l_enableTransparentMode).toString());
				// this will just continue without transparent mode enabled
			}
			else
			{
				// if successful, mark that for further steps and log that communication will be using transparent
				// mode
				m_transparentModeEnabled = true;
				LOG.severe(new StringBuilder("Successfully enabled transparent mode on ")
						.append(getSettings().getPortName()).toString());
			}
		}
		// catch any exception thrown while calling the wrapper library
		catch (final Exception e)
		{
			// if there is an exception, log that information
			LOG.severe(new StringBuilder("Could not enable tranparent mode on ").append(getSettings().getPortName())
					.append(": ").append(e.getMessage()).toString());
			// this will just continue without transparent mode enabled
		}
	}

	@Override
	protected ConnectInfo createConnectInfo()
	{
		// This starts from the base class entries and overrides the transport keys with string
		// values. BUSY_TIMEOUT is added only when a timeout provider exists, with 6000 ms passed
		// as the default.
		Map<String, Object> l_ret = new HashMap<String, Object>(super.createConnectInfo());
		l_ret.put("COMMSERVER_VARIANT", "RS232");
		l_ret.put("PORTNAME", getSettings().getPortName());
		// Each resolve throws IllegalArgumentException for an enum constant it does not list. A
		// null setting throws NullPointerException at the switch.
		l_ret.put("BAUDRATE", resolve(getSettings().getBaudrate()));
		l_ret.put("DATABITS", resolve(getSettings().getDatabits()));
		l_ret.put("PARITY", resolve(getSettings().getParity()));
		l_ret.put("STOPBITS", resolve(getSettings().getStopbits()));
		l_ret.put("DTR", Boolean.toString(getSettings().getDTREnabled()));
		if (m_timeoutProvider != null)
		{
			l_ret.put("BUSY_TIMEOUT",
					String.valueOf(m_timeoutProvider.getMaximumTransferDuration(DEFAULT_BUSY_TIMEOUT)));
		}
		return new ConnectInfo(l_ret);
	}

	@Override
	protected final IPacketConnection createPacketConnection(ConnectInfo connectInfo)
	{
		return getConnectionFactory().createPacketConnection(connectInfo);
	}

	/**
	 * Send so called sylink wakeup packets over a separate connection to the device.
	 */
	private void doSiLinkWakeup()
	{
		// The shared frozen map is copied so PORTNAME can be added per port.
		final Map<String, String> l_connectInfo = new HashMap<String, String>(SILINK_WAKEUP_SETTINGS);
		l_connectInfo.put("PORTNAME", getSettings().getPortName());

		// This uses a new ConnectionFactory rather than the injected one, so a factory passed to
		// the constructor never sees the wakeup connection.
		final IPacketConnection l_packetConnection =
				new ConnectionFactory().createPacketConnection(new ConnectInfo(l_connectInfo));

		try
		{
			try
			{
				l_packetConnection.connect();
				for (int i = 0; i < SILINK_WAKEUP_NUMBER_OF_LOOPS; i++)
				{
					l_packetConnection.sendPacket(SILINK_WAKEUP);
					Thread.sleep(SILINK_WAKEUP_DELAY);
				}
			}
			catch (InterruptedException e)
			{
				// This restores the interrupt flag for callers, and the remaining wakeup packets
				// are skipped.
				Thread.currentThread().interrupt();
			}
			finally
			{
				// disconnect() runs even if connect() or sending failed. Any IOException from
				// these steps is logged as a warning and swallowed.
				l_packetConnection.disconnect();
			}
		}
		catch (IOException e)
		{
			LOG.log(Level.WARNING, new StringBuilder("SiLink Wakeup failed for ").append(getSettings().getPortName())
					.append(" (").append(e.getMessage()).append(")").toString());
		}
	}

	/**
	 * @param p_baudrate
	 *            The baudrate.
	 * @return Connection info string for baudrate.
	 */
	private static String resolve(Baudrate p_baudrate)
	{
		switch (p_baudrate)
		{
			case _4800:
				return "4800";
			case _460800:
				return "460800";
			case _1200:
				return "1200";
			case _250000:
				return "250000";
			case _500000:
				return "500000";
			case _9600:
				return "9600";
			case _38400:
				return "38400";
			case _2400:
				return "2400";
			case _19200:
				return "19200";
			case _57600:
				return "57600";
			case _921600:
				return "921600";
			case _230400:
				return "230400";
			case _115200:
				return "115200";
			default:
				throw new IllegalArgumentException();
		}
	}

	/**
	 * @param databits
	 *            The databits
	 * @return Connection info string for databits
	 */
	private static String resolve(Databits databits)
	{
		switch (databits)
		{
			case _5:
				return "5";
			case _7:
				return "7";
			case _6:
				return "6";
			case _8:
				return "8";
			default:
				throw new IllegalArgumentException();
		}
	}

	/**
	 * @param parity
	 *            The parity
	 * @return Connection info string for parity.
	 */
	private static String resolve(Parity parity)
	{
		switch (parity)
		{
			case NONE:
				return "none";
			case ODD:
				return "odd";
			case EVEN:
				return "even";
			default:
				throw new IllegalArgumentException();
		}
	}

	/**
	 * @param stopbits
	 *            The stopbits
	 * @return Connection info string for stopbits
	 */
	private static String resolve(Stopbits stopbits)
	{
		switch (stopbits)
		{
			case _1:
				return "1";
			case _2:
				return "2";
			default:
				throw new IllegalArgumentException();
		}
	}

	@Override
	public String createDisplayInfo()
	{
		// The display text is just the port name.
		StringBuffer l_ret =
				new StringBuffer();
		l_ret.append(createConnectInfo().get("PORTNAME"));
		return l_ret.toString();
	}
}
