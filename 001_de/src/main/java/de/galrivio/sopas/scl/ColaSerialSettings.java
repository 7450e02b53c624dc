package de.galrivio.sopas.scl;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import de.galrivio.sopas.scl.iolink.TransparentModeBaudrates;
import de.galrivio.sopas.scl.iolink.TransparentModeDatabits;
import de.galrivio.sopas.scl.iolink.TransparentModeParameters;
import de.galrivio.sopas.scl.iolink.TransparentModeParity;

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
 * Is settings for serial line. <br>
 * To get instance of this class you have to use the inner <code>Builder</code> class.
 */
@XmlRootElement(name = "ColaSerialSettings")
@JsonTypeName("ColaSerialSettings")
public final class ColaSerialSettings extends ColaSettings {

    /**
     * Created on the first getContext() call and reused for every later create() and schema
     * export.
     */
    private static JAXBContext ms_context = null;

    /**
     * Used when neither the builder nor the XML sets a timeout; verify() accepts only values above
     * zero.
     */
    private static final int DEFAULT_CONNECT_TIMEOUT = 500;

    private static final boolean DEFAULT_SILINK_WAKEUP_ENABLED = false;

    private static final boolean DEFAULT_SILINK2_TRANSPARENT_MODE_ENABLED = false;

    /**
     * The required attributes carry no defaults, so an instance built without them fails verify().
     */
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

    @XmlAttribute(name = "dtr", required = true)
    @JsonProperty("dtr")
    private boolean m_dtr = true;

    /**
     * The optional transparent-mode attributes keep these initial values when XML or the builder
     * leaves them unset. They are not part of equals() or hashCode().
     */
    @XmlAttribute(name = "transparentModeBaudrate", required = false)
    @JsonProperty("transparentModeBaudrate")
    private TransparentModeBaudrates m_transparentModeBaudrate = TransparentModeParameters.getDefaultBaudrate();

    @XmlAttribute(name = "transparentModeDatabits", required = false)
    @JsonProperty("transparentModeDatabits")
    private TransparentModeDatabits m_transparentModeDatabits = TransparentModeDatabits._8;

    @XmlAttribute(name = "transparentModeParity", required = false)
    @JsonProperty("transparentModeParity")
    private TransparentModeParity m_transparentModeParity = TransparentModeParity.NONE;

    /**
     * Holds a String, so the library default is turned into text once, when the instance is
     * created.
     */
    @XmlAttribute(name = "transparentModeReturnPattern", required = false)
    @JsonProperty("transparentModeReturnPattern")
    private String m_transparentModeReturnPattern = new String(TransparentModeParameters.getDefaultReturnPattern());

    // generate from baudrate, databits, parity, stopbits
    @XmlAttribute(name = "serialSettings", required = true)
    @JsonProperty("serialSettings")
    private String m_serialSettings;

    /**
     * Goes into equals() and hashCode(), so two settings that differ only in timeout are not
     * equal.
     */
    @XmlAttribute(name = "connectTimeout", required = false)
    @JsonProperty("connectTimeout")
    private int m_connectTimeout = DEFAULT_CONNECT_TIMEOUT;

    @XmlAttribute(name = "siLinkWakeupEnabled", required = false)
    @JsonProperty("siLinkWakeupEnabled")
    private boolean m_siLinkWakeupEnabled = DEFAULT_SILINK_WAKEUP_ENABLED;

    @XmlAttribute(name = "siLink2TransparentModeEnabled", required = false)
    @JsonProperty("siLink2TransparentModeEnabled")
    private boolean m_siLink2TransparentModeEnabled = DEFAULT_SILINK2_TRANSPARENT_MODE_ENABLED;

    /**
     * Private so that code outside this class gets instances through the Builder or create().
     * Unmarshalling still runs the field initializers, so an absent optional attribute keeps its
     * default.
     */
    private ColaSerialSettings() {
        super();
    }

    /**
     * Get port name. <br>
     * For example on Linux: /dev/ttyS0
     * 
     * @return Platform specific name of the communication port.
     */
    public String getPortName() {
        return m_portName;
    }

    /**
     * Get the transfer baudrate.
     * 
     * @return Transfer baudrate.
     */
    public Baudrate getBaudrate() {
        return m_baudrate;
    }

    /**
     * If enabled, then set dtr signal
     * 
     * @return enabled
     */
    public boolean getDTREnabled() {
        return m_dtr;
    }

    /**
     * Get the number of databits.
     * 
     * @return Number of databits.
     */
    public Databits getDatabits() {
        return m_databits;
    }

    /**
     * Get parity.
     * 
     * @return Parity.
     */
    public Parity getParity() {
        return m_parity;
    }

    /**
     * Get number of stop bits.
     * 
     * @return Number of stop bits.
     */
    public Stopbits getStopbits() {
        return m_stopbits;
    }

    /**
     * Get the connection timeout.
     * 
     * @return Connection timeout.
     */
    public int getConnectTimeout() {
        return m_connectTimeout;
    }

    public TransparentModeBaudrates getTransparentModeBaudrate() {
        return m_transparentModeBaudrate;
    }

    public TransparentModeDatabits getTranparentModeDatabits() {
        return m_transparentModeDatabits;
    }

    public TransparentModeParity getTransparentModeParity() {
        return m_transparentModeParity;
    }

    public String getTransparentModeReturnPattern() {
        return m_transparentModeReturnPattern;
    }

    /**
     * Is SI-link mode enabled?
     * 
     * @return TRUE if SI-link mode shall be activated at connect.
     */
    public boolean isSILinkWakeupEnabled() {
        return m_siLinkWakeupEnabled;
    }

    /**
     * SI-link2 (with USB-bridge) mode enabled?
     * 
     * @return TRUE if SI-link2 is used to enter SI-link mode
     */
    public boolean isSILink2TransparentModeEnabled() {
        return m_siLink2TransparentModeEnabled;
    }

    @Override
    public int hashCode() {
        // Covers port, the derived serial settings string, both SI-link flags and the timeout, the
        // same fields equals() compares. DTR and transparent-mode values are left out. A null port
        // name or serial settings string throws NullPointerException here.
        int l_ret = super.hashCode();
        l_ret *= 17;
        l_ret += m_portName.hashCode();
        l_ret *= 27;
        l_ret += m_serialSettings.hashCode();
        l_ret *= 19;
        l_ret += m_siLinkWakeupEnabled ? 1 : 0;
        l_ret *= 43;
        l_ret += m_siLink2TransparentModeEnabled ? 1 : 0;
        l_ret *= 47;
        l_ret += m_connectTimeout;
        return l_ret;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        // The hash is compared first as a quick reject. This only holds while hashCode() and
        // equals() use the same fields.
        if ((obj == null) || !(obj instanceof ColaSerialSettings) || (hashCode() != obj.hashCode())) {
            return false;
        }

        // The four line parameters are compared only through the derived serial settings string.
        // super.equals() adds the base fields and requires the exact same class.
        if (super.equals(obj) && m_portName.equals(((ColaSerialSettings) obj).m_portName)
                && m_serialSettings.equals(((ColaSerialSettings) obj).m_serialSettings)
                && (m_siLinkWakeupEnabled == ((ColaSerialSettings) obj).m_siLinkWakeupEnabled)
                && (m_siLink2TransparentModeEnabled == ((ColaSerialSettings) obj).m_siLink2TransparentModeEnabled)
                && (m_connectTimeout == ((ColaSerialSettings) obj).m_connectTimeout)) {
            return true;
        }

        return false;
    }

    @Override
    public String getDisplayableValue() {
        StringBuilder l_sb = new StringBuilder("CoLa Serial ");
        // Throws NullPointerException if the baudrate was never set.
        l_sb.append("Port: ").append(m_portName).append(", Baudrate: ").append(m_baudrate.asString());
        return l_sb.toString();
    }

    @Override
    public String toString() {
        return new StringBuilder().append("Port=").append(m_portName).append("; ").append("SerialSettings=")
                .append(m_serialSettings).append("; ").append("SILinkWakeupEnabled=").append(m_siLinkWakeupEnabled)
                .append("; ")
                .append("SILink2TransparentModeEnabled=").append(m_siLink2TransparentModeEnabled).append("; ")
                .append("ConnectTimeout=").append(m_connectTimeout).append("; ").append(super.toString()).toString();
    }

    /**
     * Overrides the base default (false), so callers can test the variant without instanceof.
     */
    @Override
    @JsonIgnore
    public boolean isColaSerialVariant() {
        return true;
    }

    /**
     * Returns the same instance, not a copy. Changes made through a builder seeded from it do not
     * affect it.
     */
    @Override
    @JsonIgnore
    public ColaSerialSettings toColaSerialVariant() {
        return this;
    }

    @Override
    public void verify() {
        // Base checks run first, so a missing dialect is reported before any serial field. Only
        // the first failing check is reported.
        super.verify();

        if (m_portName == null) {
            throw new IllegalArgumentException("Invalid port name: " + m_portName);
        } else if (m_baudrate == null) {
            throw new IllegalArgumentException("Invalid baud rate: " + m_baudrate);
        } else if (m_databits == null) {
            throw new IllegalArgumentException("Invalid data bits: " + m_databits);
        } else if (m_parity == null) {
            throw new IllegalArgumentException("Invalid parity: " + m_parity);
        } else if (m_stopbits == null) {
            throw new IllegalArgumentException("Invalid stop bits: " + m_stopbits);
        } else if (m_connectTimeout <= 0) {
            throw new IllegalArgumentException("Invalid connect timeout: " + m_connectTimeout);
        }
    }

    /**
     * The Builder Pattern. Produces a <code>ColaSerialSettings</code> object.<br>
     * For example:<br>
     * <code>
     * <p>ColaSerialSettings l_colaSettings = <br>
     * <p> &nbsp;&nbsp;new ColaSerialSettings.Builder(<br>
     * <p> &nbsp;&nbsp;&nbsp;&nbsp;m_portName, <br>
     * <p> &nbsp;&nbsp;&nbsp;&nbsp;m_serialLinkBoudrate, <br>
     * <p> &nbsp;&nbsp;&nbsp;&nbsp;m_dataBits, <br>
     * <p> &nbsp;&nbsp;&nbsp;&nbsp;m_parity, <br>
     * <p> &nbsp;&nbsp;&nbsp;&nbsp;m_stopBits,<br>
     * <p> &nbsp;&nbsp;&nbsp;&nbsp;colaDialect).connectTimeout(5000).byteOrder(ByteOrder.BIG_ENDIAN).build(); <br>
     * </code>
     */
    public static final class Builder extends ColaSettings.Builder<ColaSerialSettings.Builder, ColaSerialSettings> {

        /**
         * Create builder for a serial line <code>ColaSerialSettings</code> object.
         * 
         * @param portName
         *            Platform specific name of communication port.
         * @param baudrate
         *            Baud rate setting.
         * @param databits
         *            Data bits setting.
         * @param parity
         *            Parity setting.
         * @param stopbits
         *            Stop bit setting.
         * @param colaDialect
         *            Cola dialect to use.
         */
        public Builder(String portName, Baudrate baudrate, Databits databits, Parity parity, Stopbits stopbits,
                ColaDialect colaDialect) {
            // The product is created fresh and the dialect is stored by the base builder before
            // the serial fields are set.
            super(new ColaSerialSettings(), colaDialect);
            getProduct().m_portName = portName;
            getProduct().m_baudrate = baudrate;
            getProduct().m_databits = databits;
            getProduct().m_parity = parity;
            getProduct().m_stopbits = stopbits;
            // Builds a compact line code from parts of the enum names. For example, if the
            // toString values are "_9600", "_8", "NONE" and "_1", the result is "96008N1". A null
            // argument throws NullPointerException here, before verify() can report it. A
            // data-bits or stop-bits name shorter than two characters throws
            // StringIndexOutOfBoundsException.
            getProduct().m_serialSettings = baudrate.toString().substring(1) + databits.toString().charAt(1)
                    + parity.toString().charAt(0) + stopbits.toString().charAt(1);
        }

        /**
         * Builds a new <code>ColaSerialSettings</code> based on the specified <code>ColaSerialSettings</code> object.
         * 
         * @param settings
         *            Base object of product.
         */
        public Builder(ColaSerialSettings settings) {
            // Copies every serial and CoLa field from the given settings. A null argument throws
            // NullPointerException.
            super(new ColaSerialSettings(), settings.getColaDialect());

            getProduct().m_portName = settings.getPortName();
            getProduct().m_baudrate = settings.getBaudrate();
            getProduct().m_databits = settings.getDatabits();
            getProduct().m_parity = settings.getParity();
            getProduct().m_stopbits = settings.getStopbits();
            // Base fields are package-private, so this builder writes them directly. The dialect
            // is passed through the super constructor instead.
            getProduct().m_byteOrder = settings.getByteOrder();
            getProduct().m_colaAddressingMode = settings.getColaAddressingMode();
            getProduct().m_connectTimeout = settings.getConnectTimeout();
            getProduct().m_duplexMode = settings.getDuplexMode();
            getProduct().m_siLinkWakeupEnabled = settings.isSILinkWakeupEnabled();
            getProduct().m_siLink2TransparentModeEnabled = settings.isSILink2TransparentModeEnabled();
            getProduct().m_transparentModeBaudrate = settings.getTransparentModeBaudrate();
            getProduct().m_transparentModeDatabits = settings.getTranparentModeDatabits();
            getProduct().m_transparentModeParity = settings.getTransparentModeParity();
            getProduct().m_transparentModeReturnPattern = settings.getTransparentModeReturnPattern();
            getProduct().m_dtr = settings.getDTREnabled();
            // The serial settings string is derived again from the copied enums rather than
            // copied. This keeps it consistent with them even if the source was read from XML.
            getProduct().m_serialSettings = settings.getBaudrate().toString().substring(1)
                    + settings.getDatabits().toString().charAt(1)
                    + settings.getParity().toString().charAt(0) + settings.getStopbits().toString().charAt(1);
        }

        /**
         * Set connection timeout.
         * 
         * @param connectTimeout
         *            Connection timeout value
         * @return Reference to builder parameter.
         */
        public ColaSerialSettings.Builder connectTimeout(int connectTimeout) {
            // No range check here; verify() rejects values of zero or below.
            getProduct().m_connectTimeout = connectTimeout;
            return this;
        }

        /**
         * Enables the dtr.
         *
         * @param dtrEnabled      Starts the dtr if true.
         * @return parameter
         */
        public ColaSerialSettings.Builder dtrEnabled(boolean dtrEnabled) {
            getProduct().m_dtr = dtrEnabled;
            return this;
        }

        /**
         * Enables SI-link mode.
         * 
         * @param siLinkWakeupEnabled
         *            Set to TRUE to switch to SI-link mode
         * @return Reference to builder parameter.
         */
        public ColaSerialSettings.Builder siLinkWakeupEnabled(boolean siLinkWakeupEnabled) {
            getProduct().m_siLinkWakeupEnabled = siLinkWakeupEnabled;
            return this;
        }

        /**
         * If SILink2TransparentMode is enabled, then the SILink2 is used to enter SILink mode.<br>
         * 
         * @param siLinkTransparentModeEnabled Set to TRUE to use the SILink2 transparent mode
         * @return Reference to builder parameter.
         */
        public ColaSerialSettings.Builder siLink2TransparentModeEnabled(boolean siLinkTransparentModeEnabled) {
            getProduct().m_siLink2TransparentModeEnabled = siLinkTransparentModeEnabled;
            return this;
        }

        /**
         * Set transparent mode baudrate.<br>
         * 
         * @param tranparentModeBaudrate Transparent mode baudrate
         * @return Reference to builder parameter.
         */
        public ColaSerialSettings.Builder transparentModeBaudrate(TransparentModeBaudrates tranparentModeBaudrate) {
            getProduct().m_transparentModeBaudrate = tranparentModeBaudrate;
            return this;
        }

        /**
         * Transparent mode databits.<br>
         * 
         * @param tranparentModeDatabits Transparent mode databits
         * @return Reference to builder parameter.
         */
        public ColaSerialSettings.Builder transparentModeDatabits(TransparentModeDatabits tranparentModeDatabits) {
            getProduct().m_transparentModeDatabits = tranparentModeDatabits;
            return this;
        }

        /**
         * Transparent mode parity.<br>
         * 
         * @param tranparentModeParity Transparent mode parity
         * @return Reference to builder parameter.
         */
        public ColaSerialSettings.Builder transparentModeParity(TransparentModeParity tranparentModeParity) {
            getProduct().m_transparentModeParity = tranparentModeParity;
            return this;
        }

        /**
         * Transparent mode return pattern.<br>
         * 
         * @param tranparentModeReturnPattern Transparent mode return pattern
         * 
         * @return Reference to builder parameter.
         */

        public ColaSerialSettings.Builder transparentModeReturnPattern(String tranparentModeReturnPattern) {
            getProduct().m_transparentModeReturnPattern = tranparentModeReturnPattern;
            return this;
        }

    }

    /**
     * Creating a JAXBContext is costly, so one instance is cached in the static field.
     */
    private static JAXBContext getContext() throws JAXBException {
        if (ms_context == null) {
            ms_context = JAXBContext.newInstance(ColaSerialSettings.class);
        }

        return ms_context;
    }

    /**
     * Creates a <code>ColaSerialSettings</code> object from the specified input stream.
     * 
     * @param in
     *            The input stream from which file content will be read.
     * @return Loaded <code>ColaSerialSettings</code> object.
     * @throws JAXBException
     *             If errors occur while reading from the input.
     */
    public static ColaSerialSettings create(InputStream in) throws JAXBException {
        JAXBContext l_context = getContext();
        Unmarshaller l_unmarchaller = l_context.createUnmarshaller();
        // The result is returned without calling verify(). The serial settings string is taken
        // from the XML as stored, not derived from the four line attributes.
        ColaSerialSettings l_settings = (ColaSerialSettings) l_unmarchaller.unmarshal(in);
        return l_settings;
    }

    /**
     * Always writes ColaSerialSettings.xsd into the working directory, whatever file name JAXB
     * suggests.
     */
    private static void createSchema() throws IOException, JAXBException {
        getContext().generateSchema(new SchemaOutputResolver() {
            @Override
            public Result createOutput(String namespaceUri, String suggestedFileName) throws IOException {
                return new StreamResult(new File(".", "ColaSerialSettings.xsd"));
            }
        });
    }

    /**
     * Command-line entry point that only exports the XML schema.
     */
    public static void main(String[] args) throws IOException, JAXBException {
        createSchema();
    }
}
