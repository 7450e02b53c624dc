/*
 * Maps an XML element whose required name attribute and text body form a name/value pair, and
 * parses a standalone element of that kind from a stream through JAXB. The JAXB context is built
 * on the first parse and reused for every later one.
 */
package de.galrivio.sopas.zero.apiimpl.spc.meta.localization;

import de.galrivio.sopas.zero.api.spc.localization.ISpcCountry;

import java.io.InputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlValue;

public class Country implements ISpcCountry {

  private static JAXBContext ms_context = null;

  @XmlAttribute(name="name", required=true)
  private String m_name;

  @XmlValue
  private String m_value;

  @Override
  public String getName() {
    return m_name;
  }

  @Override
  public String getValue() {
    return m_value;
  }

  public static Country create(InputStream in) throws JAXBException {
    JAXBContext l_context = getContext();
    Unmarshaller l_unmarchaller = l_context.createUnmarshaller();
    return (Country) l_unmarchaller.unmarshal(in);
  }

  /**
   * The context is created only while the field is still null, so later calls return the cached
   * instance.
   */
  private static JAXBContext getContext() throws JAXBException {
    if (ms_context == null) {
      ms_context = JAXBContext.newInstance(Country.class);
    }
    return ms_context;
  }

}
