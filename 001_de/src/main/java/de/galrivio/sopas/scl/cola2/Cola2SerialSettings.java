/*
 * Holds the serial-line connection parameters for a CoLa-2 device (port, line format, connect
 * timeout and a wake-up flag) on top of the shared settings inherited from Cola2Settings. Objects
 * are built by the nested Builder, which fills a fresh private instance, or read from XML by
 * create, which unmarshals through a lazily built JAXB context; the same fields also carry JSON
 * property names. verify checks the inherited settings and then this class's required values,
 * while equals, hashCode and toString work on the port, the combined line-format string, the
 * wake-up flag and the timeout together with inherited state.
 */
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
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.transform.Result;
import javax.xml.transform.stream.StreamResult;

@XmlRootElement(name = "Cola2SerialSettings")
@JsonTypeName("Cola2SerialSettings")
public final class Cola2SerialSettings extends Cola2Settings {
    /**
     * Null until getContext first needs it, then reused for every later unmarshal and schema call.
     */
    private static JAXBContext ms_context = null;
    /**
     * Applies when a settings object gets no connect timeout, from the Builder or because the
     * optional XML attribute is missing; verify requires the value to be above zero.
     */
    private static final int DEFAULT_CONNECT_TIMEOUT = 500;
	private static final boolean DEFAULT_SILINK_WAKEUP_ENABLED = false;

	@XmlAttribute(name = "portName", required = true)
	@JsonProperty("portName")
    private String m_portName;

	@XmlAttribute(name = "baudrate", required = true)
	@JsonProperty("baudrate")
    private Baudrate m_baudrate;

	@XmlAttribute(name = "databits", required = true)
	@JsonProperty("databits")
    private Databits m_databits;

	@XmlAttribute(name = "parity", required = true)
	@JsonProperty("parity")
    private Parity m_parity;

	@XmlAttribute(name = "stopbits", required = true)
	@JsonProperty("stopbits")
    private Stopbits m_stopbits;

	/**
	 * Line format in one string, derived from the four enum fields; equals and hashCode compare
	 * this string instead of the enums one by one.
	 */
	@XmlAttribute(name = "serialSettings", required = true)
	@JsonProperty("serialSettings")
    private String m_serialSettings;

	@XmlAttribute(name = "connectTimeout", required = false)
	@JsonProperty("connectTimeout")
    private int m_connectTimeout = DEFAULT_CONNECT_TIMEOUT;

	@XmlAttribute(name = "siLinkWakeupEnabled", required = false)
	@JsonProperty("siLinkWakeupEnabled")
    private boolean m_siLinkWakeupEnabled = DEFAULT_SILINK_WAKEUP_ENABLED;

    /**
     * Private so objects come from the Builders or from JAXB, which can use a private no-argument
     * constructor when unmarshalling.
     */
    private Cola2SerialSettings() {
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

    public int getConnectTimeout() {
        return m_connectTimeout;
    }

    public boolean isSILinkWakeupEnabled() {
        return m_siLinkWakeupEnabled;
    }

    public static final class Builder extends Cola2Settings.Builder<Builder, Cola2SerialSettings> {
        /**
         * Stores the line parameters and derives m_serialSettings from them, so no argument may be
         * null; the baud rate text loses its first character and the others each give one
         * character, so if Baudrate's toString yields the constant name, _115200 contributes
         * 115200.
         */
        public Builder (final String portName, final Baudrate baudrate, final Databits databits, final Parity parity,
                final Stopbits stopbits) {

            super(new Cola2SerialSettings());

            getProduct().m_portName = portName;
            getProduct().m_baudrate = baudrate;
            getProduct().m_databits = databits;
            getProduct().m_parity = parity;
            getProduct().m_stopbits = stopbits;

            // combined serial settings string, built from characters of the enum constant names
            getProduct().m_serialSettings =
                    baudrate.toString().substring(1) + databits.toString().charAt(1) + parity.toString().charAt(0) +
                            stopbits.toString().charAt(1);
        }

        /**
         * Copies every field of params, inherited ones included, and takes m_serialSettings as it
         * is rather than deriving it again, so the copy keeps the original combined string.
         */
        public Builder (final Cola2SerialSettings params) {
            super(new Cola2SerialSettings());

            getProduct().m_baudrate = params.getBaudrate();
            getProduct().m_byteOrder = params.getByteOrder();
            getProduct().m_clientID = params.getClientID();
            getProduct().m_colaAddressingMode =
                    params.getColaAddressingMode();
            getProduct().m_connectTimeout = params.getConnectTimeout();
            getProduct().m_databits = params.getDatabits();
            getProduct().m_parity = params.getParity();
            getProduct().m_portName = params.getPortName();
            getProduct().m_siLinkWakeupEnabled = params.isSILinkWakeupEnabled();
            getProduct().m_stopbits = params.getStopbits();
            getProduct().m_timeout = params.getTimeout();
            getProduct().m_serialSettings = params.m_serialSettings;
            getProduct().m_remotePath = params.getRemotePath();
        }

        /**
         * Chainable setter; the value is stored unchecked, and a non-positive timeout only fails
         * later in verify.
         */
        public Builder connectTimeout (final int connectTimeout) {
            getProduct().m_connectTimeout = connectTimeout;
            return this;
        }

        public Builder siLinkWakeupEnabled (final boolean siLinkWakeupEnabled) {
            getProduct().m_siLinkWakeupEnabled = siLinkWakeupEnabled;
            return this;
        }
    }

    @Override
    @JsonIgnore
    public boolean isCola2SerialVariant () {
        return true;
    }

    @Override
    @JsonIgnore
    public Cola2SerialSettings toCola2SerialVariant () {
        return this;
    }

    /**
     * Runs the inherited checks first, then rejects a missing port or line parameter and a connect
     * timeout of zero or less; m_serialSettings is not checked here.
     */
    @Override
    public void verify() {
        super.verify();
        if (m_portName == null) {
            throw new IllegalArgumentException("Invalid port name: " + m_portName);
        }
        if (m_baudrate == null) {
            throw new IllegalArgumentException("Invalid baud rate: " + m_baudrate);
        }
        if (m_databits == null) {
            throw new IllegalArgumentException("Invalid data bits: " + m_databits);
        }
        if (m_parity == null) {
            throw new IllegalArgumentException("Invalid parity: " + m_parity);
        }
        if (m_stopbits == null) {
            throw new IllegalArgumentException("Invalid stop bits: " + m_stopbits);
        }
        if (m_connectTimeout <= 0) {
            throw new IllegalArgumentException("Invalid connect timeout: " + m_connectTimeout);
        }
    }

    private static JAXBContext getContext() throws JAXBException {
        if (ms_context == null) {
            ms_context = JAXBContext.newInstance(Cola2SerialSettings.class);
        }

        return ms_context;
    }

    /**
     * Reads through a StAX reader so the factory settings apply before JAXB sees the data; a
     * failure to open the reader comes back as a JAXBException, the cast expects a
     * Cola2SerialSettings root, and the result is not run through verify.
     */
    public static Cola2SerialSettings create(final InputStream in) throws JAXBException {
        final JAXBContext l_context = getContext();
        final Unmarshaller l_unmarchaller = l_context.createUnmarshaller();

        // parse without DTDs and external entities
        final XMLInputFactory l_factory = XMLInputFactory.newFactory();
        l_factory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
        l_factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
        final XMLStreamReader l_reader;
        try {
            l_reader = l_factory.createXMLStreamReader(in);
        } catch (final XMLStreamException e) {
            throw new JAXBException(e);
        }

        final Cola2SerialSettings l_settings = (Cola2SerialSettings) l_unmarchaller.unmarshal(l_reader);

        return l_settings;
    }

    /**
     * Writes this class's schema to Cola2SerialSettings.xsd in the working directory; the resolver
     * ignores namespace and suggested name, so every requested output goes to that file.
     */
    private static void createSchema() throws IOException, JAXBException {
        getContext().generateSchema(new SchemaOutputResolver() {

            @Override
            public Result createOutput (final String namespaceUri, final String suggestedFileName) throws IOException {
                return new StreamResult(new File(".", "Cola2SerialSettings.xsd"));
            }
        });
    }

    public static void main (final String[] args) throws IOException, JAXBException {
        createSchema();
    }

    /**
     * Mixes the inherited hash with port name, combined line-format string, wake-up flag and
     * timeout, multiplying by a new constant before each addition; port name and m_serialSettings
     * must be non-null or this throws NullPointerException.
     */
    @Override
    public int hashCode () {
        int l_ret = super.hashCode();
        l_ret *= 17;
        l_ret += m_portName.hashCode();
        l_ret *= 27;
        l_ret += m_serialSettings.hashCode();
        l_ret *= 19;
        l_ret += m_siLinkWakeupEnabled ? 1 : 0;
        l_ret *= 43;
        l_ret += m_connectTimeout;
        return l_ret;
    }

    /**
     * Uses a hashCode mismatch as a quick rejection, then compares the same fields hashCode mixes
     * in, so equal objects always share a hash code.
     */
    @Override
    public boolean equals (final Object obj) {
        if (obj == this) {
            return true;
        }
        if ((obj == null) || !(obj instanceof Cola2SerialSettings) || hashCode() != obj.hashCode()) {
            return false;
        }
        if (!super.equals(obj) || !m_portName.equals(((Cola2SerialSettings) obj).m_portName)
                || !m_serialSettings.equals(((Cola2SerialSettings) obj).m_serialSettings)
                || m_siLinkWakeupEnabled != ((Cola2SerialSettings) obj).m_siLinkWakeupEnabled
                || m_connectTimeout != ((Cola2SerialSettings) obj).m_connectTimeout) {
            return false;
        }
        return true;
    }

    @Override
    public String toString () {
        final StringBuilder l_ret = new StringBuilder();
        l_ret.append("Port=").append(m_portName).append("; ");
        l_ret.append("SerialSettings=").append(m_serialSettings).append("; ");
        l_ret.append("SILinkWakeupEnabled=").append(m_siLinkWakeupEnabled).append("; ");
        l_ret.append("ConnectTimeout=").append(m_connectTimeout).append("; ");
        l_ret.append(super.toString());
        return l_ret.toString();
    }

    /**
     * Short label with just port and baud rate; m_baudrate must be non-null here.
     */
    @Override
    public String getDisplayableValue () {
        final StringBuilder l_sb = new StringBuilder("CoLa-2 Serial ");
        l_sb.append("Port: ").append(m_portName);
        l_sb.append(", Baudrate: ").append(m_baudrate.asString());

        return l_sb.toString();
    }
}
