/*
 * Models one parameter set read from XML: a required id attribute, one content element bound as
 * Content and one localization element bound as Localization, both held under their interfaces. A
 * selection flag is false after either constructor and changes only through setSelected. create
 * parses a standalone set from a stream with a JAXB context built once and cached.
 */
package de.galrivio.sopas.zero.apiimpl.spc.meta.parameterset;

import de.galrivio.sopas.zero.api.spc.localization.ISpcLocalization;
import de.galrivio.sopas.zero.api.spc.parameterset.ISpcContent;
import de.galrivio.sopas.zero.api.spc.parameterset.ISpcParameterset;
import de.galrivio.sopas.zero.apiimpl.spc.meta.localization.Localization;

import java.io.InputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

public class Parameterset implements ISpcParameterset {
  
  private static JAXBContext ms_context = null;

  @XmlAttribute(name = "id", required = true)
  private String m_id;

  @XmlElement(name = "content", type = Content.class, required = true)
  private ISpcContent m_content;

  @XmlElement(name = "localization", type = Localization.class, required = true)
  private ISpcLocalization m_localization;
  
  private boolean m_isSelected;

  /**
   * JAXB uses this no-argument constructor; id, content and localization stay null until
   * unmarshalling sets them.
   */
  public Parameterset() { }

  /**
   * Builds a set in code from parts that already exist, and the set starts unselected.
   */
  public Parameterset(String id, ISpcContent content, ISpcLocalization localization) {
    m_id = id;
    m_content = content;
    m_localization = localization;
    m_isSelected = false;
  }

  @Override
  public String getId() {
    return m_id;
  }

  @Override
  public ISpcContent getContent() {
    return m_content;
  }

  @Override
  public ISpcLocalization getLocalization() {
    return m_localization;
  }

  public static Parameterset create(InputStream in) throws JAXBException {
    JAXBContext l_context = getContext();
    Unmarshaller l_unmarchaller = l_context.createUnmarshaller();
    return (Parameterset) l_unmarchaller.unmarshal(in);
  }

  private static JAXBContext getContext() throws JAXBException {
    if (ms_context == null) {
      ms_context = JAXBContext.newInstance(Parameterset.class);
    }
    return ms_context;
  }

  @Override
  public boolean isSelected() {
    return m_isSelected;
  }
  
  

  @Override
  public void setSelected(boolean selected) {
    m_isSelected = selected;
  }
  

}
