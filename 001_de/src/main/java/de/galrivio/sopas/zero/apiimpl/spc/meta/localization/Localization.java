/*
 * Root of the localization tree: binds a sequence of language elements, each built as a Language
 * with its own countries. It parses that tree from a stream, using a JAXB context that is created
 * on the first call and then cached.
 */
package de.galrivio.sopas.zero.apiimpl.spc.meta.localization;

import de.galrivio.sopas.zero.api.spc.localization.ISpcLanguage;
import de.galrivio.sopas.zero.api.spc.localization.ISpcLocalization;

import java.io.InputStream;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlElement;

public class Localization implements ISpcLocalization {

  private static JAXBContext ms_context = null;

  private List<ISpcLanguage> m_languages;

  /**
   * Each language element becomes a Language instance stored under the ISpcLanguage interface.
   * Because the annotation is on the getter, JAXB uses this property pair rather than the field.
   */
  @Override
  @XmlElement(name = "language", type = Language.class)
  public List<ISpcLanguage> getLanguages() {
    return m_languages;
  }

  public void setLanguages(List<ISpcLanguage> m_languages) {
    this.m_languages = m_languages;
  }

  public static Localization create(InputStream in) throws JAXBException {
    JAXBContext l_context = getContext();
    Unmarshaller l_unmarchaller = l_context.createUnmarshaller();
    return (Localization) l_unmarchaller.unmarshal(in);
  }

  private static JAXBContext getContext() throws JAXBException {
    if (ms_context == null) {
      ms_context = JAXBContext.newInstance(Localization.class);
    }
    return ms_context;
  }

}
