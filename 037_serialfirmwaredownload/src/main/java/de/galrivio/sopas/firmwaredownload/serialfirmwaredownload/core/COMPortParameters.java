package de.galrivio.sopas.firmwaredownload.serialfirmwaredownload.core;

import de.galrivio.sopas.framework.common.BadChannelInfoException;
import de.galrivio.sopas.framework.common.communication.ChannelInfo;
import de.galrivio.sopas.framework.common.xml.XML;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The class to represent parameters for scanning, which can be instantiated and loaded from a map or an XML string.
 * Baudrates: 1200, 2400, 4800, 9600, 19200, 38400, 57600, 115200; DataBits: 6, 7 & 8
 */
final class COMPortParameters {
	/**
	 * Matches keys without a port prefix: a bare word such as "baudrate", or "activation."
	 * followed by a word. \w does not match '.', so "COM1.baudrate" does not match.
	 */
	public static final String REGEX_IS_GLOBAL_SETTING = "\\w+|activation\\.\\w+";
	public static final String NODE_SCANINFO = "ScanInfo";

	/** Baud rate parameter for communication; the value may be a single rate or a range "min-max" */
	private static final String PROP_BAUDRATE = "baudrate";
	/** Data bits parameter for communication */
	private static final String PROP_DATABITS = "databits";
	/** Parity for communication may be ODD, EVEN or NONE */
	private static final String PROP_PARITY = "parity";
	/** Stop bits parameter for communication */
	private static final String PROP_STOPBITS = "stopbits";
	/** Name of the property which indicates whether the port is to be scanned */
	private static final String PROP_SELECTED = "selected";

	/**
	 * Prefix to set the special parameters for activation. The prefix can be appended to any of the standard
	 * communication parameters (e.g. PROP_STOPBITS)
	 */
	private static final String PROP_SA_PREFIX = "activation.";

	/** Logger for this class */
	protected static final Logger LOG = Logger.getLogger(COMPortParameters.class.getName());

	private static final int BAUD_RATE_1200 = 1200;
	private static final int BAUD_RATE_2400 = 2400;
	private static final int BAUD_RATE_4800 = 4800;
	private static final int BAUD_RATE_9600 = 9600;
	private static final int BAUD_RATE_19200 = 19200;
	private static final int BAUD_RATE_38400 = 38400;
	private static final int BAUD_RATE_57600 = 57600;
	private static final int BAUD_RATE_115200 = 115200;

	private static final int DATA_6 = 6;
	private static final int DATA_7 = 7;
	private static final int DATA_8 = 8;

	private static final int PARITY_NONE = 0;
	private static final int PARITY_ODD = 1;
	private static final int PARITY_EVEN = 2;

	private static final int STOP_1 = 1;
	private static final int STOP_2 = 2;
	private static final int STOP_1_5 = 3;

	private static List<Integer> ms_availableBaudRates;
	private static Map<String, Integer> ms_availableDataBits;
	private static Map<String, Integer> ms_availableParity;
	private static Map<String, Integer> ms_availableStopBits;

	/** The default baudrate to use when instanciating with COMPortParameters(String) */
	private static final int DEFAULT_BAUDRATE = 19200;
	/** The default DataBits to use when instanciating with COMPortParameters(String) */
	private static final int DEFAULT_DATABITS = 8;
	/** The default STOP BITS to use when instanciating with COMPortParameters(String) */
	private static final int DEFAULT_STOPBITS = STOP_1;
	/** The default PARITY to use when instantiating with COMPortParameters(String) */
	private static final int DEFAULT_PARITY = PARITY_NONE;
	/** The default baudrate for SA to use when instanciating with COMPortParameters(String) */
	private static final int DEFAULT_BAUDRATE_SA = 19200;
	/** The default DataBits for SA to use when instanciating with COMPortParameters(String) */
	private static final int DEFAULT_DATABITS_SA = 8;
	/** The default STOP BITS for SA to use when instanciating with COMPortParameters(String) */
	private static final int DEFAULT_STOPBITS_SA = STOP_1;
	/** The default PARITY for SA to use when instantiating with COMPortParameters(String) */
	private static final int DEFAULT_PARITY_SA = PARITY_NONE;

	private static final boolean DEFAULT_SELECTED = false;

	/**
	 * The TreeMaps sort by key string, so parity lists as EVEN, NONE, ODD and stop bits as "1",
	 * "1,5", "2". All four collections are unmodifiable, so the getters return them directly.
	 */
	static
	{
		List<Integer> l_rates = new ArrayList<Integer>();
		l_rates.add(new Integer(BAUD_RATE_1200));
		l_rates.add(new Integer(BAUD_RATE_2400));
		l_rates.add(new Integer(BAUD_RATE_4800));
		l_rates.add(new Integer(BAUD_RATE_9600));
		l_rates.add(new Integer(BAUD_RATE_19200));
		l_rates.add(new Integer(BAUD_RATE_38400));
		l_rates.add(new Integer(BAUD_RATE_57600));
		l_rates.add(new Integer(BAUD_RATE_115200));
		ms_availableBaudRates = Collections.unmodifiableList(l_rates);

		SortedMap<String, Integer> l_data = new TreeMap<String, Integer>();
		l_data.put("" + DATA_6, new Integer(DATA_6));
		l_data.put("" + DATA_7, new Integer(DATA_7));
		l_data.put("" + DATA_8, new Integer(DATA_8));
		ms_availableDataBits = Collections.unmodifiableSortedMap(l_data);

		SortedMap<String, Integer> l_parity = new TreeMap<String, Integer>();
		l_parity.put("NONE", new Integer(PARITY_NONE));
		l_parity.put("ODD", new Integer(PARITY_ODD));
		l_parity.put("EVEN", new Integer(PARITY_EVEN));
		ms_availableParity = Collections.unmodifiableSortedMap(l_parity);

		SortedMap<String, Integer> l_stop = new TreeMap<String, Integer>();
		l_stop.put("1", new Integer(STOP_1));
		// The key uses a comma as decimal separator. The value is the STOP_1_5 code, not a bit
		// count.
		l_stop.put("1,5", new Integer(STOP_1_5));
		l_stop.put("2", new Integer(STOP_2));
		ms_availableStopBits = Collections.unmodifiableSortedMap(l_stop);
	}

	public static final List<Integer> getAvailableBaudRates()
	{
		return ms_availableBaudRates;
	}

	public static final Map<String, Integer> getAvailableDataBits()
	{
		return ms_availableDataBits;
	}

	public final static Map<String, Integer> getAvailableParityBits()
	{
		return ms_availableParity;
	}

	public final static Map<String, Integer> getAvailableStopBits()
	{
		return ms_availableStopBits;
	}

	/** Baudrate for activation */
	private int m_baudRateSA;
	private int m_dataBitsSA;
	private int m_stopBitsSA;
	private int m_parityBitsSA;
	/** Is this configuration active for scanning? */
	private boolean m_isSelected;
	/** Datarates for COM from lowBaudRate to uppBaudRate */
	private int m_lowBaudRateCOM;
	private int m_highBaudRateCOM;
	/** Range of datarates for COM (true) or fixed Datarate (false) */
	private boolean m_scanRangeCOM;
	/** DataBits for COM */
	private int m_dataBitsCOM;
	/** StopBits for COM */
	private int m_stopBitsCOM;
	/** Parity Bits for COM */
	private int m_parityBitsCOM;
	private String m_portName;

	public COMPortParameters(String comPortName)
	{
		m_portName = comPortName;
		setToDefaults();
	}

	public final void setToDefaults()
	{
		m_lowBaudRateCOM = DEFAULT_BAUDRATE;
		m_highBaudRateCOM = DEFAULT_BAUDRATE;
		m_scanRangeCOM = false;
		m_dataBitsCOM = DEFAULT_DATABITS;
		m_stopBitsCOM = DEFAULT_STOPBITS;
		m_parityBitsCOM = DEFAULT_PARITY;
		m_isSelected = DEFAULT_SELECTED;

		m_baudRateSA = DEFAULT_BAUDRATE_SA;
		m_dataBitsSA = DEFAULT_DATABITS_SA;
		m_stopBitsSA = DEFAULT_STOPBITS_SA;
		m_parityBitsSA = DEFAULT_PARITY_SA;
	}

	/**
	 * Scan parity is looked up by name ("NONE", "ODD", "EVEN"), while activation parity below is
	 * parsed as a number. Stop bits are parsed as an integer, so the "1,5" key from
	 * getAvailableStopBits is not accepted. A missing scan data bits or stop bits value fails in
	 * parseInt and becomes BadChannelInfoException. A missing baud rate or an unknown parity name
	 * surfaces as NullPointerException, and an unavailable baud rate as IllegalArgumentException.
	 * Activation values are optional; a missing one keeps its default.
	 */
	public static final COMPortParameters createFromChannelInfo(ChannelInfo channelInfo) throws BadChannelInfoException
	{
		try
		{
			String l_portName = (String) channelInfo.get("KEY_SELECTED_PORTS");

			String l_baudrate = (String) channelInfo.get("KEY_SCAN_BAUDRATE");

			String l_dataBits = (String) channelInfo.get("KEY_SCAN_DATABITS");

			String l_parity = (String) channelInfo.get("KEY_SCAN_PARITY");

			String l_stopBits = (String) channelInfo.get("KEY_SCAN_STOPBITS");

			String l_baudrateSA = (String) channelInfo.get("KEY_ACTIVATION_BAUDRATE");

			String l_dataBitsSA = (String) channelInfo.get("KEY_ACTIVATION_DATABITS");

			String l_paritySA = (String) channelInfo.get("KEY_ACTIVATION_PARITY");

			String l_stopBitsSA = (String) channelInfo.get("KEY_ACTIVATION_STOPBITS");

			COMPortParameters l_result = new COMPortParameters(l_portName);
			l_result.setCOMBaudRates(l_baudrate);
			l_result.setCOMDataBits(Integer.parseInt(l_dataBits));
			l_result.setCOMParityBits(ms_availableParity.get(l_parity).intValue());
			l_result.setCOMStopBits(Integer.parseInt(l_stopBits));

			if (l_baudrateSA != null)
				l_result.setSABaudRate(Integer.parseInt(l_baudrateSA));
			if (l_dataBitsSA != null)
				l_result.setSADataBits(Integer.parseInt(l_dataBitsSA));
			if (l_paritySA != null)
				l_result.setSAParityBits(Integer.parseInt(l_paritySA));
			if (l_stopBitsSA != null)
				l_result.setSAStopBits(Integer.parseInt(l_stopBitsSA));

			return l_result;
		}
		catch (NumberFormatException e)
		{
			LOG.log(Level.SEVERE, "Channel info has bad format.");
			throw new BadChannelInfoException();
		}

	}

	private void checkBaudRate(int rate)
	{
		Integer l_rateObj = new Integer(rate);
		if (getAvailableBaudRates().indexOf(l_rateObj) == -1)
		{
			LOG.log(Level.SEVERE, "{0} is not a valid baud rate.", l_rateObj);
			throw new IllegalArgumentException();
		}
	}

	public final List<Integer> getBaudRatesToScan()
	{
		Integer l_minRate = new Integer(m_lowBaudRateCOM);
		Integer l_maxRate = new Integer(m_highBaudRateCOM);

		// if no scanrange is set, then take l_minRate for the upper bound
		if (!getCOMScanRange())
		{
			l_maxRate = l_minRate;
		}

		List<Integer> l_avail = getAvailableBaudRates();
		// Both bounds must be in the available list and the lower must not exceed the upper.
		// Otherwise indexOf gives -1 or the indices cross, and subList throws. Example: range
		// 2400-19200 gives [2400, 4800, 9600, 19200], a view of the unmodifiable list.
		int l_leftPos = l_avail.indexOf(l_minRate);
		int l_rightPos = l_avail.indexOf(l_maxRate);

		// the upper index of subList is exclusive, so + 1 is needed to include
		// the upper rate
		l_avail = l_avail.subList(l_leftPos, l_rightPos + 1);
		return l_avail;
	}

	/** The Port name (f.ex. COM1) */
	public final String getCOMName()
	{
		return m_portName;
	}

	public final int getCOMDataBits()
	{
		return m_dataBitsCOM;
	}

	public final int getCOMStopBits()
	{
		return m_stopBitsCOM;
	}

	/**
	 * The parity bits used in the scan to communicate with the port
	 * 
	 * @return any of COM's parity constants (SerialPort.PARITY_NONE, SerialPort.PARITY_EVEN or
	 *         SerialPort.PARITY_ODD)
	 */
	public final int getCOMParityBits()
	{
		return m_parityBitsCOM;
	}

	/** If a scanrange is set, return the lower boundary of it. */
	public final int getCOMBaudRate()
	{
		return m_lowBaudRateCOM;
	}

	public final void setCOMBaudRate(int baudrate)
	{
		// Unlike setCOMBaudRates, this does not check the rate against the available list. An
		// unlisted rate makes getBaudRatesToScan throw.
		m_lowBaudRateCOM = baudrate;

		// if we are not in scaning mode, treat the lower baudrate as the fixed
		// rate
		if (!getCOMScanRange())
			setUpperCOMBaudRate(baudrate);
	}

	/**
	 * If a scanrange is set, return the upper boundary of baudrates used in the scan to configure the port. If no range
	 * is set, return the baudrate fixed
	 * 
	 * @return int
	 */
	public final int getUpperCOMBaudRate()
	{
		return m_highBaudRateCOM;
	}

	/**
	 * Set the upper boundary of the scan, if any. If no scan-range is set, this has no effect.
	 */
	public final void setUpperCOMBaudRate(int baudRate)
	{
		if (m_scanRangeCOM)
			m_highBaudRateCOM = baudRate;
	}

	public final boolean getCOMScanRange()
	{
		return m_scanRangeCOM;
	}

	/**
	 * Configure the scan for the port, so that either a range of baudrate shall be used or does a fixed baudrate
	 * suffice. In both cases the upper boundary of the baudrate is reset to the lower baudrate
	 */
	public final void setCOMScanRange(boolean isRange)
	{
		m_scanRangeCOM = isRange;
		m_highBaudRateCOM = m_lowBaudRateCOM;
	}

	public final boolean getIsSelected()
	{
		return m_isSelected;
	}

	public final int getSAStopBits()
	{
		return m_stopBitsSA;
	}

	public final int getSAParityBits()
	{
		return m_parityBitsSA;
	}

	public final int getSADataBits()
	{
		return m_dataBitsSA;
	}

	public final int getSABaudRate()
	{
		return m_baudRateSA;
	}

	public final void setCOMName(String value)
	{
		m_portName = value;
	}

	public final void setCOMDataBits(int value)
	{
		m_dataBitsCOM = value;
	}

	public final void setCOMStopBits(int value)
	{
		m_stopBitsCOM = value;
	}

	public final void setCOMParityBits(int value)
	{
		m_parityBitsCOM = value;
	}

	public final void setCOMBaudRates(String sBaudRates)
	{
		// if scanning is done with a range of baudrates then store the baud
		// rates in format minBaud-maxBaud
		// if a range of 1200-57600 then use string "1200-57600"

		int l_pos = sBaudRates.indexOf("-");
		// Only the first '-' splits, so "1200-2400-4800" fails on "2400-4800", and a leading '-'
		// leaves an empty first part. Parse errors throw NumberFormatException. A rate outside the
		// available list throws IllegalArgumentException from checkBaudRate. Both happen before
		// any field changes. A null string throws NullPointerException. Example: "57600-1200"
		// stores 1200 as the lower bound and 57600 as the upper.
		if (l_pos >= 0)
		{
			// here we have a scan range set

			// parse string and split it in the range ends
			String l_firstRate = sBaudRates.substring(0, l_pos);
			String l_lastRate = sBaudRates.substring(l_pos + 1, sBaudRates.length());
			int l_firstRateVal = Integer.parseInt(l_firstRate);
			int l_lastRateVal = Integer.parseInt(l_lastRate);

			checkBaudRate(l_firstRateVal);
			checkBaudRate(l_lastRateVal);
			// The range flag must be set before the two setters below. setUpperCOMBaudRate ignores
			// its argument while no range is set, and setCOMScanRange resets the upper bound to
			// the lower one, so calling it afterwards would collapse the range.
			setCOMScanRange(true);
			// no matter which one is first or second the min value is the lower
			// range while the max is the upper boundary
			setCOMBaudRate(Math.min(l_firstRateVal, l_lastRateVal));
			setUpperCOMBaudRate(Math.max(l_firstRateVal, l_lastRateVal));
		}
		else
		{
			int l_rate = Integer.parseInt(sBaudRates);
			checkBaudRate(l_rate);
			// The new rate goes only into the lower bound. While no range is set,
			// getBaudRatesToScan and getXMLInfo read only the lower rate.
			setCOMScanRange(false);
			setCOMBaudRate(l_rate);
		}

	}

	public final void setIsSelected(boolean selected)
	{
		m_isSelected = selected;
	}

	public final void setSAStopBits(int stopBits)
	{
		m_stopBitsSA = stopBits;
	}

	public final void setSAParityBits(int parityBits)
	{
		m_parityBitsSA = parityBits;
	}

	public final void setSADataBits(int dataBits)
	{
		m_dataBitsSA = dataBits;
	}

	public final void setSABaudRate(int baudRate)
	{
		m_baudRateSA = baudRate;
	}

	/**
	 * Put the port's scan-parameters, the selection state and the activation parameters into the given map, each key
	 * prefixed with the port's name.
	 * 
	 * @param map
	 *            the map to fill
	 */
	private void getXMLInfo(Map<String, String> map)
	{
		String l_baudrateStr;
		if (getCOMScanRange())
		{
			// baudrate-range is set
			l_baudrateStr = new StringBuilder().append(getCOMBaudRate()).append("-").append(getUpperCOMBaudRate())
			        .toString();
		}
		else
		{
			l_baudrateStr = String.valueOf(getCOMBaudRate());
		}
		// For port "COM1" with a range this writes key "COM1.baudrate" with value "1200-57600",
		// the form setCOMBaudRates reads back. Parity is written as its numeric code, matching the
		// parseInt in parseValueForKey.
		map.put(getCOMName() + "." + PROP_BAUDRATE, l_baudrateStr);
		map.put(getCOMName() + "." + PROP_DATABITS, String.valueOf(getCOMDataBits()));
		map.put(getCOMName() + "." + PROP_PARITY, String.valueOf(getCOMParityBits()));
		map.put(getCOMName() + "." + PROP_STOPBITS, String.valueOf(getCOMStopBits()));
		map.put(getCOMName() + "." + PROP_SELECTED, String.valueOf(getIsSelected()));
		map.put(getCOMName() + "." + PROP_SA_PREFIX + PROP_BAUDRATE, String.valueOf(getSABaudRate()));
		map.put(getCOMName() + "." + PROP_SA_PREFIX + PROP_DATABITS, String.valueOf(getSADataBits()));
		map.put(getCOMName() + "." + PROP_SA_PREFIX + PROP_PARITY, String.valueOf(getSAParityBits()));
		map.put(getCOMName() + "." + PROP_SA_PREFIX + PROP_STOPBITS, String.valueOf(getSAStopBits()));
	}

	/**
	 * Keys are compared ignoring case, and a key matching no property is ignored. When global is
	 * true, keys are expected without the "<port>." prefix. A value that fails to parse is logged
	 * and leaves the field unchanged. An unavailable baud rate still throws
	 * IllegalArgumentException out of this method.
	 */
	private void parseValueForKey(String key, String value, boolean global)
	{
		String l_prefix = "";
		if (!global)
		{
			l_prefix = getCOMName() + ".";
		}

		try
		{
			if (key.equalsIgnoreCase(l_prefix + PROP_BAUDRATE))
			{
				// no need to parse as int (value can be range - string)
				setCOMBaudRates(value);
			}
			else if (key.equalsIgnoreCase(l_prefix + PROP_DATABITS))
			{
				int i = Integer.parseInt(value);
				setCOMDataBits(i);
			}
			else if (key.equalsIgnoreCase(l_prefix + PROP_PARITY))
			{
				int i = Integer.parseInt(value);
				setCOMParityBits(i);
			}
			else if (key.equalsIgnoreCase(l_prefix + PROP_STOPBITS))
			{
				int i = Integer.parseInt(value);
				setCOMStopBits(i);
			}
			else if (key.equalsIgnoreCase(l_prefix + PROP_SELECTED))
			{
				boolean b = Boolean.valueOf(value).booleanValue();
				setIsSelected(b);
			}
			// now gather info on activation
			else if (key.equalsIgnoreCase(l_prefix + PROP_SA_PREFIX + PROP_BAUDRATE))
			{
				int i = Integer.parseInt(value);
				setSABaudRate(i);
			}
			else if (key.equalsIgnoreCase(l_prefix + PROP_SA_PREFIX + PROP_DATABITS))
			{
				int i = Integer.parseInt(value);
				setSADataBits(i);
			}
			else if (key.equalsIgnoreCase(l_prefix + PROP_SA_PREFIX + PROP_PARITY))
			{
				int i = Integer.parseInt(value);
				setSAParityBits(i);
			}
			else if (key.equalsIgnoreCase(l_prefix + PROP_SA_PREFIX + PROP_STOPBITS))
			{
				int i = Integer.parseInt(value);
				setSAStopBits(i);
			}
		}
		catch (NumberFormatException e)
		{
			LOG.log(
			        Level.SEVERE,
			        new StringBuilder().append("Error in ScanInfo: ").append(key).append(" has illegal value of ")
			                .append(value).toString(),
			        e);
		}
	}

	/**
	 * Set the port's scan-parameters, the selection state and the activation parameters from the given map. Global
	 * keys (without port name prefix) are applied first, then the port specific keys override them.
	 * 
	 * @param map
	 *            the map to read the settings from
	 */
	private void setXMLInfo(Map<?, String> map)
	{
		// run first for the global (port-independent in this group) values so
		// that these can be overwritten by local values
		{
			// Within one pass the map's iteration order decides between keys that differ only in
			// case.
			Iterator<?> l_iterator = map.keySet().iterator();
			while (l_iterator.hasNext())
			{
				String l_key = (String) l_iterator.next();
				{
					parseValueForKey(l_key, map.get(l_key), true);
				}
			}
		}

		// run second to overwrite the globals with the local values
		{
			Iterator<?> l_iterator = map.keySet().iterator();
			while (l_iterator.hasNext())
			{
				String l_key = (String) l_iterator.next();
				{
					parseValueForKey(l_key, map.get(l_key), false);
				}
			}
		}
	}

	/**
	 * Copies by writing all fields into a string map and reading them back. A new field must go
	 * into both getXMLInfo and parseValueForKey, or the clone loses it.
	 */
	@Override
	public Object clone()
	{
		COMPortParameters l_clone = new COMPortParameters(getCOMName());
		Map<String, String> l_map = new HashMap<String, String>();
		getXMLInfo(l_map);
		l_clone.setXMLInfo(l_map);
		return l_clone;
	}

	public Map<String, String> toMap()
	{
		Map<String, String> l_map = new HashMap<String, String>();
		getXMLInfo(l_map);
		return l_map;
	}

	/**
	 * The port name comes from the "<port>.selected" key. A map without one, or one naming two
	 * different ports, is rejected with IllegalArgumentException.
	 */
	public static COMPortParameters createFromMap(Map<?, String> map)
	{
		String l_portName = null;

		{
			Iterator<?> l_keyIterator = map.keySet().iterator();
			while (l_keyIterator.hasNext())
			{
				String l_key = (String) l_keyIterator.next();
				int l_brIndex;
				l_brIndex = l_key.indexOf(PROP_SELECTED);
				if (l_brIndex > -1)
				{
					// The character just before "selected" is taken as the dot separator and
					// dropped, so "COM1.selected" gives "COM1". Any key containing "selected"
					// counts. A key starting with "selected", as in the global form, gives index
					// 0, and substring(0, -1) throws StringIndexOutOfBoundsException.
					String l_tmpPortName = l_key.substring(0, l_brIndex - 1);
					if (l_portName == null)
					{
						l_portName = l_tmpPortName;
					}
					else
					{
						// name already set; seems like the map contains
						// settings for multiple ports. we can't handle this
						// currently
						if (!l_portName.equals(l_tmpPortName))
						{
							LOG.log(Level.SEVERE, "Map contains settings for multiple ports. Cannot continue");
							throw new IllegalArgumentException();
						}
					}
				}
			}
		}

		if (l_portName != null)
			return createFromMap(l_portName, map);
		else
		{
			LOG.log(Level.SEVERE, "No COMPort-Name found");
			throw new IllegalArgumentException();
		}
	}

	public final static COMPortParameters createFromMap(String portName, Map<?, String> map)
	{
		COMPortParameters l_result = new COMPortParameters(portName);
		l_result.setXMLInfo(map);
		return l_result;
	}

	/**
	 * Any port data represented as String of an XML. This is meant to be easily exported and allows a persistent storage
	 * of application-settings for scanning
	 * 
	 * @return a String describing the whole subtree program-wise
	 */
	@Override
	public final String toString()
	{
		Map<?, String> l_map = toMap();
		return XML.createSimpleXMLStringFromMap("PortSettings", l_map);
	}

	public static final COMPortParameters createFromString(String string)
	{
		// Accepts the output of toString, which always holds the "<port>.selected" key that
		// createFromMap needs.
		Map<?, String> l_map = XML.createSimpleHashMapFromXMLString(string);
		return createFromMap(l_map);
	}

}
