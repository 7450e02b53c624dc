/*
 * Turns an XML mapping stream into an ExplicitIOLinkMapping through JAXB, and derives a content id
 * from a direct-parameters entry.
 */
package de.galrivio.sopas.scl.iolink;

import de.galrivio.sopas.udd.jaxb.iolinkmapping.DirectParameters1Mapping;
import de.galrivio.sopas.udd.jaxb.iolinkmapping.ObjectFactory;
import de.galrivio.sopas.udd.jaxb.iolinkmapping.SopasIoLinkMapping;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

/**
 * Helper to create required jaxb objects and to create convenience objects.
 */
public class ExplicitMappingHelper {

  public static ExplicitIOLinkMapping createMapping(final InputStream mappingStream) throws JAXBException, IOException {
    // The context is built for the generated package through the class loader of its
    // ObjectFactory, so JAXB resolves that package's classes through the loader that loaded them.
    final ClassLoader l_cl = ObjectFactory.class.getClassLoader();
    final JAXBContext l_jc = JAXBContext.newInstance("de.galrivio.sopas.udd.jaxb.iolinkmapping", l_cl);
    final Unmarshaller l_unmarshaller = l_jc.createUnmarshaller();

    // The stream is read but not closed, so the caller keeps ownership of it; a root element of
    // another type fails this cast with ClassCastException.
    final SopasIoLinkMapping l_mapping = (SopasIoLinkMapping) l_unmarshaller.unmarshal(mappingStream);
    return new ExplicitIOLinkMapping(l_mapping);
  }

  public static int getDirectParameters1CompositeContentId(final DirectParameters1Mapping dp1Mapping) {
    // The id is the entry constant's position in its enum's declaration, so reordering that enum
    // changes every id.
    return dp1Mapping.getEntry().ordinal();
  }

}
