/*
 * Binds an XML element that has a required name attribute and a list of nested country elements.
 * Each country is unmarshalled as a Country and exposed through the ISpcCountry interface. create
 * parses such an element from a stream, using a JAXB context that is built once and then cached.
 */
package de.galrivio.sopas.zero.apiimpl.spc.meta.localization;

import de.galrivio.sopas.zero.api.spc.localization.ISpcCountry;
import de.galrivio.sopas.zero.api.spc.localization.ISpcLanguage;

import java.io.InputStream;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

public class Language implements ISpcLanguage {

  private static JAXBContext ms_context = null;

  @XmlAttribute(name = "name", required = true)
  private String m_name;

  private List<ISpcCountry> m_countries;

  @Override
  public String getName() {
    return m_name;
  }

  /**
   * The annotation is on the getter, so JAXB binds the list through this getter/setter pair
   * instead of the field. The type attribute tells it which concrete class to build for each
   * element of the interface-typed list.
   */
  @Override
  @XmlElement(name = "country", type = Country.class)
  public List<ISpcCountry> getCountries() {
    return m_countries;
  }

  public void setCountries(List<ISpcCountry> m_countries) {
    this.m_countries = m_countries;
  }

  public static Language create(InputStream in) throws JAXBException {
    JAXBContext l_context = getContext();
    Unmarshaller l_unmarchaller = l_context.createUnmarshaller();
    return (Language) l_unmarchaller.unmarshal(in);
  }

  private static JAXBContext getContext() throws JAXBException {
    if (ms_context == null) {
      ms_context = JAXBContext.newInstance(Language.class);
    }
    return ms_context;
  }
}
