package de.galrivio.sopas.zero.api.scan.settings;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.SchemaOutputResolver;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlAdapter;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Result;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * This class provides access to serialize / deserialize ColaZero settings to / from file / stream.
 * This is not supported by Java language but can be done with Java annotations and corresponding
 * Marshalling / Unmarshalling support. It is necessary that all responsible classes are marked up to
 * marshal correctly.
 */
/*
 * Purpose of class: Provides XML-based access to parameters for scanning.
 *
 */
public class SettingsSerializer
{
	/*
	 * Internal classes
	 */
	/**
	 * The adapter provides conversion for InetAddress to its internal String
	 * representation and vice versa.
	 */
	public static class InetAdapter
	extends
		XmlAdapter<String, InetAddress>		
	{
		/**
		 * Construction
		 */
		public InetAdapter()
		{
			// empty body...
		}
		/*
		 * Abstract method implementation
		 */
		@Override
		public InetAddress unmarshal(String v) throws Exception
		{
			// A host name may trigger a name lookup. A literal IP address is parsed without one.
			return InetAddress.getByName(v);
		}
		@Override
		public String marshal(InetAddress v) throws Exception
		{
			// This writes the numeric address, so a host name read in comes back out as its
			// address.
			return v.getHostAddress();
		}
	};
	/**
	 * This object encapsulates all relevant settings to configure
	 * ColaZero's scan capabilities for the different variants.
	 */
	@XmlRootElement(name = "scansettings")
	public static class XMLScanSettings
	{
		/*
		 * Builder-client data concrete access
		 */
		public XMLScanSettings()
		{
			// empty body...
		}
		public AutoIPScanSettings getAutoIPScanSettings()
		{
			return m_autoIPScanSettings;
		}
		/**
		 * Retrieve the parameters for Cola2Serial scans.
		 * 
		 * @return The Cola2Serial scan parameters.
		 */
		
		public Cola2SerialScanSettings getCola2SerialScanSettings()
		{
			return m_cola2SerialScanSettings;
		}
		/**
		 * Retrieve the parameters for Cola2TCP scans.
		 * 
		 * @return The Cola2TCP scan parameters.
		 */
		
		public Cola2TCPScanSettings getCola2TcpScanSettings()
		{
			return m_cola2TcpScanSettings;
		}
		/**
		 * Retrieve the parameters for Cola2USB scans.
		 * 
		 * @return The Cola2USB scan parameters.
		 */
		
		public Cola2USBScanSettings getCola2usbScanSettings()
		{
			return m_cola2usbScanSettings;
		}
		/**
		 * Retrieve the parameters for ColaTCP scans.
		 * 
		 * @return The ColaTCP scan parameters.
		 */
		
		public ColaTCPScanSettings getColaTCPScanSettings()
		{
			return m_colaTCPScanSettings;
		}
		/**
		 * Retrieve the parameters for ColaSerial scans.
		 * 
		 * @return The ColaSerial scan parameters.
		 */
		
		public ColaSerialScanSettings getColaSerialScanSettings()
		{
			return m_colaSerialScanSettings;
		}

		/**
		 * Retrieve the parameters for ColaUsb scans.
		 * 
		 * @return The ColaUsb scan parameters.
		 */
		public ColaUSBScanSettings getColaUsbScanSettings()
		{
			return m_colaUsbScanSettings;
		}
		
		/**
		 * Retrieve the parameters for Hiperface scans.
		 * 
		 * @return The Hiperface scan parameters.
		 */
		public HiperfaceScanSettings getHiperfaceScanSettings()
		{
			return m_hiperfaceScanSettings;
		}
		/**
		 * Retrieve the parameters for ODSeries scans.
		 * 
		 * @return The ODSeries scan parameters.
		 */
		public ODSeriesScanSettings getOdSeriesScanSettings()
		{
			return m_odSeriesScanSettings;
		}
		/**
		 * Retrieve the parameters for SeriaLink scans.
		 * 
		 * @return The SeriaLink scan parameters.
		 */
		public SerialLinkScanSettings getSeriaLinkScanSettings()
		{
			return m_seriaLinkScanSettings;
		}

		/**
		 * Every section starts with a default instance, so a fresh XMLScanSettings marshals all
		 * sections even when none were set. On unmarshalling, a section missing from the XML keeps
		 * this default.
		 */
		@XmlElement(required = true, name = "autoipscansettings")
		protected AutoIPScanSettings m_autoIPScanSettings = new AutoIPScanSettings();
		@XmlElement(required = true, name = "cola2serialscansettings")
		protected Cola2SerialScanSettings m_cola2SerialScanSettings = new Cola2SerialScanSettings();
		@XmlElement(required = true, name = "cola2tcpscansettings")
		protected Cola2TCPScanSettings m_cola2TcpScanSettings = new Cola2TCPScanSettings();
		@XmlElement(required = true, name = "cola2usbscansettings")
		protected Cola2USBScanSettings m_cola2usbScanSettings = new Cola2USBScanSettings();
		@XmlElement(required = true, name = "colatcpscansettings")
		protected ColaTCPScanSettings m_colaTCPScanSettings = new ColaTCPScanSettings();
		@XmlElement(required = true, name = "colaserialscansettings")
		protected ColaSerialScanSettings m_colaSerialScanSettings = new ColaSerialScanSettings();
		@XmlElement(required = true, name = "colausbscansettings")
		protected ColaUSBScanSettings m_colaUsbScanSettings = new ColaUSBScanSettings();
		@XmlElement(required = true, name = "hiperfacescansettings")
		protected HiperfaceScanSettings m_hiperfaceScanSettings = new HiperfaceScanSettings();
		@XmlElement(required = true, name = "odseriesscansettings")
		protected ODSeriesScanSettings m_odSeriesScanSettings = new ODSeriesScanSettings();
		@XmlElement(required = true, name = "seriallinkscansettings")
		protected SerialLinkScanSettings m_seriaLinkScanSettings = new SerialLinkScanSettings();
		
	}

	
	/*
	 * Accessor methods
	 */
	public static XMLScanSettings fromStream(InputStream connectionSettings) throws JAXBException
	{
		// A new context is built on every call. Nothing is cached between calls.
		JAXBContext jaxbContext = createContext();
		Unmarshaller unMarshaller = jaxbContext.createUnmarshaller();
		unMarshaller.setAdapter(new InetAdapter());
		// Parsing goes through the reader from createSafeSource, so external entities and external
		// DTDs in the input are not loaded.
		return (XMLScanSettings)jaxbContext.createUnmarshaller().unmarshal(createSafeSource(new InputSource(connectionSettings)));
	}

	public static XMLScanSettings fromFile(File connectionSettings) throws JAXBException
	{
		JAXBContext jaxbContext = createContext();
		Unmarshaller unMarshaller = jaxbContext.createUnmarshaller();
		unMarshaller.setAdapter(new InetAdapter());
		// The file is passed as a URI system id, so the parser opens it itself and relative
		// references resolve against the file's location.
		return (XMLScanSettings)jaxbContext.createUnmarshaller().unmarshal(createSafeSource(new InputSource(connectionSettings.toURI().toString())));
	}
	public static void toFile(XMLScanSettings connectionSettings, File target) throws JAXBException
	{
		JAXBContext jaxbContext = createContext();
		Marshaller marshaller = jaxbContext.createMarshaller();
		marshaller.setAdapter(new InetAdapter());
		// Marshalling to a File creates the file or overwrites an existing one.
		marshaller.marshal(connectionSettings, target);
	}
	public static void toStream(XMLScanSettings connectionSettings,	OutputStream target) throws JAXBException
	{
		JAXBContext jaxbContext = createContext();
		Marshaller marshaller = jaxbContext.createMarshaller();
		marshaller.setAdapter(new InetAdapter());
		marshaller.marshal(connectionSettings, target);
	}
	
	/**
	 * Create an XSD schema definition from the JAXB annotated classes
	 * and write it to "ScanSettings.xsd" in the working directory.
	 * 
	 * @throws IOException
	 * @throws JAXBException
	 */
	public static void createSchema() throws IOException, JAXBException
	{
		JAXBContext context = createContext();
		// The resolver decides where each generated schema is written.
		context.generateSchema(new SettingsSchemaOutputResolver());
	}
	private static class SettingsSchemaOutputResolver extends SchemaOutputResolver
	{
		
		@Override
		public Result createOutput(String namespaceUri, String suggestedFileName) throws IOException
		{
			// Every namespace is sent to the same file, ScanSettings.xsd, in the current working
			// directory.
			return new StreamResult(new File(".", "ScanSettings.xsd"));
		}
	}
	/*
	 * Helper methods
	 */
	/**
	 * Wrap the input into a source whose parser does not resolve external entities or DTDs.
	 */
	private static SAXSource createSafeSource(InputSource inputSource) throws JAXBException
	{
		try
		{
			SAXParserFactory parserFactory = SAXParserFactory.newInstance();
			// JAXB needs a namespace-aware reader to match elements read from a SAXSource.
			parserFactory.setNamespaceAware(true);
			parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// This is a parser-specific feature name. A parser that does not recognize it makes
			// setFeature throw, and the error surfaces as a JAXBException.
			parserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			XMLReader reader = parserFactory.newSAXParser().getXMLReader();
			return new SAXSource(reader, inputSource);
		}
		catch (ParserConfigurationException | SAXException e)
		{
			// Parser setup errors are wrapped so that callers only have to handle JAXBException.
			throw new JAXBException(e);
		}
	}
	private static JAXBContext createContext() throws JAXBException
	{
		// Only the classes listed here, and those reachable from them, are known to the context.
		// Classes such as IOLinkScanSettings are not referenced by XMLScanSettings fields, so they
		// must be listed. A new variant has to be added here as well.
		return JAXBContext.newInstance(
			ScanSettings.class,
			AutoIPScanSettings.class,
			Cola2ScanSettings.class,
			Cola2SerialScanSettings.class,
			Cola2TCPScanSettings.class,
			Cola2USBScanSettings.class,
			ColaEthernetScanSettings.class,
			ColaScanSettings.class,
			ColaSerialScanSettings.class,
			ColaTCPScanSettings.class,
			ColaUSBScanSettings.class,
			DeviceFilter.class,
			HiperfaceScanSettings.class,
			IOLinkScanSettings.class,
			ODSeriesScanSettings.class,
			SerialLinkScanSettings.class,
			XMLScanSettings.class
		);
	}
}
