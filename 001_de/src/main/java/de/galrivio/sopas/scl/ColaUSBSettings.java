package de.galrivio.sopas.scl;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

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
 * Settings for a CoLa connection over a USB connection.
 *
 */
@XmlRootElement(name = "ColaUSBSettings")
@JsonTypeName("ColaUSBSettings")
public final class ColaUSBSettings extends ColaSettings
{

   /** The context for marshalling/unmarshalling. */
   private static JAXBContext ms_context = null;

   /** The default value for the connection timeout. */
   private static final int DEFAULT_CONNECT_TIMEOUT = 500;

   /** The default USB device path */
   private static final String DEFAULT_USB_DEVICEPATH = "";

   /** The default USBInputPipeTransferTimeout */
   private static final long DEFAULT_USB_INPUT_PIPE_TRANSFER_TIMEOUT = -1L;

   /** The default USBOutputPipeTransferTimeout */
   private static final long DEFAULT_USB_OUTPUT_PIPE_TRANSFER_TIMEOUT = 10000L;

   /** The default USBInputPipeShortPacketTerminate */
   private static final boolean DEFAULT_USB_INPUT_PIPE_SHORT_PACKET_TERMINATE = false;

   /** The default USBOutputPipeShortPacketTerminate */
   private static final boolean DEFAULT_USB_OUTPUT_PIPE_SHORT_PACKET_TERMINATE = false;

   /** Timeout for the connection establishment in ms. Default is 500ms. */
   @XmlAttribute(name = "connectTimeout", required = false)
   @JsonProperty("connectTimeout")
   private int m_connectTimeout = DEFAULT_CONNECT_TIMEOUT;

   /** The USB Device Path */
   @XmlAttribute(name = "usbDevicePath", required = false)
   @JsonProperty("usbDevicePath")
   private String m_usbDevicePath = DEFAULT_USB_DEVICEPATH;

   /** The timeout for USB-Input-Pipe communication. */
   @XmlAttribute(name = "usbInputPipeTransferTimeout", required = false)
   @JsonProperty("usbInputPipeTransferTimeout")
   private long m_usbInputPipeTransferTimeout = DEFAULT_USB_INPUT_PIPE_TRANSFER_TIMEOUT;

   /** The timeout for USB-Output-Pipe communication. */
   @XmlAttribute(name = "usbOutputPipeTransferTimeout", required = false)
   @JsonProperty("usbOutputPipeTransferTimeout")
   private long m_usbOutputPipeTransferTimeout = DEFAULT_USB_OUTPUT_PIPE_TRANSFER_TIMEOUT;

   /**
    * Determines whether the USB-Input-Pipe should complete transfer when a short packet is received.
    */
   @XmlAttribute(name = "usbInputPipeShortPacketTerminate", required = false)
   @JsonProperty("usbInputPipeShortPacketTerminate")
   private boolean m_usbInputPipeShortPacketTerminate = DEFAULT_USB_INPUT_PIPE_SHORT_PACKET_TERMINATE;

   /**
    * Determines whether the OUT transfer to the USB-Output-Pipe automatically appends ZLP when the last packet is a full packet.
    */
   @XmlAttribute(name = "usbOutputPipeShortPacketTerminate", required = false)
   @JsonProperty("usbOutputPipeShortPacketTerminate")
   private boolean m_usbOutputPipeShortPacketTerminate = DEFAULT_USB_OUTPUT_PIPE_SHORT_PACKET_TERMINATE;

   /** Constructs a CoLa over USB settings */
   private ColaUSBSettings()
   {
      // default c'tor for JAX-B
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
    * Returns the USB Device Path of the USB Device on the host
    *
    * @return USB Device Path string
    */
   public String getUSBDevicePath()
   {
      return m_usbDevicePath;
   }

   /**
    * Returns the timeout of data transfer via the USB-Input-Pipe.
    *
    * @return The transfer timeout.
    */
   public long getUSBInputPipeTransferTimeout()
   {
      // Returned as stored; no range is checked, neither here nor in verify().
      return m_usbInputPipeTransferTimeout;
   }

   /**
    * Returns the timeout of data transfer via the USB-OUT-Pipe.
    *
    * @return The transfer timeout.
    */
   public long getUSBOutputPipeTransferTimeout()
   {
      // Returned as stored; no range is checked, neither here nor in verify().
      return m_usbOutputPipeTransferTimeout;
   }

   /**
    * Returns whether the USB-Input-Pipe should complete transfer when a short packet is received.
    *
    * @return true if it completes transfer after receiving a short packet, otherwise false.
    */
   public boolean isUSBInputPipeShortPacketTerminate()
   {
      return m_usbInputPipeShortPacketTerminate;
   }

   /**
    * Returns whether the USB-OUT-Pipe automatically appends ZLP when the last packet is a full packet.
    *
    * @return true if USB-OUT-Pipe automatically appends ZLP when the last packet is a full packet, otherwise false.
    */
   public boolean isUSBOutputPipeShortPacketTerminate()
   {
      return m_usbOutputPipeShortPacketTerminate;
   }

   /**
    * Returns <code>true</code>.
    *
    * @return <code>true</code>.
    * @see ColaSettings#isColaUSBVariant()
    */
   @Override
   @JsonIgnore
   public boolean isColaUSBVariant()
   {
      return true;
   }

   /**
    * Returns this object.
    *
    * @return This object.
    * @see ColaSettings#toColaUSBVariant()
    */
   @Override
   @JsonIgnore
   public ColaUSBSettings toColaUSBVariant()
   {
      return this;
   }

   /**
    * Verify the contents of this class and the content of the CoLa variant base class. Use this to check if the settings are complete and
    * valid.
    */
   @Override
   public void verify()
   {
      // Base checks run first, so a base-class error is reported before the USB checks.
      super.verify();

      // Only null is rejected; any non-null string passes.
      if (m_usbDevicePath == null)
      {
         throw new IllegalArgumentException("Invalid USB Devicepath.");
      }

      // A timeout of zero is rejected too. The pipe timeouts and short-packet flags are not
      // checked at all.
      if (m_connectTimeout <= 0)
      {
         throw new IllegalArgumentException("Invalid connect timeout: " + m_connectTimeout);
      }
   }

   /**
    * Builder pattern to construct an CoLa over USB settings object
    */
   public final static class Builder extends ColaSettings.Builder<Builder, ColaUSBSettings>
   {
      /**
       * C'tor.
       *
       * @param colaDialect The CoLa dialect of the device.
       */
      public Builder(ColaDialect colaDialect)
      {
         // Every field starts at its initializer value: connect timeout 500 ms, output pipe
         // timeout 10000 ms, both short-packet flags false.
         super(new ColaUSBSettings(), colaDialect);
      }

      /**
       * C'tor.
       *
       * @param settings The CoLa over USB settings
       */
      public Builder(ColaUSBSettings settings)
      {
         // Copy constructor: a fresh product is filled field by field, so a field added here or in
         // the base class must also be copied here.
         super(new ColaUSBSettings(), settings.getColaDialect());

         getProduct().m_byteOrder = settings.getByteOrder();
         getProduct().m_colaAddressingMode = settings.getColaAddressingMode();
         getProduct().m_connectTimeout = settings.getConnectTimeout();
         getProduct().m_duplexMode = settings.getDuplexMode();
         getProduct().m_usbDevicePath = settings.getUSBDevicePath();
         getProduct().m_usbInputPipeShortPacketTerminate = settings.isUSBInputPipeShortPacketTerminate();
         getProduct().m_usbInputPipeTransferTimeout = settings.getUSBInputPipeTransferTimeout();
         getProduct().m_usbOutputPipeShortPacketTerminate = settings.isUSBOutputPipeShortPacketTerminate();
         getProduct().m_usbOutputPipeTransferTimeout = settings.getUSBOutputPipeTransferTimeout();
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

      /**
       * Sets the USB device path from the system specific USB path
       *
       * @param usbDevicePath The USB device path.
       * @return This object.
       */
      public Builder usbDevicePath(String usbDevicePath)
      {
         // null is accepted here and only rejected by verify(); hashCode(), equals() and
         // toString() read this field.
         getProduct().m_usbDevicePath = usbDevicePath;
         return this;
      }

      /**
       * Sets the timeout of data transfer via the USB-Input-Pipe.
       *
       * @param timeout Transfer timeout in ms.
       * @return This object.
       */
      public Builder usbInputPipeTransferTimeout(long timeout)
      {
         // Stored unchecked; verify() does not look at it either.
         getProduct().m_usbInputPipeTransferTimeout = timeout;
         return this;
      }

      /**
       * Sets the timeout of data transfer via the USB-OUT-Pipe.
       *
       * @param timeout The transfer timeout in ms.
       * @return This object.
       */
      public Builder usbOutputPipeTransferTimeout(long timeout)
      {
         // Stored unchecked; verify() does not look at it either.
         getProduct().m_usbOutputPipeTransferTimeout = timeout;
         return this;
      }

      /**
       * Sets whether the USB-Input-Pipe should complete transfer when a short packet is received.
       *
       * @param shortPacketTerminate true for immediately terminating an reception when a short packet arrives, otherwise false.
       * @return This object
       */
      public Builder usbInputPipeShortPacketTerminate(boolean shortPacketTerminate)
      {
         getProduct().m_usbInputPipeShortPacketTerminate = shortPacketTerminate;
         return this;
      }

      /**
       * Sets whether the USB-OUT-Pipe automatically appends ZLP when the last packet is a full packet.
       *
       * @param shortPacketTerminate true for automatic appending ZLP when the last packet is a full packet, otherwise false.
       * @return This object.
       */
      public Builder usbOutputPipeShortPacketTerminate(boolean shortPacketTerminate)
      {
         getProduct().m_usbOutputPipeShortPacketTerminate = shortPacketTerminate;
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
      // Only the device path and connect timeout feed the hash, matching equals(). Example with
      // base hash 1, path hash 7, timeout 500: 1*43+7=50, 50*29+500=1950.
      int l_ret = super.hashCode();

      // Reads the path hash, so m_usbDevicePath must be non-null; verify() rejects null.
      l_ret = l_ret * 43 + m_usbDevicePath.hashCode();
      l_ret = l_ret * 29 + m_connectTimeout;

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
      if (obj == null || !(obj instanceof ColaUSBSettings) || hashCode() != obj.hashCode())
         return false;

      // field comparison
      if (super.equals(obj))
      {
         // Only path and connect timeout are compared, so two settings that differ only in pipe
         // timeouts or short-packet flags are equal.
         if (m_usbDevicePath.equals((((ColaUSBSettings) obj).m_usbDevicePath)) && m_connectTimeout == ((ColaUSBSettings) obj).m_connectTimeout)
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
         ms_context = JAXBContext.newInstance(ColaUSBSettings.class);
      }

      return ms_context;
   }

   /**
    * Creates a new ColaUSBSettings By reading in the XML representation of the properties from the given InputStream.
    *
    * @param in The stream to read in.
    * @return The newly created ColaUSBSettings.
    * @throws JAXBException Thrown if the creation failed.
    */
   public static ColaUSBSettings create(InputStream in) throws JAXBException
   {
      JAXBContext l_context = getContext();
      Unmarshaller l_unmarchaller = l_context.createUnmarshaller();
      l_unmarchaller.setAdapter(new InetAddressXmlAdapter());
      // The context knows only this class, so the result is cast to it. The result is not verified
      // here, so call verify() before use.
      ColaUSBSettings l_settings = (ColaUSBSettings) l_unmarchaller.unmarshal(in);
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
            // Every schema is written to ColaUSBSettings.xsd in the working directory, whatever
            // name JAXB suggests.
            return new StreamResult(new File(".", "ColaUSBSettings.xsd"));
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
      // The pipe timeouts and short-packet flags are not part of this text.
      return "USBDevicePath=" + m_usbDevicePath + "; " + "ConnectTimeout=" + m_connectTimeout + "; " + super.toString();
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
      // Fixed text: there is no address or port to show, so every USB setting displays the same.
      return "CoLa USB";
   }
}
