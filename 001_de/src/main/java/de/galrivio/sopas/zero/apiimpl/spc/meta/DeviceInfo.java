package de.galrivio.sopas.zero.apiimpl.spc.meta;

import de.galrivio.sopas.zero.api.spc.ISpcDeviceInfo;
import de.galrivio.sopas.zero.api.spc.parameterset.ISpcParametersets;
import de.galrivio.sopas.zero.apiimpl.spc.meta.parameterset.Parametersets;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.SchemaOutputResolver;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.transform.Result;
import javax.xml.transform.stream.StreamResult;

/**
 * Information about a single device, serialized as XML.
 */
@XmlRootElement(name = "DeviceInfo")
public class DeviceInfo implements ISpcDeviceInfo
{
   /**
    * A JAXB context for this class.
    */
   private static JAXBContext ms_context = null;

   /**
    * The Unique identifier (Key).
    */
   @XmlAttribute(name = "UID", required = true)
   private long               m_uid;

   /**
    * Member that holds the device Identification data.
    */
   @XmlElement(name = "Ident", required = true)
   private SpcIdent           m_ident;

   /**
    * Member that holds the location name of the device.
    */
   @XmlElement(name = "LocationName", required = true)
   private String             m_locationName;

   /**
    * Member that holds the data file name.
    */
   @XmlElement(name = "Data", required = true)
   private String             m_data;

   /**
    * Member that holds the CID file name.
    */
   @XmlElement(name = "CID", required = false)
   private String             m_cid;

   /**
    * Member that holds the content of the parametersets of the device.
    */
   @XmlElement(name = "parametersets", required = false, type = Parametersets.class)
   private ISpcParametersets   m_parametersets;

   /**
    * Without this empty default constructor the serialization does not work!
    */
   public DeviceInfo()
   {
   }

   /**
    * Constructor.
    * 
    * @param dataEntryName
    *           The data file name without path.
    * 
    * @param ident
    *           The identification data.
    * 
    * @param locationName
    *           The location name. This name can be used to identify this element during runtime.
    * 
    * @param uid
    *           The unique identifier.
    * 
    * @param cidEntryName
    *           The CID file name without path.
    * 
    * @param parametersets
    *           The content of the parametersets of the device.
    */
   public DeviceInfo(String dataEntryName, SpcIdent ident, String locationName, Long uid, String cidEntryName, Parametersets parametersets)
   {
      m_data = dataEntryName;
      m_ident = ident;
      m_locationName = locationName;
      // The uid is unboxed into a primitive field, so a null uid throws NullPointerException here.
      m_uid = uid;
      m_cid = cidEntryName;
      m_parametersets = parametersets;
   }

   /**
    * Constructor.
    * 
    * @param ident
    *           The identification data.
    * 
    * @param locationName
    *           The location name. This name can be used to identify this element during runtime.
    * 
    * @param uid
    *           The unique identifier.
    * 
    * @param parametersets
    *           The content of the parametersets of the device.
    */
   public DeviceInfo(SpcIdent ident, String locationName, Long uid, Parametersets parametersets)
   {
      // The data and CID file names stay null, so neither the Data nor the CID element is written
      // when marshalled.
      this(null, ident, locationName, uid, null, parametersets);
   }

   /**
    * Constructor.
    * 
    * @param dataEntryName
    *           The data file name without path.
    * 
    * @param ident
    *           The identification data.
    * 
    * @param locationName
    *           The location name. This name can be used to identify this element during runtime.
    * 
    * @param uid
    *           The unique identifier.
    * 
    * @param cidEntryName
    *           The CID file name without path.
    */
   public DeviceInfo(String dataEntryName, SpcIdent ident, String locationName, Long uid, String cidEntryName)
   {
      // Parametersets stay null, and JAXB leaves out the optional parametersets element.
      this(dataEntryName, ident, locationName, uid, cidEntryName, null);
   }

   /**
    * @param dataEntryName
    *           The data file name without path.
    * 
    * @param ident
    *           The identification data.
    * 
    * @param uid
    *           The unique identifier.
    */
   public DeviceInfo(String dataEntryName, SpcIdent ident, Long uid)
   {
      // The location name is an empty string rather than null, so marshalling still writes the
      // required LocationName element, just empty.
      this(dataEntryName, ident, "", uid, null);
   }

   /**
    * @return The jaxb context.
    * 
    * @throws JAXBException
    *            In case of once exception.
    */
   private static JAXBContext getContext() throws JAXBException
   {
      // The context is built on first use and then reused for every later marshal, unmarshal and
      // schema call, because building one is costly.
      if (ms_context == null)
      {
         ms_context = JAXBContext.newInstance(DeviceInfo.class);
      }
      return ms_context;
   }

   /*
    * (non-Javadoc)
    * 
    * @see de.galrivio.sopas.zero.api.spc.ISpcDeviceInfo#getDeviceName()
    */
   @Override
   public String getDeviceName()
   {
      // This needs an ident; a DeviceInfo read from XML without an Ident element throws
      // NullPointerException here.
      return m_ident.getName();
   }

   /*
    * (non-Javadoc)
    * 
    * @see de.galrivio.sopas.zero.api.spc.ISpcDeviceInfo#getDeviceVersion()
    */
   @Override
   public String getDeviceVersion()
   {
      return m_ident.getVersion();
   }

   /*
    * (non-Javadoc)
    * 
    * @see de.galrivio.sopas.zero.api.spc.ISpcDeviceInfo#getLocationName()
    */
   @Override
   public String getLocationName()
   {
      return m_locationName;
   }

   /*
    * (non-Javadoc)
    * 
    * @see de.galrivio.sopas.zero.api.spc.ISpcDeviceInfo#getUID()
    */
   @Override
   public Long getUID()
   {
      // The primitive uid is boxed, so this never returns null; an absent UID attribute reads as
      // 0.
      return m_uid;
   }

   /*
    * (non-Javadoc)
    * 
    * @see de.galrivio.sopas.zero.api.spc.ISpcDeviceInfo#getData()
    */
   @Override
   public String getData()
   {
      return m_data;
   }

   /*
    * (non-Javadoc)
    * 
    * @see de.galrivio.sopas.zero.api.spc.ISpcDeviceInfo#getParametersets()
    */
   @Override
   public ISpcParametersets getParametersets()
   {
      return m_parametersets;
   }

   /*
    * (non-Javadoc)
    * 
    * @see de.galrivio.sopas.zero.api.spc.ISpcDeviceInfo#getCID()
    */
   @Override
   public String getCID()
   {
      return m_cid;
   }

   /**
    * Creates an input stream for a device info object.
    * 
    * @param deviceInfo
    *           The device info.
    * 
    * @return The stream.
    * 
    * @throws JAXBException
    *            In case of once exception.
    */
   public static InputStream createDeviceInfoStream(DeviceInfo deviceInfo) throws JAXBException
   {
      Marshaller l_marshaller = getContext().createMarshaller();

      // format the XML description
      l_marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);

      // The whole document is built in memory first. The returned stream reads from a byte array,
      // so closing it is not needed.
      ByteArrayOutputStream l_out = new ByteArrayOutputStream();
      l_marshaller.marshal(deviceInfo, l_out);
      return new ByteArrayInputStream(l_out.toByteArray());
   }

   /**
    * @throws IOException
    *            Occours if the schema cannot be created.
    * @throws JAXBException
    *            Occours if the context cannot be created.
    */
   private static void createSchema() throws IOException, JAXBException
   {
      getContext().generateSchema(new SchemaOutputResolver()
      {
         @Override
         public Result createOutput(final String namespaceUri, final String suggestedFileName) throws IOException
         {
            // The suggested file name and namespace are ignored. The schema always goes to
            // DeviceInfo.xsd in the working directory, replacing any existing file.
            return new StreamResult(new File(".", "DeviceInfo.xsd"));
         }
      });
   }

   /**
    * Creates a new device info out of a stream.
    * 
    * @param in
    *           The stream.
    * 
    * @return The device info.
    * 
    * @throws JAXBException
    *            In case of once exception.
    */
   public static DeviceInfo create(InputStream in) throws JAXBException
   {
      JAXBContext l_context = getContext();
      Unmarshaller l_unmarchaller = l_context.createUnmarshaller();
      // The context knows only DeviceInfo, so any other root element fails inside unmarshal before
      // the cast. The required flags only shape the generated schema; with no schema set, missing
      // elements stay null.
      return (DeviceInfo) l_unmarchaller.unmarshal(in);
   }

   /**
    * @param args
    *           Not used.
    * 
    * @throws IOException
    *            Exception.
    * @throws JAXBException
    *            Exception.
    */
   public static void main(String[] args) throws IOException, JAXBException
   {
      // This is a build-time helper that only writes the schema file.
      createSchema();
   }
}
