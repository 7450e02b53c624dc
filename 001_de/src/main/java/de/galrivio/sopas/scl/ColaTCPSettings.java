package de.galrivio.sopas.scl;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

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
 * Settings for a CoLa connection using the TCP transport protocol.
 *
 */
@XmlRootElement(name = "ColaTCPSettings")
@JsonTypeName("ColaTCPSettings")
public final class ColaTCPSettings extends ColaSettings
{
   /** The context for marshalling/unmarshalling. */
   private static JAXBContext ms_context = null;

   /** The default value for the connection timeout. */
   private static final int DEFAULT_CONNECT_TIMEOUT = 500;

   /** The IP address. */
   @XmlAttribute(name = "ipAddress", required = true)
   @XmlJavaTypeAdapter(InetAddressXmlAdapter.class)
   @JsonProperty("ipAddress")
   private InetAddress m_ipAddress;

   /** The port the device is listening on. */
   @XmlAttribute(name = "port", required = true)
   @JsonProperty("port")
   private int m_port;

   /** Timeout for the connection establishment in ms. Default is 500ms. */
   @XmlAttribute(name = "connectTimeout", required = false)
   @JsonProperty("connectTimeout")
   private int m_connectTimeout = DEFAULT_CONNECT_TIMEOUT;

   /** Hidden default c'tor for JAX-B. */
   private ColaTCPSettings()
   {
   }

   /**
    * Returns the IP address.
    *
    * @return IP address.
    */
   public InetAddress getIpAddress()
   {
      // Returned as stored; it is null until set, and only verify() checks it.
      return m_ipAddress;
   }

   /**
    * Returns the port the device is listening on.
    *
    * @return The port.
    */
   public int getPort()
   {
      return m_port;
   }

   /**
    * Returns the connection timeout in ms.
    *
    * @return The connection timeout in ms.
    */
   public int getConnectTimeout()
   {
      return m_connectTimeout;
   }

   /**
    * Returns <code>true</code>.
    *
    * @return <code>true</code>.
    * @see ColaSettings#isColaTCPVariant()
    */
   @Override
   @JsonIgnore
   public boolean isColaTCPVariant()
   {
      return true;
   }

   /**
    * Returns this object.
    *
    * @return This object.
    * @see ColaSettings#toColaTCPVariant()
    */
   @Override
   @JsonIgnore
   public ColaTCPSettings toColaTCPVariant()
   {
      return this;
   }

   /**
    * Verify the contents of this and the base class. Use this to check if the settings are complete and valid.
    */
   @Override
   public void verify()
   {
      // Base checks run first, so a base-class error is reported before any of the TCP checks
      // below.
      super.verify();

      if (m_ipAddress == null)
      {
         throw new IllegalArgumentException("IP Address not specified.");
      }

      // Zero and negative ports are rejected; the builder accepts any int, so this is where they
      // are caught.
      if (m_port <= 0)
      {
         throw new IllegalArgumentException("Invalid port: " + m_port);
      }

      // A timeout of zero is rejected too; the value must be a positive number of ms.
      if (m_connectTimeout <= 0)
      {
         throw new IllegalArgumentException("Invalid connect timeout: " + m_connectTimeout);
      }
   }

   /**
    * Builder pattern. Use this to instantiate a ColaTCPSettings port.
    *
    */
   public final static class Builder extends ColaSettings.Builder<Builder, ColaTCPSettings>
   {
      /**
       * C'tor.
       *
       * @param address The IP address of the device.
       * @param port The port of the device.
       * @param colaDialect The CoLa dialect of the device.
       */
      public Builder(InetAddress address, int port, ColaDialect colaDialect)
      {
         // new ColaTCPSettings() runs the field initializers, so the timeout starts at
         // DEFAULT_CONNECT_TIMEOUT (500 ms) unless connectTimeout() changes it.
         super(new ColaTCPSettings(), colaDialect);
         // Address and port are stored as given; a null address or a non-positive port is only
         // caught by verify().
         getProduct().m_ipAddress = address;
         getProduct().m_port = port;
      }

      /**
       * C'tor.
       *
       * @param settings The ColaTCPSetting port to clone.
       */
      public Builder(ColaTCPSettings settings)
      {
         // Copy constructor: a fresh product is filled field by field, so a field added here or in
         // the base class must also be copied here.
         super(new ColaTCPSettings(), settings.getColaDialect());
         getProduct().m_ipAddress = settings.getIpAddress();
         getProduct().m_port = settings.getPort();
         getProduct().m_byteOrder = settings.getByteOrder();
         getProduct().m_colaAddressingMode = settings.getColaAddressingMode();
         getProduct().m_connectTimeout = settings.getConnectTimeout();
         getProduct().m_duplexMode = settings.getDuplexMode();
      }

      /**
       * C'tor.
       *
       * @param address The IP address of the device.
       * @param settingsToClone The ColaTCPSetting port to clone.
       */
      public Builder(InetAddress address, ColaTCPSettings settingsToClone)
      {
         this(settingsToClone);
         getProduct().m_ipAddress = address;
      }

      /**
       * Sets the connection timeout in ms.
       *
       * @param timeout The timeout in ms. Default is 500ms.
       * @return This object.
       */
      public Builder connectTimeout(int timeout)
      {
         // Any value is accepted here; verify() rejects values at or below zero.
         getProduct().m_connectTimeout = timeout;
         return this;
      }
   }

   /**
    * Computes a hash code for this class.
    *
    * @return The hash code.
    */
   @Override
   public int hashCode()
   {
      // Example with base hash 1, address hash 5, port 2112, timeout 500: 1*19+5=24,
      // 24*31+2112=2856, 2856*47+500=134732. Int arithmetic wraps on overflow.
      int l_ret = super.hashCode();

      // Reads the address hash, so m_ipAddress must be set; verify() rejects a null address.
      l_ret = l_ret * 19 + m_ipAddress.hashCode();
      l_ret = l_ret * 31 + m_port;
      l_ret = l_ret * 47 + m_connectTimeout;

      return l_ret;
   }

   /**
    * Checks if the given object equals this object.
    *
    * @param obj
    * @return true if the given object equals this object, otherwise false.
    */
   @Override
   public boolean equals(Object obj)
   {
      // trivial checks first
      if (obj == this)
         return true;
      // Equal objects have equal hash codes, so differing hashes reject early without comparing
      // fields.
      if (obj == null || !(obj instanceof ColaTCPSettings) || hashCode() != obj.hashCode())
         return false;

      // field comparison
      if (super.equals(obj))
      {
         // Checked only after the base fields match; address, port and connect timeout must all be
         // equal.
         if (m_ipAddress.equals((((ColaTCPSettings) obj).m_ipAddress)) && m_port == ((ColaTCPSettings) obj).m_port
                 && m_connectTimeout == ((ColaTCPSettings) obj).m_connectTimeout)
         {
            return true;
         }
      }

      return false;
   }

   /**
    * Returns (or creates if necessary) the JAXBContext for marshalling/unmarshalling objects of the class X.
    *
    * @return The JAXBContext for marshalling/unmarshalling objects of the class X.
    * @throws JAXBException Thrown if the JAXBContext could not be created.
    */
   private static JAXBContext getContext() throws JAXBException
   {
      // Created on the first call and kept in the static field for all later calls.
      if (ms_context == null)
      {
         ms_context = JAXBContext.newInstance(ColaTCPSettings.class);
      }

      return ms_context;
   }

   /**
    * Creates a new ColaTCPSettings port by reading in the XML representation of the properties from the given InputStream.
    *
    * @param in The stream to read in.
    * @return The newly created ColaTCPSettings port.
    * @throws JAXBException Thrown if the creation failed.
    */
   public static ColaTCPSettings create(InputStream in) throws JAXBException
   {
      JAXBContext l_context = getContext();
      // A new unmarshaller is made per call; only the context is shared.
      Unmarshaller l_unmarchaller = l_context.createUnmarshaller();
      l_unmarchaller.setAdapter(new InetAddressXmlAdapter());
      // The context knows only this class, so the result is cast to it. required=true on the
      // attributes only shapes the generated schema and is not enforced here, and the result is
      // not verified, so call verify() before use.
      ColaTCPSettings l_settings = (ColaTCPSettings) l_unmarchaller.unmarshal(in);
      return l_settings;
   }

   /**
    * Creates an XSD after the JAXB annotated class. For debugging only.
    *
    * @throws IOException
    * @throws JAXBException
    */
   private static void createSchema() throws IOException, JAXBException
   {
      getContext().generateSchema(new SchemaOutputResolver()
      {
         @Override
         public Result createOutput(String namespaceUri, String suggestedFileName) throws IOException
         {
            // Every schema is written to ColaTCPSettings.xsd in the working directory, whatever
            // name JAXB suggests.
            return new StreamResult(new File(".", "ColaTCPSettings.xsd"));
         }
      });
   }

   /**
    * Main method for constructing the JAXB schema (XSD file).
    *
    * @param args No arguments required.
    * @throws JAXBException
    * @throws IOException
    */
   public static void main(String[] args) throws IOException, JAXBException
   {
      createSchema();
   }

   /**
    * Returns a string description of the port.
    *
    * @return The port as a string.
    */
   @Override
   public String toString()
   {
      // InetAddress.toString() may put a host name before the slash; the base class fields follow
      // at the end.
      return "IPAddress=" + m_ipAddress + "; " + "Port=" + m_port + "; " + "ConnectTimeout=" + m_connectTimeout + "; " + super.toString();
   }

   /**
    * A compact form of the CoLaSetting content for display purposes.
    *
    * @return The content as a String.
    * @see ColaSettings#getDisplayableValue()
    */
   @Override
   @JsonIgnore
   public String getDisplayableValue()
   {
      StringBuilder l_sb = new StringBuilder("CoLa TCP ");
      // getHostAddress() gives the numeric address only, e.g. "CoLa TCP <address>:2112" for port
      // 2112.
      l_sb.append(m_ipAddress.getHostAddress()).append(":").append(m_port);
      return l_sb.toString();
   }
}
