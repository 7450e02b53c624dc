/*
 * Holds a parameter set's payload: the element text becomes the value, and a required type
 * attribute must match a BackupType constant. JAXB binds the fields directly. create parses a
 * standalone content element using a context that is built on the first call and reused
 * afterwards.
 */
package de.galrivio.sopas.zero.apiimpl.spc.meta.parameterset;

import de.galrivio.sopas.zero.api.spc.parameterset.ISpcContent;

import java.io.InputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "content", propOrder = {
    "m_value"
})
public class Content implements ISpcContent {
  
  private static JAXBContext ms_context = null;

  @XmlValue
  protected String m_value;
  
  @XmlAttribute(name = "type", required = true)
  protected BackupType m_type;
  
  // JAXB needs this no-argument constructor; value and type stay null until unmarshalling fills
  // them.
  public Content() { } 

  // Builds content in code, and the type is always set to the single supported backup type.
  public Content(String value) {
    m_type = BackupType.COLABSERIALIZEDCLONINGSTRINGS;
    m_value = value;
  }

  @Override
  public BackupType getType() {
    return m_type;
  }
  
  public void setValue(String value) {
    m_value = value;
  }

  @Override
  public String getValue() {
    return m_value;
  }

  public static Content create(InputStream in) throws JAXBException {
    JAXBContext l_context = getContext();
    Unmarshaller l_unmarchaller = l_context.createUnmarshaller();
    return (Content) l_unmarchaller.unmarshal(in);
  }

  private static JAXBContext getContext() throws JAXBException {
    if (ms_context == null) {
      ms_context = JAXBContext.newInstance(Content.class);
    }
    return ms_context;
  }
}
