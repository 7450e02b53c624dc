package de.galrivio.sopas.etlogic.softsensor.installation;

import de.galrivio.sopas.framework.sdd.database.Ident;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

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
 * SoftsensorsIdent list for the ETSoftsensors.xml file.
 *
 */
@XmlRootElement(name = "ETSoftsensors")
public class ETSoftsensors
{
  /**
   * This context is used for every object of this class.
   */
  private static JAXBContext ms_context = null;
  
  /**
   * Written as a "devices" wrapper holding one SoftsensorIdent element per entry. Entries that are
   * equal in all five fields collapse, and the write order follows HashSet iteration, not
   * insertion.
   */
  @XmlElementWrapper(name = "devices", required = true)
  @XmlElements(@XmlElement(name = "SoftsensorIdent"))
  private Set<SoftsensorIdent> m_softsensorIdents = new HashSet<>();

  /**
   * For JAXB only.
   */
  public ETSoftsensors()
  {

  }
  
  /**
   * Create a new ETSoftsensors object.
   * @param p_softsensorIdents the ident, which can be startet(install)
   */
  public ETSoftsensors(SoftsensorIdent... p_softsensorIdents)
  {
    // Duplicate arguments collapse into one entry.
    m_softsensorIdents = new HashSet<>(Arrays.asList(p_softsensorIdents));
  }

  /**
   * Returns the live set, so changes made through it alter this object.
   */
  public Set<SoftsensorIdent> getSoftsensors()
  {
    return m_softsensorIdents;
  }
  
  /**
   * Get the softsensor with the given ident.
   * @param p_ident the ident of the soft sensor
   * @return a SoftsensorIdent if the soft sensor is startable, otherwise Optional.empty
   */
  public Optional<SoftsensorIdent> getSoftsensorIdent(Ident p_ident)
  {
    // Matches on name and version only. If several entries share both, which one is returned
    // depends on set iteration order. A null p_ident, or an entry with a null name, throws
    // NullPointerException.
    return m_softsensorIdents.stream()
        .filter(s->{
          return s.getName().equals(p_ident.getName()) && s.getVersion().equals(p_ident.getVersion());
        })
        .findFirst();
  }

  /**
   * Add new soft sensors to this file.
   * @param p_softsensorIdents the soft sensors, which should be added
   */
  public void addSoftsensors(SoftsensorIdent... p_softsensorIdents)
  {
    m_softsensorIdents.addAll(Arrays.asList(p_softsensorIdents));
  }
  
  /**
   * Remove soft sensors from this file.
   * @param p_softsensorIdents the soft sensors, which should be remove
   */
  public void removeSoftsensors(SoftsensorIdent... p_softsensorIdents)
  {
    // Removal uses full equality, so an entry differing in any field, such as the fingerprint,
    // stays.
    m_softsensorIdents.removeAll(Arrays.asList(p_softsensorIdents));
  }
  
  /**
   * Create the JAXB context and cache the object.
   * @return the context
   * @throws JAXBException on error
   */
  private static JAXBContext getContext() throws JAXBException
  {
    // Created on first use and then reused, since building a JAXBContext is costly.
    if (ms_context == null)
    {
      ms_context = JAXBContext.newInstance(ETSoftsensors.class);
    }
    return ms_context;
  }

  /**
   * Create a ETSoftsensors object.
   * @param p_in  the ETSoftsensors.xml file as input stream
   * @return the read object
   * @throws JAXBException on error
   */
  public static ETSoftsensors create(InputStream p_in) throws JAXBException
  {
    JAXBContext l_context = getContext();
    // A new Unmarshaller for each call, because JAXB unmarshallers are not thread-safe.
    Unmarshaller l_unmarchaller = l_context.createUnmarshaller();
    return (ETSoftsensors)l_unmarchaller.unmarshal(p_in);
  }
  
  /**
   * Create a input stream of this object for further operations on it. This stream has to be closed by the application.
   * @return the stream to read the xml of this object
   * @throws JAXBException on error
   */
  public InputStream createInputStream() throws JAXBException
  {
    Marshaller l_marshaller = getContext().createMarshaller();
    l_marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
    ByteArrayOutputStream l_out = new ByteArrayOutputStream();
    l_marshaller.marshal(this, l_out);
    // The whole document is buffered in memory, so the returned stream holds no file or other
    // external resource.
    return new ByteArrayInputStream(l_out.toByteArray());
  }

  private static void createSchema() throws IOException, JAXBException
  {
    getContext().generateSchema(new SchemaOutputResolver()
    {
      @Override
      public Result createOutput(String p_namespaceUri, String p_suggestedFileName) throws IOException
      {
        // Ignores the suggested file name and writes ETSoftsensors.xsd into the working directory,
        // replacing any existing file.
        return new StreamResult(new File(".", "ETSoftsensors.xsd"));
      }
    });
  }
  
  /**
   * Entry point that only generates the schema file.
   */
  public static void main(String[] p_args) throws IOException, JAXBException
  {
    createSchema();
  }
  
}
