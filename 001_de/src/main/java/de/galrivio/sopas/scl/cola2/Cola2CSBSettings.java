package de.galrivio.sopas.scl.cola2;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import de.galrivio.sopas.scl.Baudrate;
import de.galrivio.sopas.scl.Databits;
import de.galrivio.sopas.scl.Parity;
import de.galrivio.sopas.scl.Stopbits;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.SchemaOutputResolver;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.transform.Result;
import javax.xml.transform.stream.StreamResult;

/**
 * The XML root element and the Jackson type name are both this literal name; changing either
 * changes which stored settings can be read back.
 */
@XmlRootElement(name = "Cola2CSBSettings")
@JsonTypeName("Cola2CSBSettings")
public final class Cola2CSBSettings extends Cola2Settings {

	public static final class Builder extends
			Cola2Settings.Builder<Builder, Cola2CSBSettings> {

		/**
		 * Initializing builder with mandatory settings.
		 * 
		 * @param portName
		 *            Port name.
		 * @param baudrate
		 *            Baud rate.
		 * @param databits
		 *            Data bits.
		 * @param parity
		 *            Parity.
		 * @param stopbits
		 *            Stop bits.
		 * @param busAddress
		 *            Bus address.
		 */
		public Builder(final String portName, final Baudrate baudrate,
				final Databits databits, final Parity parity,
				final Stopbits stopbits, final int busAddress) {
			// The builder fills a fresh private instance directly; no value is checked until
			// verify is called.
			super(new Cola2CSBSettings());

			getProduct().m_portName = portName;
			getProduct().m_baudrate = baudrate;
			getProduct().m_databits = databits;
			getProduct().m_parity = parity;
			getProduct().m_stopbits = stopbits;
			// Only the low 8 bits are kept, so 200 becomes -56 and 256 becomes 0.
			getProduct().m_busAddress = (byte) busAddress;
			// Compact serial string built from the enum string forms: the baud rate without its
			// first character, the second character of data bits, the first of parity and the
			// second of stop bits. If those gave B9600, D8, N and S1, the result would be 96008N1.
			// Shorter strings throw StringIndexOutOfBoundsException. A null argument throws
			// NullPointerException here, before verify can report it.
			getProduct().m_serialSettings = baudrate.toString().substring(1)
					+ databits.toString().charAt(1)
					+ parity.toString().charAt(0)
					+ stopbits.toString().charAt(1);
		}

		/**
		 * @see Cola2CSBSettings#getConnectTimeout()
		 * @param connectTimeout
		 *            Timeout in milliseconds
		 * @return this builder
		 */
		public Builder connectTimeout(final int connectTimeout) {
			// Stored as given; verify rejects zero or negative values.
			getProduct().m_connectTimeout = connectTimeout;
			return this;
		}

		/**
		 * @see Cola2CSBSettings#getPollIntervall()
		 * @param pollIntervall
		 *            Poll interval in milliseconds
		 * @return this builder
		 */
		public Builder pollIntervall(final int pollIntervall) {
			// Stored as given; verify does not check this value.
			getProduct().m_pollIntervall = pollIntervall;
			return this;
		}

		/**
		 * @see Cola2CSBSettings#getInterByteTimeout()
		 * @param interByteTimeout
		 *            Timeout in milliseconds
		 * @return this builder
		 */
		public Builder interByteTimeout(final int interByteTimeout) {
			// Stored as given; verify rejects zero or negative values.
			getProduct().m_interByteTimeout = interByteTimeout;
			return this;
		}

		/**
		 * @see Cola2CSBSettings#getMTU()
		 * @param payloadSize
		 *            Maximum transmittable unit (MTU) in bytes
		 * @return this builder
		 */
		public Builder payloadSize(final int payloadSize) {
			// Stored as given in m_payloadSize, which is serialized as the mtu attribute; verify
			// rejects zero or negative values.
			getProduct().m_payloadSize = payloadSize;
			return this;
		}

		/**
		 * @see Cola2CSBSettings#isSILinkWakeupEnabled()
		 * @param siLinkWakeupEnabled
		 *            Wakeup enabled flag.
		 * @return this builder
		 */
		public Builder siLinkWakeupEnabled(final boolean siLinkWakeupEnabled) {
			getProduct().m_siLinkWakeupEnabled = siLinkWakeupEnabled;
			return this;
		}
	}

	/**
	 * These defaults apply when a builder setter is not called, and when the matching optional XML
	 * attribute is absent, since field initializers run when JAXB constructs the object.
	 */
	private static final int DEFAULT_CONNECT_TIMEOUT = 500;
	private static final int DEFAULT_POLL_INTERVALL = 500;
	private static final int DEFAULT_INTER_BYTE_TIMEOUT = 50;
	private static final boolean DEFAULT_SILINK_WAKEUP_ENABLED = false;
	private static final int DEFAULT_MTU = 64;

	/**
	 * Port name.
	 */
	@XmlAttribute(name = "portName", required = true)
	@JsonProperty("portName")
	private String m_portName;

	/**
	 * Baud rate.
	 */
	@XmlAttribute(name = "baudrate", required = true)
	@JsonProperty("baudrate")
	private Baudrate m_baudrate;

	/**
	 * Data bits.
	 */
	@XmlAttribute(name = "databits", required = true)
	@JsonProperty("databits")
	private Databits m_databits;

	/**
	 * Parity.
	 */
	@XmlAttribute(name = "parity", required = true)
	@JsonProperty("parity")
	private Parity m_parity;

	/**
	 * Stop bits.
	 */
	@XmlAttribute(name = "stopbits", required = true)
	@JsonProperty("stopbits")
	private Stopbits m_stopbits;

	/**
	 * Short string of serial settings. This value is determined by the baud
	 * rate, data bits, parity, and stop bits settings.
	 */
	@XmlAttribute(name = "serialSettings", required = true)
	@JsonProperty("serialSettings")
	private String m_serialSettings;

	/**
	 * SOPAS Connect timeout in milliseconds.
	 */
	@XmlAttribute(name = "connectTimeout", required = false)
	@JsonProperty("connectTimeout")
	private int m_connectTimeout = DEFAULT_CONNECT_TIMEOUT;

	/**
	 * Poll intervall in milliseconds.
	 */
	@XmlAttribute(name = "pollIntervall", required = false)
	@JsonProperty("pollIntervall")
	private int m_pollIntervall = DEFAULT_POLL_INTERVALL;

	/**
	 * Timeout in milliseconds between two bytes sent if expecting a complete
	 * response.
	 */
	@XmlAttribute(name = "interByteTimeout", required = false)
	@JsonProperty("interByteTimeout")
	private int m_interByteTimeout = DEFAULT_INTER_BYTE_TIMEOUT;

	/**
	 * SICK Serial (CoLa Serial) bus address.
	 */
	@XmlAttribute(name = "busAddress", required = true)
	@JsonProperty("busAddress")
	private byte m_busAddress = 0x00;

	/**
	 * Maximum transmittable unit in bytes. It defines the maximum size of frame
	 * in the FE data transmission protocol. The specified framesize reserves
	 * space for the header and STX/ETX sign.
	 */
	@XmlAttribute(name = "mtu", required = false)
	@JsonProperty("mtu")
	private int m_payloadSize = DEFAULT_MTU;

	/**
	 * SILink wakeup enabled flag.
	 */
	@XmlAttribute(name = "siLinkWakeupEnabled", required = false)
	@JsonProperty("siLinkWakeupEnabled")
	private boolean m_siLinkWakeupEnabled = DEFAULT_SILINK_WAKEUP_ENABLED;

	/**
	 * Only the Builder and JAXB unmarshalling in create construct instances; JAXB needs this
	 * no-argument constructor.
	 */
	private Cola2CSBSettings() {
	}

	public String getPortName() {
		return m_portName;
	}

	public Baudrate getBaudrate() {
		return m_baudrate;
	}

	public Databits getDatabits() {
		return m_databits;
	}

	public Parity getParity() {
		return m_parity;
	}

	public Stopbits getStopbits() {
		return m_stopbits;
	}

	/**
	 * Timeout in milliseconds
	 * 
	 * @return The timeout in milliseconds
	 */
	public int getConnectTimeout() {
		return m_connectTimeout;
	}

	/**
	 * SILink wakeup support flag.
	 * 
	 * @return True if wakeup mode needs to be used for connecting (it depends
	 *         on the connected CSBridge device which tries to intercept
	 *         connections).
	 */
	public boolean isSILinkWakeupEnabled() {
		return m_siLinkWakeupEnabled;
	}

	/**
	 * Poll intervall in milliseconds.
	 * 
	 * @return The poll intervall
	 */
	public int getPollIntervall() {
		return m_pollIntervall;
	}

	/**
	 * Timeout in milliseconds between two bytes on serial line (relevant only
	 * if complete response is expected).
	 * 
	 * @return The timeout in milliseconds
	 */
	public int getInterByteTimeout() {
		return m_interByteTimeout;
	}

	/**
	 * Bus address.
	 * 
	 * @return The bus address
	 */
	public byte getBusAddress() {
		return m_busAddress;
	}

	/**
	 * The maximum transmittable unit (i.e. maximum payload when using FE data
	 * protocol as defined in COLA-2 specification).
	 * 
	 * @return The MTU
	 */
	public int getMTU() {
		return m_payloadSize;
	}

	/**
	 * Reads m_portName and m_serialSettings without null checks, so both must be set. Fields left
	 * out here are still compared in equals.
	 */
	@Override
	public int hashCode() {
		int l_ret = super.hashCode();
		l_ret *= 17;
		l_ret += m_portName.hashCode();
		l_ret *= 27;
		l_ret += m_serialSettings.hashCode();
		l_ret *= 19;
		l_ret += (m_siLinkWakeupEnabled ? 1 : 0);
		l_ret *= 43;
		l_ret += m_connectTimeout;
		return l_ret;
	}

	@Override
	public boolean isCola2CSBVariant() {
		return true;
	}

	/**
	 * Unequal hash codes reject early, so every field mixed into hashCode must also be compared
	 * below. The four serial fields are compared only through m_serialSettings, so that string
	 * must stay derived from them.
	 */
	@Override
	public boolean equals(final Object obj) {
		if (obj == this) {
			return true;
		} else if ((obj == null)
				|| !(obj instanceof Cola2CSBSettings)
				|| (hashCode() != obj.hashCode())) {
			return false;
		} else {
			return super.equals(obj)
					&& this.m_portName
							.equals(((Cola2CSBSettings) obj).m_portName)
					&& this.m_serialSettings
							.equals(((Cola2CSBSettings) obj).m_serialSettings)
					&& (this.m_siLinkWakeupEnabled == ((Cola2CSBSettings) obj).m_siLinkWakeupEnabled)
					&& (this.m_connectTimeout == ((Cola2CSBSettings) obj).m_connectTimeout)
					&& (this.m_busAddress == ((Cola2CSBSettings) obj).m_busAddress)
					&& (this.m_interByteTimeout == ((Cola2CSBSettings) obj).m_interByteTimeout);
		}
	}

	@Override
	public String toString() {
		return "Port=" + this.m_portName + "; " + "SerialSettings="
				+ this.m_serialSettings + "; " + "SILinkWakeupEnabled="
				+ this.m_siLinkWakeupEnabled + "; " + "ConnectTimeout="
				+ this.m_connectTimeout + "; " + "InteByteTimeout="
				+ m_interByteTimeout + "; " + "BusAddress=" + m_busAddress
				+ "; " + super.toString();
	}

	@Override
	public String getDisplayableValue() {
		// The bus address is appended as a signed byte, so address 200 shows as -56.
		StringBuilder l_sb = new StringBuilder("CoLa Serial Bus "); // TODO
																	// Localize
		l_sb.append("Port: ").append(m_portName).append(", Bus Address: ")
				.append(m_busAddress);
		return l_sb.toString();
	}

	@JsonIgnore
	@Override
	public boolean isCola2SerialVariant() {
		return true;
	}

	@JsonIgnore
	@Override
	public Cola2CSBSettings toCola2CSBVariant() {
		return this;
	}

	/**
	 * The shared checks run first. The null checks follow field order, and only the first failure
	 * is reported. The poll interval is not checked.
	 */
	@Override
	public void verify() {
		super.verify();

		if (m_portName == null) {
			throw new IllegalArgumentException("Invalid port name: "
					+ m_portName);
		} else if (m_baudrate == null) {
			throw new IllegalArgumentException("Invalid baud rate: "
					+ m_baudrate);
		} else if (m_databits == null) {
			throw new IllegalArgumentException("Invalid data bits: "
					+ m_databits);
		} else if (m_parity == null) {
			throw new IllegalArgumentException("Invalid parity: " + m_parity);
		} else if (m_stopbits == null) {
			throw new IllegalArgumentException("Invalid stop bits: "
					+ m_stopbits);
		} else if (m_connectTimeout <= 0) {
			throw new IllegalArgumentException("Invalid connect timeout: "
					+ m_connectTimeout);
		} else if (m_interByteTimeout <= 0) {
			throw new IllegalArgumentException("Invalid inter byte timeout: "
					+ m_interByteTimeout);
		} else if (m_payloadSize <= 0) {
			throw new IllegalArgumentException("Invalid MTU: " + m_payloadSize);
		}
	}

	// //// JAXB STUFF
	private static JAXBContext ms_context = null;

	/**
	 * Built on first use and then reused for every unmarshal and schema run.
	 */
	private static JAXBContext getContext() throws JAXBException {
		if (ms_context == null) {
			ms_context = JAXBContext.newInstance(Cola2CSBSettings.class);
		}
		return ms_context;
	}

	/**
	 * Returns the unmarshalled settings as read; verify is not called here.
	 */
	public static Cola2CSBSettings create(final InputStream in)
			throws JAXBException {
		JAXBContext l_context = getContext();
		Unmarshaller l_unmarchaller = l_context.createUnmarshaller();
		Cola2CSBSettings l_settings = (Cola2CSBSettings) l_unmarchaller
				.unmarshal(in);
		return l_settings;
	}

	/**
	 * Always writes Cola2CSBSettings.xsd in the working directory, ignoring the suggested file
	 * name.
	 */
	private static void createSchema() throws IOException, JAXBException {
		getContext().generateSchema(new SchemaOutputResolver() {

			@Override
			public Result createOutput(final String namespaceUri,
					final String suggestedFileName) throws IOException {
				return new StreamResult(new File(".", "Cola2CSBSettings.xsd"));
			}
		});
	}

	/**
	 * Entry point that only regenerates the schema file.
	 */
	public static void main(final String[] args) throws IOException,
			JAXBException {
		createSchema();
	}

}
