package de.galrivio.sopas.etlogic.spc.system;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.SchemaOutputResolver;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.transform.Result;
import javax.xml.transform.stream.StreamResult;

/**
 * Encapsulates the system configuration
 */
@XmlRootElement(name = "SystemConfiguration")
public class SystemConfiguration
{

  /**
   * Built on first use by getContext() and then reused for every later import, export and schema
   * run.
   */
  private static JAXBContext ms_context             = null;

  @XmlElement(name = "SystemInfo", required = true)
  private SystemInfo         m_systemInfo;
  @XmlElementWrapper(name = "SystemDevices", required = true)
  @XmlElements( @XmlElement(name = "device"))
  private List<SystemDeviceInfo> m_devices;

  /**
   * Default Contructor
   * <p>
   * Needed by JAXB
   */
  public SystemConfiguration()
  {
    // JAXB needs this constructor. It starts with an empty SystemInfo and an empty device list, so
    // neither getter returns null before unmarshalling.
    this(new SystemInfo(), new ArrayList<SystemDeviceInfo>());
  }

  /**
   * Constructs new SystemConfiguration with given values
   * 
   * @param systemInfo - used SystemInfo
   * @param devices
   */
  public SystemConfiguration(SystemInfo systemInfo, List<SystemDeviceInfo> devices)
  {
    m_systemInfo = systemInfo;
    // A null device list becomes an empty list, so callers can iterate getSystemDeviceInfos()
    // without a null check.
    m_devices = devices != null ? devices : new ArrayList<SystemDeviceInfo>();
  }

  /**
   * @return - used SystemInfo
   */
  public SystemInfo getSystemInfo()
  {
    return m_systemInfo;
  }
  
  /**
   * @return List of available SystemDeviceInfo
   */
  public List<SystemDeviceInfo> getSystemDeviceInfos()
  {
    return m_devices;
  }


  /**
   * @return - JAXBContext of SystemConfiguration
   * @throws JAXBException
   */
  private static JAXBContext getContext() throws JAXBException
  {
    // Lazily creates the single context for SystemConfiguration and its referenced types, so each
    // call does not pay for building a new context.
    if (ms_context == null)
    {
      ms_context = JAXBContext.newInstance(SystemConfiguration.class);
    }
    return ms_context;
  }

  /**
   * @param in - import file
   * @return - SystemConfiguration from import file
   * @throws JAXBException
   */
  public static SystemConfiguration create(InputStream in) throws JAXBException
  {
    JAXBContext l_context = getContext();
    Unmarshaller l_unmarchaller = l_context.createUnmarshaller();
    // The cast holds because this context knows only SystemConfiguration as a root element. The
    // stream is not closed here; the caller owns it.
    return (SystemConfiguration) l_unmarchaller.unmarshal(in);
  }

  /**
   * Marshalling to Stream for export
   * 
   * @return - InputStream with exports
   * @throws JAXBException
   */
  public InputStream createInputStream() throws JAXBException
  {
    Marshaller l_marshaller = SystemConfiguration.getContext().createMarshaller();
    l_marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
    ByteArrayOutputStream l_out = new ByteArrayOutputStream();
    // The whole document is buffered in memory. The returned stream reads a snapshot, so later
    // changes to this object do not show up in it.
    l_marshaller.marshal(this, l_out);

    return new ByteArrayInputStream(l_out.toByteArray());
  }

  /**
   * Method used for development
   * @throws IOException
   * @throws JAXBException
   */
  private static void createSchema() throws IOException, JAXBException
  {
    SystemConfiguration.getContext().generateSchema ( new SchemaOutputResolver() {
      @Override
      public Result createOutput( String namespaceUri, String suggestedFileName ) throws IOException {
        // Ignores the namespace and the suggested name. It always writes SystemConfiguration.xsd
        // into the current working directory.
        return new StreamResult(new File(".", "SystemConfiguration.xsd"));
      }
    });
  }
  
  /**
   * Only for development usage. Creates the .xsd File of this class.
   * @param args
   * @throws JAXBException 
   * @throws IOException 
   */
  public static void main( String[] args ) throws IOException, JAXBException {
    
    
    SystemConfiguration.createSchema();
  }

}
