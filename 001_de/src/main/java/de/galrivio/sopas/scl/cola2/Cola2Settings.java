package de.galrivio.sopas.scl.cola2;

import de.galrivio.sopas.scl.ByteOrder;
import de.galrivio.sopas.scl.ColaAddressingMode;
import de.galrivio.sopas.scl.Settings;
import de.galrivio.sopas.utils.RemotePath;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;

/**
 * Base class for cola2 connection settings
 *
 */
@XmlSeeAlso( { Cola2ByteSettings.class, Cola2SerialSettings.class, Cola2TCPSettings.class, Cola2USBSettings.class })
public abstract class Cola2Settings extends Settings {

  private static final ColaAddressingMode DEFAULT_ADDRESSING_MODE = ColaAddressingMode.BY_INDEX;
  private static final ByteOrder DEFAULT_BYTE_ORDER = ByteOrder.BIG_ENDIAN;
  private static final String DEFAULT_CLIENT_ID = "SCL";
  // The default of 240 stays under the 255 limit that timeout() enforces.
  private static final int DEFAULT_TIMEOUT = 240;

  @XmlAttribute(name = "colaAddressingMode", required = false)
  protected ColaAddressingMode m_colaAddressingMode = DEFAULT_ADDRESSING_MODE;

  @XmlAttribute(name = "clientID", required = false)
  protected String m_clientID;

  @XmlAttribute(name = "timeout", required = false)
  protected int m_timeout;

  @XmlAttribute(name = "byteOrder", required = false)
  protected ByteOrder m_byteOrder = DEFAULT_BYTE_ORDER;

  /** The hops from the connected device to a device behind hubs; empty for the device itself. */
  @XmlElement(name = "remotePath", required = false)
  List<RemotePath> m_remotePath = new ArrayList<RemotePath>();

  /**
   * Constructor for used by extending classes.
   */
  protected Cola2Settings() {
    // These defaults apply both to builder products and to instances created by unmarshalling,
    // where optional attributes may be absent.
    m_clientID = DEFAULT_CLIENT_ID;
    m_timeout = DEFAULT_TIMEOUT;
  }

  /**
   * Get the cola addressing mode
   * 
   * @return the addressing mode;
   */
  public final ColaAddressingMode getColaAddressingMode() {
    return m_colaAddressingMode;
  }

  /**
   * Get the byte order
   * 
   * @return the byte order
   */
  public final ByteOrder getByteOrder() {
    return m_byteOrder;
  }

  @Override
  public boolean isCola2Variant() {
    return true;
  }

  @Override
  public Cola2Settings toCola2Variant() {
    return this;
  }

  // Each subclass overrides its matching isX/toX pair. A toX method returns null unless the
  // matching isX returns true.
  public boolean isCola2SerialVariant() {
    return false;
  }

  public boolean isCola2CSBVariant() {
    return false;
  }

  public Cola2SerialSettings toCola2SerialVariant() {
    return null;
  }

  public Cola2CSBSettings toCola2CSBVariant() {
    return null;
  }

  public boolean isCola2TCPVariant() {
    return false;
  }

  public Cola2TCPSettings toCola2TCPVariant() {
    return null;
  }

  public boolean isCola2USBVariant() {
    return false;
  }

  public Cola2USBSettings toCola2USBVariant() {
    return null;
  }

  public boolean isCola2ByteVariant() {
    return false;
  }

  public Cola2ByteSettings toCola2ByteVariant() {
    return null;
  }

  /**
   * @return the remote path of the device, empty for a directly connected device
   */
  public List<RemotePath> getRemotePath() {
    return m_remotePath;
  }

  /**
   * @return the clientID
   */
  public String getClientID() {
    return m_clientID;
  }

  /**
   * @return the timeout
   */
  public int getTimeout() {
    return m_timeout;
  }

  /**
   * Throws an IllegalArgumentException if anything in the settings is unset.
   */
  @Override
  public void verify() {
    // Checks the base settings first, so their errors are reported before any cola2 field.
    super.verify();

    if (m_colaAddressingMode == null) {
      throw new IllegalArgumentException("Cola addressing mode not specified.");
    }

    if (m_byteOrder == null) {
      throw new IllegalArgumentException("Byte order not specified.");
    }

    if (m_clientID == null) {
      throw new IllegalArgumentException("ClientID not specified.");
    }
  }

  /**
   * Base class for cola2 connection settings builders
   */
  @SuppressWarnings("unchecked")
  public static abstract class Builder<B extends Builder<B, P>, P extends Cola2Settings> extends
      Settings.Builder<Builder<B, P>, P> {

    protected Builder(P settings) {
      super(settings);
    }

    /**
     * Set cola addressing mode to the given value.
     * 
     * @param colaAddressingMode the cola addressing mode
     * @return this instance for daisy chaining
     */
    public B colaAddressingMode(ColaAddressingMode colaAddressingMode) {
      this.getProduct().m_colaAddressingMode = colaAddressingMode;
      // The unchecked cast returns the concrete builder type B, so chained calls keep subclass
      // methods such as connectTimeout().
      return (B) this;
    }

    /**
     * Set byte order to the given value.
     * 
     * @param byteOrder the byte order
     * @return this instance for daisy chaining
     */
    public B byteOrder(ByteOrder byteOrder) {
      this.getProduct().m_byteOrder = byteOrder;
      return (B) this;
    }

    /**
     * Set Timout to the given value.
     * 
     * @param timeout the timeout to set
     * @return this instance for daisy chaining
     */
    public B timeout(int timeout) {
      // Only the upper bound is checked here: 255 is accepted, 256 throws.
      if (timeout > 255) {
        throw new IllegalArgumentException("The timeout can't be higher than 255 seconds");
      }

      this.getProduct().m_timeout = timeout;
      return (B) this;
    }

    /**
     * Set clientID to the given value.
     * 
     * @param clientID the clientID to set
     * @return this instance for daisy chaining
     */
    public B clientID(String clientID) {
      this.getProduct().m_clientID = clientID;
      return (B) this;
    }

    /**
     * Set the remote path of a device behind hubs.
     * 
     * @param remotePath the hops from the connected device
     * @return this instance for daisy chaining
     */
    public B remotePath(List<RemotePath> remotePath) {
      this.getProduct().m_remotePath = remotePath;
      return (B) this;
    }
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = super.hashCode();
    // m_timeout is left out of the hash although equals() compares it. Equal objects still hash
    // alike; differing timeouts just share a hash.
    result = prime * result + ((m_byteOrder == null) ? 0 : m_byteOrder.hashCode());
    result = prime * result + ((m_colaAddressingMode == null) ? 0 : m_colaAddressingMode.hashCode());
    result = prime * result + ((m_clientID == null) ? 0 : m_clientID.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!super.equals(obj)) {
      return false;
    }
    // Requires an exact class match, so serial and TCP settings are never equal, even when their
    // base fields agree.
    if (getClass() != obj.getClass()) {
      return false;
    }
    Cola2Settings l_other = (Cola2Settings) obj;
    if (m_byteOrder != l_other.m_byteOrder) {
      return false;
    }
    if (m_colaAddressingMode != l_other.m_colaAddressingMode) {
      return false;
    }
    // Needs a non-null client ID. verify() rejects null, and the constructor sets a default.
    if (!m_clientID.equals(l_other.m_clientID)) {
      return false;
    }
    if (m_timeout != l_other.m_timeout) {
      return false;
    }
    if (m_remotePath == null ? l_other.m_remotePath != null : !m_remotePath.equals(l_other.m_remotePath)) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    return "AdressingMode=" + m_colaAddressingMode + "; " + ";" + " " + "ByteOrder=" + m_byteOrder + "; " + "ClientID=" + m_clientID + "; "
        + "Timeout=" + m_timeout + "; " + super.toString();
  }
}
