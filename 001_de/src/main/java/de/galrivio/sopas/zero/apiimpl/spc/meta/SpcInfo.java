package de.galrivio.sopas.zero.apiimpl.spc.meta;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.SchemaOutputResolver;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;
import javax.xml.transform.Result;
import javax.xml.transform.stream.StreamResult;

/**
 * Meta information of a SPC, serialized as XML.
 */
@XmlRootElement(name = "SpcInfo")
public class SpcInfo
{
   /**
    * A JAXB context for this class.
    */
   private static JAXBContext     ms_context = null;

   /**
    * Member holding the version of sopas.
    */
   @XmlElement(name = "ZeroVersion", required = true)
   private ZeroVersion m_version;

   /**
    * Member holding the date and time of the last update.
    */
   @XmlElement(name = "LastUpdate", required = true)
   @XmlJavaTypeAdapter(DateAdapter.class)
   private Date                   m_lastUpdate;

   /**
    * Member holding the creator of the spc file.
    */
   @XmlElement(name = "Creator", required = false)
   private String                 m_creator;

   /**
    * Without this empty default constructor the serialization does not work!
    */
   public SpcInfo()
   {
   }

   /**
    * Constructor.
    * 
    * @param version
    *           The version.
    * @param creator
    *           The creator string.
    */
   public SpcInfo(ZeroVersion version, String creator)
   {
      m_version = version;
      // The time is taken when the object is built, not when it is written. DateAdapter drops the
      // milliseconds, so a value read back is at most one second earlier.
      m_lastUpdate = new Date();
      m_creator = creator;
   }

   /**
    * @return The version.
    */
   public ZeroVersion getVersion()
   {
      return m_version;
   }

   /**
    * @return The date and time of the last update.
    */
   public Date getLastUpdate()
   {
      return m_lastUpdate;
   }

   /**
    * @return The creator.
    */
   public String getCreator()
   {
      return m_creator;
   }

   /*
    * (non-Javadoc)
    * 
    * @see java.lang.Object#toString()
    */
   @Override
   public String toString()
   {
      StringBuffer l_buf = new StringBuffer();
      l_buf.append("{SpcInfo\n");
      l_buf.append("     ZeroVersion='");
      // This needs a version, or it throws NullPointerException. A null date or creator prints as
      // "null".
      l_buf.append(m_version.toString());
      l_buf.append("'\n");
      l_buf.append("     LastUpdate='");
      // This uses Date.toString, not the XML pattern of DateAdapter.
      l_buf.append(m_lastUpdate);
      l_buf.append("'\n");
      l_buf.append("     Creator='");
      l_buf.append(m_creator);
      l_buf.append("'\n");
      l_buf.append("}");
      return l_buf.toString();
   }

   /**
    * @return The jaxb context.
    * 
    * @throws JAXBException
    *            In case of once exception.
    */
   public static JAXBContext getContext() throws JAXBException
   {
      if (ms_context == null)
      {
         // The context is built once and reused by every later marshal, unmarshal and schema call.
         ms_context = JAXBContext.newInstance(SpcInfo.class);
      }
      return ms_context;
   }

   /**
    * Create a stream from a SpcInfo.
    * 
    * @param spcInfo
    *           IN PARAMETER: The spc info.
    * 
    * @return The input stream.
    * 
    * @throws JAXBException
    *            In case of once exception.
    */
   public static InputStream createSpcInfoStream(SpcInfo spcInfo) throws JAXBException
   {
      Marshaller l_marshaller = getContext().createMarshaller();

      // format the XML description
      l_marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);

      // The document is buffered fully in memory. The returned stream reads from a byte array, so
      // it needs no closing.
      ByteArrayOutputStream l_out = new ByteArrayOutputStream();
      l_marshaller.marshal(spcInfo, l_out);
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
            // Suggestions are ignored, and the schema always goes to SpcInfo.xsd in the working
            // directory.
            return new StreamResult(new File(".", "SpcInfo.xsd"));
         }
      });
   }

   /**
    * Creates a new SpcInfo out of a stream.
    * 
    * @param in
    *           IN PARAMETER: The stream.
    * 
    * @return The SpcInfo.
    * 
    * @throws JAXBException
    *            In case of once exception.
    * @throws SPCNotCompatibleException
    *            If the version of the stream is not supported.
    */
   public static SpcInfo create(InputStream in) throws JAXBException, SPCNotCompatibleException
   {
      JAXBContext l_context = getContext();
      Unmarshaller l_unmarchaller = l_context.createUnmarshaller();
      // The version check can only run after the whole stream has been unmarshalled.
      SpcInfo l_spcInfo = (SpcInfo) l_unmarchaller.unmarshal(in);

      // contains uses ZeroVersion.equals, so major, minor and revision must all match. 3.0.1 is
      // rejected, and a missing ZeroVersion element gives null, which is also rejected.
      if (!ZeroVersion.VERSIONS.contains(l_spcInfo.getVersion()))
      {
         throw new SPCNotCompatibleException("The .sopas file version: " + l_spcInfo.getVersion()
               + " is not supported by this version of SOPAS ET.");
      }

      return l_spcInfo;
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
