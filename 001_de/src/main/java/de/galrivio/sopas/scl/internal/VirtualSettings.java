package de.galrivio.sopas.scl.internal;

import de.galrivio.sopas.scl.Settings;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.SchemaOutputResolver;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.transform.Result;
import javax.xml.transform.stream.StreamResult;

@XmlRootElement(name="VirtualSettings")

public class VirtualSettings extends Settings{
	
	/**
	 * Built on first use and then reused by every caller.
	 */
	private static JAXBContext ms_context = null;

	/**
	 * Creates a lazy initialized JAXBContext for all managed classes
	 * @return a JAXBContext
	 * @throws JAXBException
	 */
	private static JAXBContext getContext() throws JAXBException {
		if (null == ms_context) {
			ms_context = JAXBContext.newInstance(VirtualSettings.class);
		}
		return ms_context;
	}
	
	public static VirtualSettings create(InputStream in) throws JAXBException {
		final JAXBContext l_context = getContext();
		Unmarshaller l_unmarchaller = l_context.createUnmarshaller();
		// read without DTDs and external entities
		XMLInputFactory l_factory = XMLInputFactory.newInstance();
		l_factory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
		l_factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
		XMLStreamReader l_reader;
		try {
			l_reader = l_factory.createXMLStreamReader(in);
		} catch (XMLStreamException e) {
			// Stream errors are wrapped so callers only deal with JAXBException.
			throw new JAXBException(e);
		}
		// The context is built for VirtualSettings alone, which is what this cast relies on.
		VirtualSettings l_settings = (VirtualSettings) l_unmarchaller.unmarshal(l_reader);
		return l_settings;
	}
	
	/**
	 * Function to create an xml which holds the settings for the VirtualSclController
	 * @param virtualSettings
	 * @return the written file
	 * @throws JAXBException
	 */
	public static File generateXml(final VirtualSettings virtualSettings) throws JAXBException {
		final JAXBContext l_context = getContext();
		final Marshaller l_marshaller = l_context.createMarshaller();
		
		// Resolved against the working directory and overwritten on every call.
		final File l_xml = new File("marshalled_virtualController.xml");
		l_marshaller.marshal(virtualSettings, l_xml);
		return l_xml;
	}
	
	/**
	 * Method to generate the schema definition for VirtualSettings.class
	 * @throws IOException
	 * @throws JAXBException
	 */
	private static void createSchema() throws IOException, JAXBException {
		final JAXBContext l_context = getContext();
        l_context.generateSchema(new SchemaOutputResolver() {

            @Override
            public Result createOutput(String namespaceUri, String suggestedFileName) throws IOException {
                // Every schema output goes to ./VirtualSettings.xsd; the namespace and suggested
                // name are ignored.
                return new StreamResult(new File(".", "VirtualSettings.xsd"));
            }
        });
	}
	
	/**
	 * Main function for generating the schema definition of VirtualSettings
	 * @param args
	 */
	public static void main(String[] args)throws IOException, JAXBException{	
		createSchema();
	}

	@Override
	public String toString() {
		// Fixed text, the same for every instance and every setting.
		return "VirtualSettings";
	}

	@Override
	public String getDisplayableValue() {
		return "VirtualSettings";
	}
	
}
