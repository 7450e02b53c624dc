package de.galrivio.sopas.scl.cola2;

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
 * Settings for <code>Cola2USB</code>.
 * 
 * @see Cola2Settings
 */
@XmlRootElement(name = "Cola2USBSettings")
public final class
Cola2USBSettings
        extends Cola2Settings {
    /**
     * Created on first use by getContext() and reused for every later unmarshal and schema call.
     * It is bound to this class only.
     */
    private static JAXBContext ms_context = null;
    
    // default values
    private static final int     DEFAULT_CONNECT_TIMEOUT = 500; // ms
    /**
     * An empty path passes verify(), which rejects only null.
     */
    private static final String  DEFAULT_USB_DEVICEPATH = "";
    /**
     * This is the only negative default. verify() checks neither pipe timeout, so any long,
     * including -1, is kept as given.
     */
    private static final long    DEFAULT_USB_INPUT_PIPE_TRANSFER_TIMEOUT = -1L; // ms
    private static final long    DEFAULT_USB_OUTPUT_PIPE_TRANSFER_TIMEOUT = 10000L; // ms
    private static final boolean DEFAULT_USB_INPUT_PIPE_SHORT_PACKET_TERMINATE = false;
    private static final boolean DEFAULT_USB_OUTPUT_PIPE_SHORT_PACKET_TERMINATE = false;
    
    /**
     * Connect timeout in milliseconds.
     */
    @XmlAttribute(name = "connectTimeout", required = false)
    private int     m_connectTimeout                     = DEFAULT_CONNECT_TIMEOUT;
    
    /**
     * USB Devicepath.
     * 
     * @see Cola2USB
     */
    @XmlAttribute(name = "usbDevicePath", required = false)
    private String  m_usbDevicePath                      = DEFAULT_USB_DEVICEPATH;
    
    /** Timeout in milliseconds for reading */
    @XmlAttribute(name = "usbInputPipeTransferTimeout", required = false)
    private long    m_usbInputPipeTransferTimeout        = DEFAULT_USB_INPUT_PIPE_TRANSFER_TIMEOUT;
    
    /** timeout in milliseconds for writing **/
    @XmlAttribute(name = "usbOutputPipeTransferTimeout", required = false)
    private long    m_usbOutputPipeTransferTimeout       = DEFAULT_USB_OUTPUT_PIPE_TRANSFER_TIMEOUT;
    
    // short pkt terminate
    
    /** Enable/disable the short packet terminate on the input pipe. */
    @XmlAttribute(name = "usbInputPipeShortPacketTerminate", required = false)
    private boolean m_usbInputPipeShortPacketTerminate  = DEFAULT_USB_INPUT_PIPE_SHORT_PACKET_TERMINATE;
    
    /** Enable/disable the short packet terminate on the output pipe. */
    @XmlAttribute(name = "usbOutputPipeShortPacketTerminate", required = false)
    private boolean m_usbOutputPipeShortPacketTerminate = DEFAULT_USB_OUTPUT_PIPE_SHORT_PACKET_TERMINATE;
    
    
    /**
     * Sole private constructor.
     */
    private
    Cola2USBSettings() {
    }
    
    /**
     * @return Connect timeout in milliseconds.
     */
    public int
    getConnectTimeout() {
        return m_connectTimeout;
    }
    
    /**
     * @return the usb devicepath
     * @see Cola2USB
     */
    public String
    getUSBDevicePath() {
        return m_usbDevicePath;
    }
    
    /**
     * @return The timeout in milliseconds reading from the input pipe.
     */
    public long
    getUSBInputPipeTransferTimeout() {
        return m_usbInputPipeTransferTimeout;
    }
    
    /**
     * @return The timeout in milliseconds writing to the output pipe.
     */
    public long
    getUSBOutputPipeTransferTimeout() {
        return m_usbOutputPipeTransferTimeout;
    }
    
    /**
     * @return <code>true</code> if the short packet termination is enabled on the input pipe; <code>false</code> otherwise.
     */
    public boolean isUSBInputPipeShortPacketTerminate()  {
        return m_usbInputPipeShortPacketTerminate;
    }
    
    /**
     * @return <code>true</code> if the short packet termination is enabled on the output pipe; <code>false</code> otherwise.
     */
    public boolean isUSBOutputPipeShortPacketTerminate() {
        return m_usbOutputPipeShortPacketTerminate;
    }
    
    
    /**
     * The variant hooks answer for the USB case. toCola2USBVariant() hands back this same
     * instance, not a copy.
     */
    @Override
    public boolean
    isCola2USBVariant() {
        return true;
    }
    
    @Override
    public Cola2USBSettings
    toCola2USBVariant() {
        return this;
    }
    
    @Override
    public void
    verify() {
        // The shared fields are checked first, so their errors are reported before the USB ones.
        super.verify();
        if (m_usbDevicePath == null) {
            throw new IllegalArgumentException("Invalid USB Devicepath.");
        }
        // Zero is rejected as well as negatives; the default of 500 passes.
        if (m_connectTimeout <= 0) {
            throw new IllegalArgumentException("Invalid connect timeout: " + m_connectTimeout);
        }
    }
    
    /**
     * Provides a <i>Cola2USBSettings Builder</i> to create a valid, non-null
     * <code>Cola2USBSettings</code> object.
     * 
     * @see Cola2USBSettings
     * @see Cola2Settings.Builder
     * @see Settings.Builder
     */
    public final static class
    Builder
            extends Cola2Settings.Builder<Builder, Cola2USBSettings> {
        
        /**
         * Default ctor.
         */
        public
        Builder() {
            // Starts from a fresh object, so every field begins at the defaults above.
            super(new Cola2USBSettings());
        }
        
        /**
         * Creation based on an existing settings object.
         * 
         * @param settings
         *            the settings object to copy
         */
        public
        Builder(final Cola2USBSettings settings) {
            // Copies field by field into a new object rather than sharing the source. A field
            // added here or in Cola2Settings must also be copied here, or the copy silently falls
            // back to its default.
            super(new Cola2USBSettings());
            
            getProduct().m_byteOrder = settings.getByteOrder();
            getProduct().m_clientID = settings.getClientID();
            getProduct().m_colaAddressingMode = settings.getColaAddressingMode();
            getProduct().m_connectTimeout = settings.getConnectTimeout();
            getProduct().m_timeout = settings.getTimeout();
            getProduct().m_usbDevicePath = settings.getUSBDevicePath();
            getProduct().m_usbInputPipeTransferTimeout = settings.getUSBInputPipeTransferTimeout();
            getProduct().m_usbInputPipeShortPacketTerminate = settings.isUSBInputPipeShortPacketTerminate();
            getProduct().m_usbOutputPipeTransferTimeout = settings.getUSBOutputPipeTransferTimeout();
            getProduct().m_usbOutputPipeShortPacketTerminate = settings.isUSBOutputPipeShortPacketTerminate();
            getProduct().m_remotePath = settings.getRemotePath();
        }
        
        /**
         * @param connectTimeout
         *            the connectTimeout to set
         */
        public Builder
        connectTimeout(final int connectTimeout) {
            getProduct().m_connectTimeout = connectTimeout;
            return this;
        }
        
        /**
         * @param usbDevicePath
         *            the usb devicepath to set
         */
        public Builder
        usbDevicePath(final String usbDevicePath) {
            getProduct().m_usbDevicePath = usbDevicePath;
            return this;
        }
        
        /**
         * @param usbInputPipeTransferTimeout
         *            the timeout to set reading from the input pipe
         * @return this builder
         */
        public Builder
        usbInputPipeTransferTimeout(final long usbInputPipeTransferTimeout) {
            getProduct().m_usbInputPipeTransferTimeout = usbInputPipeTransferTimeout;
            return this;
        }
        
        /**
         * @param usbOutputPipeTransferTimeout
         *            the timeout to set writing to the output pipe
         * @return this builder
         */
        public Builder
        usbOutputPipeTransferTimeout(final long usbOutputPipeTransferTimeout) {
            getProduct().m_usbOutputPipeTransferTimeout = usbOutputPipeTransferTimeout;
            return this;
        }
        
        /**
         * Enable/disable the short packet termination on the input pipe.
         * 
         * @param usbInputPipeShortPacketTerminate
         *            termination enable state
         * @return this builder
         */
        public Builder
        usbInputPipeShortPacketTerminate(final boolean usbInputPipeShortPacketTerminate) {
            getProduct().m_usbInputPipeShortPacketTerminate = usbInputPipeShortPacketTerminate;
            return this;
        }
        
        /**
         * Enable/disable the short packet termination on the output pipe.
         * 
         * @param usbOutputPipeShortPacketTerminate
         *            termination enable state
         * @return this builder
         */
        public Builder
        usbOutputPipeShortPacketTerminate(final boolean usbOutputPipeShortPacketTerminate) {
            getProduct().m_usbOutputPipeShortPacketTerminate = usbOutputPipeShortPacketTerminate;
            return this;
        }
    }
    
    @Override
    public int
    hashCode() {
        // Only the device path and connect timeout are mixed in on top of super's hash. Pipe
        // timeouts and short-packet flags affect neither the hash nor equality. For example, super
        // hash 7, path hash 100 and timeout 500 give (7*43+100)*29+500 = 12129.
        int l_ret = super.hashCode();
        l_ret *= 43;
        // Requires a non-null device path, the same condition verify() checks.
        l_ret += m_usbDevicePath.hashCode();
        l_ret *= 29;
        l_ret += m_connectTimeout;
        return l_ret;
    }
    
    @Override
    public boolean
    equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        // A hash mismatch rejects early. This holds because the hash uses exactly the fields
        // compared below plus super's.
        if (obj == null || !(obj instanceof Cola2USBSettings) || hashCode() != obj.hashCode()) {
            return false;
        }
        return super.equals(obj) && m_usbDevicePath.equals(((Cola2USBSettings) obj).m_usbDevicePath)
                && m_connectTimeout == ((Cola2USBSettings) obj).m_connectTimeout;
    }
    
    private static JAXBContext
    getContext() throws JAXBException {
        if (ms_context == null) {
            ms_context = JAXBContext.newInstance(Cola2USBSettings.class);
        }
        return ms_context;
    }
    
    /**
     * Creates a new {@linkplain Cola2USBSettings} object using a JAXB unmarshaller.
     * <p>
     * Example of a settings xml file:<br>
     * <code> 
     * &lt;?xml version="1.0" encoding="UTF-8" standalone="yes"?&gt;<br>
     * &lt;Cola2USBSettings xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance"<br>
     * byteOrder="little_endian" colaAddressingMode="compact"<br>
     * clientId="0000000000000001" timeout="500"<br>
     * usbDevicePath="bus_0;port_0:port_2;" connectTimeout="500"<br>
     * usbInputPipeTransferTimeout="-1"<br>
     * usbInputPipeShortPacketTerminate="true"<br>
     * usbOutputPipeTransferTimeout="-1"<br>
     * usbOutputPipeShortPacketTerminate="true"/&gt;
     * </code>
     * 
     * @param in
     *            the input stream with the xml
     * @return a new <code>Cola2USBSettings</code> object
     * @throws JAXBException
     *             if there is an error marshalling or unmarshalling xml data
     */
    public static Cola2USBSettings create(InputStream in) throws JAXBException {
        JAXBContext l_context = getContext();
        Unmarshaller l_unmarchaller = l_context.createUnmarshaller();
        // Attributes missing from the XML keep the field defaults. The object is returned without
        // calling verify().
        Cola2USBSettings l_settings = (Cola2USBSettings) l_unmarchaller.unmarshal(in);
        return l_settings;
    }
    
    /*
     * Writes the xsd schema to "Cola2USBSettings.xsd" in the working directory.
     */
    private static void
    createSchema() throws IOException, JAXBException {
        getContext().generateSchema(new SchemaOutputResolver() {
            
            @Override
            public Result
            createOutput(final String namespaceUri, final String suggestedFileName) throws IOException {
                // The namespace and the suggested name are ignored. Output always goes to
                // Cola2USBSettings.xsd in the working directory, replacing any file already there.
                return new StreamResult(new File(".", "Cola2USBSettings.xsd"));
            }
        });
    }
    
    /**
     * Generates the xsd schema file.
     * 
     * @param args
     *            dummy
     * @throws IOException
     * @throws JAXBException
     */
    public static void
    main(final String[] args) throws IOException, JAXBException {
        createSchema();
    }
    
    @Override
    public String toString() {
        // Prints only the path and connect timeout before super's text; the pipe settings are not
        // included.
        return new StringBuilder()
            .append("USBDevicePath=").append(m_usbDevicePath).append("; ")
            .append("ConnectTimeout=").append(m_connectTimeout).append("; ")
            .append(super.toString())
            .toString();
    }
}
