/*
 * Holds and validates the settings for reaching a device through an IO-Link master, filled either
 * by the Builder or by JAXB or Jackson unmarshalling into the annotated private fields. The
 * ConnectionId is derived from type and connection string: the Builder path creates it in the
 * constructor, while unmarshalled instances get it lazily on the first getConnectionID call.
 * equals and hashCode cover connection string, type, poll delay and the superclass state, but not
 * the derived ConnectionId. A static JAXB context, shared by create and the schema generator, is
 * built on first use.
 */
package de.galrivio.sopas.scl.iolink;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import de.galrivio.iolink.communication.ConnectionId;
import de.galrivio.iolink.communication.ConnectionType;
import de.galrivio.sopas.scl.Settings;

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
 * <p>
 * An instance of this represents a set of settings that can be used to connect
 * to a device via an IO-Link Master. Additional parameters are strictly
 * optional.
 * </p>
 * 
 */
@XmlRootElement(name = "IOLinkSettings")
@JsonTypeName("IOLinkSettings")
public class IOLinkSettings extends Settings {

  /**
   * Created by getContext on first need, then reused by create and createSchema.
   */
  private static JAXBContext ms_context = null;

  private static final int DEFAULT_POLL_DELAY = 200;

  /**
   * Not bound to XML or JSON; it is derived from type and string and stays null after
   * unmarshalling until getConnectionID runs.
   */
  private ConnectionId m_connectionID;
  @XmlAttribute(name = "connectionString", required = true)
  @JsonProperty("connectionString")
  private String m_connectionString;
  @XmlAttribute(name = "connectionType", required = true)
  @JsonProperty("connectionType")
  private ConnectionType m_connectionType;
  @XmlAttribute(name = "pollDelay", required = false)
  @JsonProperty("pollDelay")
  private int m_pollDelay = DEFAULT_POLL_DELAY;

  /**
   * Needed by JAXB, which requires a no-arg constructor; it leaves every field but the poll delay
   * unset.
   */
  public IOLinkSettings() {}

  /**
   * The Builder passes its arguments in swapped order, connection string first and type second,
   * and the ConnectionId is built at once from them.
   */
  protected IOLinkSettings(final String id, final ConnectionType conType) {
    super();
    m_connectionString = id;
    m_connectionType = conType;

    m_connectionID = new ConnectionId(m_connectionType, m_connectionString);
  }

  @Override
  @JsonIgnore
  public IOLinkSettings toIOLinkVariant() {
    return this;
  }

  @Override
  @JsonIgnore
  public boolean isIOLinkVariant() {
    return true;
  }

  /**
   * Checks only the two required values; the poll delay is not range-checked, so zero or negative
   * values pass.
   */
  @Override
  public void verify() {
    if (m_connectionType == null) {
      throw new IllegalArgumentException("ConnectionType cannot be null");
    }
    if (m_connectionString == null) {
      throw new IllegalArgumentException("ConnectionString cannot be null");
    }
  }

  public int getPollDelay() {
    return m_pollDelay;
  }

  /**
   * Creates the id on the first call when the field is null, as after unmarshalling, and returns
   * the same instance afterwards.
   */
  public ConnectionId getConnectionID() {
    if (m_connectionID == null) {
      m_connectionID = new ConnectionId(m_connectionType, m_connectionString);
    }
    return m_connectionID;
  }

  /**
   * <p>
   * A builder class for the {@link IOLinkSettings}.
   * </p>
   * 
   */
  public static final class Builder extends Settings.Builder<IOLinkSettings.Builder, IOLinkSettings> {
    /**
     * Constructs a Builder with the obligatory parameters
     * 
     * @param type
     *            the connection type to use for the provided
     *            <code>connectionString</code> value
     * @param connectionString
     *            a connection string, e.g. <code>01:0</code> for IO-Link
     *            master
     */
    public Builder(final ConnectionType type, final String connectionString) {
      super(new IOLinkSettings(connectionString, type));
    }

    /**
     * Writes straight into the product held by the base Builder, with no range check.
     */
    public IOLinkSettings.Builder pollDelay(final int delay) {
      getProduct().m_pollDelay = delay;
      return this;
    }
  }

  @Override
  public int hashCode() {
    // Starts from the superclass hash and folds in each field with the multiplier 31. A null
    // string or type adds 0, matching the null handling in equals.
    int l_result = super.hashCode();
    l_result = 31 * l_result + ((m_connectionString == null) ? 0 : m_connectionString.hashCode());
    l_result = 31 * l_result + ((m_connectionType == null) ? 0 : m_connectionType.hashCode());
    l_result = 31 * l_result + m_pollDelay;
    return l_result;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    // The superclass comparison runs first, so differing superclass state makes the objects
    // unequal before any field here is examined.
    if (!super.equals(obj)) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    final IOLinkSettings l_other = (IOLinkSettings) obj;
    if (m_connectionString == null) {
      if (l_other.m_connectionString != null) {
        return false;
      }
    } else if (!m_connectionString.equals(l_other.m_connectionString)) {
      return false;
    }
    // Enum constants are compared by identity, which gives the same result as equals for enums.
    if (m_connectionType != l_other.m_connectionType) {
      return false;
    }
    if (m_pollDelay != l_other.m_pollDelay) {
      return false;
    }
    return true;
  }


  private static JAXBContext getContext() throws JAXBException {
    if (ms_context == null) {
      // Binds only IOLinkSettings; the result is cached in ms_context for later calls.
      ms_context = JAXBContext.newInstance(IOLinkSettings.class);
    }
    return ms_context;
  }

  public static IOLinkSettings create(final InputStream in) throws JAXBException {
    final JAXBContext l_context = getContext();
    final Unmarshaller l_unmarchaller = l_context.createUnmarshaller();
    final IOLinkSettings l_settings = (IOLinkSettings) l_unmarchaller.unmarshal(in);
    return l_settings;
  }

  private static void createSchema() throws IOException, JAXBException {
    getContext().generateSchema(new SchemaOutputResolver() {
      @Override
      public Result createOutput(final String namespaceUri, final String suggestedFileName) throws IOException {
        // Ignores the namespace and the suggested file name, and always writes IOLinkSettings.xsd
        // into the working directory.
        return new StreamResult(new File(".", "IOLinkSettings.xsd"));
      }
    });

  }

  /**
   * Running the class only regenerates that schema file; the arguments are ignored.
   */
  public static void main(final String[] args) throws IOException, JAXBException {
    createSchema();
  }

  @Override
  public String toString() {
    // For unmarshalled instances, m_connectionID prints as null until getConnectionID has built
    // it.
    return new StringBuilder("IOLinkSettings [m_connectionID=").append(m_connectionID).append(", m_connectionString=")
        .append(m_connectionString).append(", m_connectionType=").append(m_connectionType).append(", m_pollDelay=")
        .append(m_pollDelay).append("]").toString();
  }

  @Override
  public String getDisplayableValue() {
    // Shows only the connection string, e.g. "IOLink: 01:0" for the string 01:0.
    return new StringBuilder("IOLink: ").append(m_connectionString).toString();
  }
}
