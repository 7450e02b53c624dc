package de.galrivio.sopas.scl;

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
 * Settings for a CoLa connection over a UDP connection.
 *
 */
@XmlRootElement(name = "ColaUDPSettings")
public final class ColaUDPSettings extends ColaSettings
{
   /** The context for marshalling/unmarshalling. */
   private static JAXBContext ms_context = null;

   /** The default port. */
   private static final int DEFAULT_PORT = 2213;

   /** The default fragment size (Maximum Transfer Unit). */
   private static final int DEFAULT_FRAG_SIZE = 1450;

   /** The IP address. */
   @XmlAttribute(name = "ipAddress", required = true)
   @XmlJavaTypeAdapter(InetAddressXmlAdapter.class)
   private InetAddress m_ipAddress;

   /** The port the device is listening on. */
   @XmlAttribute(name = "port", required = false)
   private int m_port = DEFAULT_PORT;

   /** Size of the UDP datagrams */
   @XmlAttribute(name = "fragmentSize", required = false)
   private int m_fragmentSize = DEFAULT_FRAG_SIZE;

   /** Hidden default c'tor for JAX-B. */
   private ColaUDPSettings()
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
    * Returns the size of the fragments, used as UDP datagram size.
    *
    * @return fragment size
    */
   public int getFragmentSize()
   {
      return m_fragmentSize;
   }

   /**
    * Returns <code>true</code>.
    *
    * @return <code>true</code>.
    * @see ColaSettings#isColaUDPVariant()
    */
   @Override
   public boolean isColaUDPVariant()
   {
      return true;
   }

   /**
    * Returns this object.
    *
    * @return This object.
    * @see ColaSettings#toColaUDPVariant()
    */
   @Override
   public ColaUDPSettings toColaUDPVariant()
   {
      return this;
   }

   /**
    * Verify the contents of this and the base class. Use this to check if the settings are complete and valid.
    */
   @Override
   public void verify()
   {
      // Base checks run first, so a base-class error is reported before the UDP checks.
      super.verify();

      if (m_ipAddress == null)
      {
         throw new IllegalArgumentException("IP Address not specified.");
      }

      // Zero and negative ports are rejected; port() accepts any int.
      if (m_port <= 0)
      {
         throw new IllegalArgumentException("Invalid port: " + m_port);
      }

      // The fragment size is the datagram size and must be positive; port() and fragmentSize() do
      // not check.
      if (m_fragmentSize <= 0)
      {
         throw new IllegalArgumentException("Invalid fragment size: " + m_fragmentSize);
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
      // Example with base hash 1, address hash 5, default port 2213 and fragment size 1450:
      // 1*19+5=24, 24*31+2213=2957, 2957*47+1450=140429. Int arithmetic wraps on overflow.
      int l_ret = super.hashCode();

      // Reads the address hash, so m_ipAddress must be set; verify() rejects a null address.
      l_ret = l_ret * 19 + m_ipAddress.hashCode();
      l_ret = l_ret * 31 + m_port;
      l_ret = l_ret * 47 + m_fragmentSize;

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
      if (obj == null || !(obj instanceof ColaUDPSettings) || hashCode() != obj.hashCode())
         return false;

      // field comparison
      if (super.equals(obj))
      {
         // Checked only after the base fields match; address, port and fragment size must all be
         // equal.
         if (m_ipAddress.equals((((ColaUDPSettings) obj).m_ipAddress)) && m_port == ((ColaUDPSettings) obj).m_port
                 && m_fragmentSize == ((ColaUDPSettings) obj).m_fragmentSize)
         {
            return true;
         }
      }

      return false;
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
      return "IPAddress=" + m_ipAddress + "; " + "Port=" + m_port + "; " + "FragmentSize=" + m_fragmentSize + "; " + super.toString();
   }

   /**
    * A compact form of the CoLaSetting content for display purposes.
    *
    * @return The content as a String.
    * @see ColaSettings#getDisplayableValue()
    */
   @Override
   public String getDisplayableValue()
   {
      StringBuilder l_sb = new StringBuilder("CoLa UDP ");
      // getHostAddress() gives the numeric address only, followed by the port.
      l_sb.append(m_ipAddress.getHostAddress()).append(":").append(m_port);
      return l_sb.toString();
   }

   /**
    * Builder pattern. Use this to instantiate a ColaUdpSettings's port.
    *
    */
   public final static class Builder extends ColaSettings.Builder<Builder, ColaUDPSettings>
   {
      /**
       * C'tor.
       *
       * @param address The IP address of the device.
       * @param colaDialect The CoLa dialect of the device.
       */
      public Builder(InetAddress address, ColaDialect colaDialect)
      {
         // Port and fragment size keep their defaults (2213 and 1450) unless port() or
         // fragmentSize() is called.
         super(new ColaUDPSettings(), colaDialect);
         getProduct().m_ipAddress = address;
      }

      /**
       * C'tor.
       *
       * @param settings The ColaUdpSetting port to clone.
       */
      public Builder(ColaUDPSettings settings)
      {
         // Copy constructor: a fresh product is filled field by field, so a field added here or in
         // the base class must also be copied here.
         super(new ColaUDPSettings(), settings.getColaDialect());
         getProduct().m_ipAddress = settings.getIpAddress();
         getProduct().m_byteOrder = settings.getByteOrder();
         getProduct().m_colaAddressingMode = settings.getColaAddressingMode();
         getProduct().m_duplexMode = settings.getDuplexMode();
         getProduct().m_fragmentSize = settings.getFragmentSize();
         getProduct().m_port = settings.getPort();
      }

      /**
       * Sets the port which is use as target for UDP packets.
       *
       * @param port The port of the device. Default is 2213.
       * @return This object.
       */
      public Builder port(int port)
      {
         // Any value is accepted here; verify() rejects values at or below zero.
         getProduct().m_port = port;
         return this;

      }

      /**
       * Sets the size of the fragments, used as UDP datagram size.
       *
       * @param fragmentSize The size of the fragments. Default is 1450.
       * @return This object.
       */
      public Builder fragmentSize(int fragmentSize)
      {
         getProduct().m_fragmentSize = fragmentSize;
         return this;

      }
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
         ms_context = JAXBContext.newInstance(ColaUDPSettings.class);
      }

      return ms_context;
   }

   /**
    * Creates a new ColaUDPSettings port by reading in the XML representation of the properties from the given InputStream.
    *
    * @param in The stream to read in.
    * @return The newly created ColaUDPSettings port.
    * @throws JAXBException Thrown if the creation failed.
    */
   public static ColaUDPSettings create(InputStream in) throws JAXBException
   {
      JAXBContext l_context = getContext();
      Unmarshaller l_unmarchaller = l_context.createUnmarshaller();
      l_unmarchaller.setAdapter(new InetAddressXmlAdapter());
      // The context knows only this class, so the result is cast to it. The result is not verified
      // here, so call verify() before use.
      ColaUDPSettings l_settings = (ColaUDPSettings) l_unmarchaller.unmarshal(in);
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
            // Every schema is written to ColaUDPSettings.xsd in the working directory, whatever
            // name JAXB suggests.
            return new StreamResult(new File(".", "ColaUDPSettings.xsd"));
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
}
