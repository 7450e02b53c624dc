/*
 * Top-level list of parameter sets: each Parameterset element becomes a Parameterset object held
 * as ISpcParameterset. create parses the list from a stream with a JAXB context that is created
 * lazily and cached.
 */
package de.galrivio.sopas.zero.apiimpl.spc.meta.parameterset;

import de.galrivio.sopas.zero.api.spc.parameterset.ISpcParameterset;
import de.galrivio.sopas.zero.api.spc.parameterset.ISpcParametersets;

import java.io.InputStream;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlElement;

public class Parametersets implements ISpcParametersets {

  private static JAXBContext ms_context = null;

  private List<ISpcParameterset> m_parametersets;

  @Override
  @XmlElement(name = "Parameterset", type = Parameterset.class)
  public List<ISpcParameterset> getParametersets() {
    return m_parametersets;
  }

  public void setParametersets(List<ISpcParameterset> parametersets) {
    m_parametersets = parametersets;
  }

  /**
   * Assigns the same field as setParametersets, so the two setters are interchangeable and
   * whichever is called last wins.
   */
  public void setCountries(List<ISpcParameterset> countries) {
    this.m_parametersets = countries;
  }

  public static Parametersets create(InputStream in) throws JAXBException {
    JAXBContext l_context = getContext();
    Unmarshaller l_unmarchaller = l_context.createUnmarshaller();
    return (Parametersets) l_unmarchaller.unmarshal(in);
  }

  private static JAXBContext getContext() throws JAXBException {
    if (ms_context == null) {
      ms_context = JAXBContext.newInstance(Parametersets.class);
    }
    return ms_context;
  }

}
