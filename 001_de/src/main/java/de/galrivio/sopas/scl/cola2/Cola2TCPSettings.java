package de.galrivio.sopas.scl.cola2;

import de.galrivio.sopas.scl.InetAddressXmlAdapter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.SchemaOutputResolver;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;
import javax.xml.transform.Result;
import javax.xml.transform.stream.StreamResult;

/**
 * Connection settings for TCP/IP connections using cola2 protocol 
 */
@XmlRootElement(name = "Cola2TCPSettings")
public final class Cola2TCPSettings extends Cola2Settings {
  private static JAXBContext ms_context = null;

  private static final int DEFAULT_CONNECT_TIMEOUT = 500;

  @XmlAttribute(name = "ipAddress", required = true)
  @XmlJavaTypeAdapter(InetAddressXmlAdapter.class)
  private InetAddress m_ipAddress;

  @XmlAttribute(name = "port", required = true)
  private int m_port;

  /**
   * Set to 500 in the constructor, which unmarshalling also runs, so an absent attribute keeps
   * that value.
   */
  @XmlAttribute(name = "connectTimeout", required = false)
  private int m_connectTimeout;

  /**
   * Optional in XML. When absent, SSL stays off.
   */
  @XmlAttribute(name = "sslEnabled", required = false)
  public boolean m_sslEnabled = false;

  /**
   * Do not use direct. Creation should be done by the builder.
   */
  private Cola2TCPSettings() {
    m_connectTimeout = DEFAULT_CONNECT_TIMEOUT;
  }

  /**
   * Get the IP address
   * 
   * @return the IP address;
   */
  public InetAddress getIpAddress() {
    return m_ipAddress;
  }

  /**
   * Get the port
   * 
   * @return the port;
   */
  public int getPort() {
    return m_port;
  }

  /**
   * the connect timeout
   * 
   * @return the connect timeout
   */
  public int getConnectTimeout() {
    return m_connectTimeout;
  }

  /**
   * Check if SSL is enabled.
   *
   * @return TRUE if SSL is enabled.
   */
  public boolean isSSLEnabled() {
    return m_sslEnabled;
  }

  @Override
  public boolean isCola2TCPVariant() {
    return true;
  }

  @Override
  public Cola2TCPSettings toCola2TCPVariant() {
    return this;
  }

  @Override
  public void verify() {
    super.verify();

    if (m_ipAddress == null) {
      throw new IllegalArgumentException("IP Address not specified.");
    }

    // Zero and negative ports are rejected here.
    if (m_port <= 0) {
      throw new IllegalArgumentException("Invalid port: " + m_port);
    }

    if (m_connectTimeout <= 0) {
      throw new IllegalArgumentException("Invalid connect timeout: " + m_connectTimeout);
    }
  }

  public static final class Builder extends Cola2Settings.Builder<Builder, Cola2TCPSettings> {

    /**
     * No checks are done here. verify() later rejects a null address or a non-positive port.
     */
    public Builder(InetAddress addr, int port) {
      super(new Cola2TCPSettings());
      this.getProduct().m_ipAddress = addr;
      this.getProduct().m_port = port;
    }

    /**
     * Use values from existing variant. 
     * Useful to create a new variant based on an existing one.
     * 
     * @param settings the existing variant
     */
    public Builder(Cola2TCPSettings settings) {
      // Copies every field, including the base ones, so the new builder starts as an exact copy of
      // the given settings.
      super(new Cola2TCPSettings());
      this.getProduct().m_ipAddress = settings.getIpAddress();
      this.getProduct().m_port = settings.getPort();
      this.getProduct().m_timeout = settings.getTimeout();
      this.getProduct().m_connectTimeout = settings.getConnectTimeout();
      this.getProduct().m_colaAddressingMode = settings.getColaAddressingMode();
      this.getProduct().m_clientID = settings.getClientID();
      this.getProduct().m_byteOrder = settings.getByteOrder();
      this.getProduct().m_sslEnabled = settings.isSSLEnabled();
      this.getProduct().m_remotePath = settings.getRemotePath();
    }

    /**
     * the connect timeout
     * 
     * @param connectTimeout the connect timeout
     * 
     * @return the builder
     */
    public Builder connectTimeout(int connectTimeout) {
      this.getProduct().m_connectTimeout = connectTimeout;
      return this;
    }

    /**
     * Enable or Disable SSL encryption layer.
     *
     * @param sslEnabled true if SSL encryption is to be used.
     * @return the builder
     */
    public Builder sslEnabled(boolean sslEnabled) {
      this.getProduct().m_sslEnabled = sslEnabled;
      return this;
    }
  }

  @Override
  public int hashCode() {
    // sslEnabled is left out of the hash. Two settings differing only in SSL hash alike, but
    // equals() keeps them apart. Throws NullPointerException if the address is null.
    int l_ret = super.hashCode();
    l_ret *= 19;
    l_ret += m_ipAddress.hashCode();
    l_ret *= 31;
    l_ret += m_port;
    l_ret *= 47;
    l_ret += m_connectTimeout;
    return l_ret;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    // Differing hashes prove inequality, so this rejects before comparing fields.
    if ((obj == null) || (!(obj instanceof Cola2TCPSettings)) || (hashCode() != obj.hashCode())) {
      return false;
    }
    return super.equals(obj) && m_ipAddress.equals(((Cola2TCPSettings) obj).m_ipAddress) && m_port == ((Cola2TCPSettings) obj).m_port &&
        m_connectTimeout == ((Cola2TCPSettings) obj).m_connectTimeout && m_sslEnabled == ((Cola2TCPSettings) obj).m_sslEnabled;
  }

  /**
   * Get the current JAXB Context, creates one if not existing.
   * 
   * @return current JAXB Context
   * @throws JAXBException on error
   */
  private static JAXBContext getContext() throws JAXBException {
    if (ms_context == null) {
      // Cached after the first successful call and reused by create() and createSchema().
      ms_context = JAXBContext.newInstance(Cola2TCPSettings.class);
    }
    return ms_context;
  }

  /**
   * Create settings from xml file.
   * 
   * @param in XML input stream
   * @return Connection settings
   * @throws JAXBException on error
   */
  public static Cola2TCPSettings create(InputStream in) throws JAXBException {
    JAXBContext l_context = getContext();

    Unmarshaller l_unmarchaller = l_context.createUnmarshaller();

    // Supplies an adapter instance for the InetAddress attribute declared with
    // @XmlJavaTypeAdapter.
    l_unmarchaller.setAdapter(new InetAddressXmlAdapter());

    Cola2TCPSettings l_settings = (Cola2TCPSettings) l_unmarchaller.unmarshal(in);

    return l_settings;
  }

  /**
   * Create schema for xml (only necessary to create schema).
   * 
   * @throws IOException on error
   * @throws JAXBException on error
   */
  private static void createSchema() throws IOException, JAXBException {
    getContext().generateSchema(new SchemaOutputResolver() {

      @Override
      public Result createOutput(String namespaceUri, String suggestedFileName) throws IOException {
        // Always writes to this fixed file in the working directory, whatever file name is
        // suggested.
        return new StreamResult(new File(".", "Cola2TCPSettings.xsd"));
      }
    });
  }

  /**
   * Create schema for class.
   * 
   * @param args not used
   * @throws IOException on error
   * @throws JAXBException on error
   */
  public static void main(String[] args) throws IOException, JAXBException {
    createSchema();
  }

  @Override
  public String toString() {
    return "IPAddress=" + m_ipAddress + "; " + "Port=" + m_port + "; " + "ConnectTimeout=" + m_connectTimeout + "; " + "SSLEnabled=" +
        m_sslEnabled + "; " + super.toString();
  }
}
