/*
 * Holds the parameters of a serial-port link: port name, baud rate, data bits, parity, stop bits
 * and connect timeout. These can be read from XML through JAXB or mapped by Jackson. A second set
 * of activation parameters is filled only through the Builder. The Builder constructor sets the
 * five link fields on one product instance, and its chained setters overwrite the activation
 * defaults on that same instance. create(InputStream) unmarshals a document through a lazily
 * built, cached JAXBContext, and main uses that same context to write an XSD.
 */
package de.galrivio.sopas.scl.seriallink;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import de.galrivio.sopas.scl.Baudrate;
import de.galrivio.sopas.scl.ColaSettings;
import de.galrivio.sopas.scl.Databits;
import de.galrivio.sopas.scl.InetAddressXmlAdapter;
import de.galrivio.sopas.scl.Parity;
import de.galrivio.sopas.scl.Settings;
import de.galrivio.sopas.scl.Stopbits;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.SchemaOutputResolver;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.transform.Result;
import javax.xml.transform.stream.StreamResult;

@XmlRootElement(name = "SerialLinkSettings")
@JsonTypeName("SerialLinkSettings")
public class SerialLinkSettings extends ColaSettings {
	/**
	 * Shared context, created on the first getContext call and then reused by both create and
	 * createSchema.
	 */
	private static JAXBContext ms_context;

	static {
		ms_context = null;
	}
	
	public static final boolean DEFAULT_ACTIVATION_ENABLED = false;
	/**
	 * Kept for builder-made instances unless activationTimeout(int) replaces it.
	 */
	public static final int DEFAULT_ACTIVATION_TIMEOUT = 30000;
	public static final Baudrate DEFAULT_ACTIVATION_BAUDRATE = Baudrate._19200;
	public static final Databits DEFAULT_ACTIVATION_DATABITS = Databits._8;
	public static final Parity DEFAULT_ACTIVATION_PARITY = Parity.NONE;
	public static final Stopbits DEFAULT_ACTIVATION_STOPBITS = Stopbits._1;
	/**
	 * Applies whenever XML omits the optional connectTimeout attribute, because JAXB builds the
	 * object through the no-arg constructor and this field initializer runs first.
	 */
	private static final int DEFAULT_CONNECT_TIMEOUT = 500;
	
	//#########################Ignored when loading from XML only used for builder#########################
	private boolean m_activationEnabled = DEFAULT_ACTIVATION_ENABLED;
	private int m_activationTimeout = DEFAULT_ACTIVATION_TIMEOUT;
	private Parity m_activationParity = DEFAULT_ACTIVATION_PARITY;
	private Stopbits m_activationStopbits = DEFAULT_ACTIVATION_STOPBITS;
	private Databits m_activationDatabits = DEFAULT_ACTIVATION_DATABITS;
	private Baudrate m_activationBaudrate = DEFAULT_ACTIVATION_BAUDRATE;
	//#########################End Ignored when loading from XML only used for builder#########################
	
	
	@XmlAttribute(name = "portName", required = true)
	@JsonProperty("portName")
	private String m_portName;
	
	@XmlAttribute(name = "baudrate", required = true)
	@JsonProperty("baudrate")
	private Baudrate m_baudrate;
	
	@XmlAttribute(name = "databits", required = true)
	@JsonProperty("databits")
	private Databits m_databits;
	
	@XmlAttribute(name = "parity", required = true)
	@JsonProperty("parity")
	private Parity m_parity;
	
	@XmlAttribute(name = "stopbits", required = true)
	@JsonProperty("stopbits")
	private Stopbits m_stopbits;
	
	@XmlAttribute(name = "connectTimeout", required = false)
	@JsonProperty("connectTimeout")
	private int m_connectTimeout = DEFAULT_CONNECT_TIMEOUT;
	
	/**
	 * Used by JAXB when unmarshalling and by the Builder, so every instance starts with the
	 * activation defaults and a connect timeout of 500.
	 */
	protected SerialLinkSettings() {}
	
	@JsonIgnore
	@Override
	public boolean isSerialLinkVariant() {
		return true;
	}
	
	@JsonIgnore
	@Override
	public SerialLinkSettings toSerialLinkVariant() {
		return this;
	}
	
	/**
	 * Setters write directly into the product given to Settings.Builder, so each call changes that
	 * one object; every setter returns this for chaining.
	 */
	public static final class Builder extends Settings.Builder<SerialLinkSettings.Builder, SerialLinkSettings> {
		public Builder(String portName, Baudrate baudrate, Databits databits,
				Parity parity, Stopbits stopbits) {
			super(new SerialLinkSettings());
			getProduct().m_portName = portName;
			getProduct().m_baudrate = baudrate;
			getProduct().m_databits = databits;
			getProduct().m_parity = parity;
			getProduct().m_stopbits = stopbits;
		}
		
		/**
		 * Stored as given, with no range check.
		 */
		public SerialLinkSettings.Builder activationTimeout(int activationTimeout) {
			getProduct().m_activationTimeout = activationTimeout;
			return this;
		}
		
		public SerialLinkSettings.Builder activationBaudrate(Baudrate activationBaudrate) {
			getProduct().m_activationBaudrate = activationBaudrate;
			return this;
		}
		
		public SerialLinkSettings.Builder activationDataBits(Databits activationDatabits) {
			getProduct().m_activationDatabits = activationDatabits;
			return this;
		}
		
		public SerialLinkSettings.Builder activationStopBits(Stopbits activationStopbits) {
			getProduct().m_activationStopbits = activationStopbits;
			return this;
		}
		
		public SerialLinkSettings.Builder activationParity(Parity activationParity) {
			getProduct().m_activationParity = activationParity;
			return this;
		}
		
		public SerialLinkSettings.Builder activationEnabled(boolean activationEnabled) {
			getProduct().m_activationEnabled = activationEnabled;
			return this;
		}
	}

	/**
	 * No field is checked here, so a builder given null arguments still passes.
	 */
	@Override
	public void verify() {
		
	}

	public String getPortName() {
		return m_portName;
	}

	public Baudrate getBaudrate() {
		return m_baudrate;
	}

	public Databits getDatabits() {
		return m_databits;
	}

	public Parity getParity() {
		return m_parity;
	}

	public Stopbits getStopbits() {
		return m_stopbits;
	}
	
	public int getConnectTimeout() {
		return m_connectTimeout;
	}
	
	public Baudrate getActivationBaudrate() {
		return m_activationBaudrate;
	}
	
	public Databits getActivationDatabits() {
		return m_activationDatabits;
	}
	
	public Parity getActivationParity() {
		return m_activationParity;
	}
	
	public Stopbits getActivationStopbits() {
		return m_activationStopbits;
	}
	
	public int getActivationTimeout() {
		return m_activationTimeout;
	}
	
	public boolean getActivationEnabled() {
		return m_activationEnabled;
	}
	
	/**
	 * Builds a context bound only to this class on the first call and caches it in ms_context for
	 * later calls.
	 */
	private static JAXBContext getContext() throws JAXBException {
		if (ms_context == null) {
			ms_context = JAXBContext.newInstance(SerialLinkSettings.class);
		}
		return ms_context;
	}
	
	/**
	 * Reads one SerialLinkSettings root element from the stream; the unmarshaller gets an
	 * InetAddressXmlAdapter instance before reading so adapter-annotated fields use it.
	 */
	public static SerialLinkSettings create(InputStream in) throws JAXBException {
		JAXBContext l_context = getContext();
		
		//Unmarshaller
		Unmarshaller l_unmarchaller = l_context.createUnmarshaller();
		
		//add adapter
		l_unmarchaller.setAdapter(new InetAddressXmlAdapter());
		
		SerialLinkSettings l_settings = (SerialLinkSettings) l_unmarchaller.unmarshal(in);		
		
		return l_settings;
	}
	
	private static void createSchema() throws IOException, JAXBException {
		getContext().generateSchema(new SchemaOutputResolver() {
			public Result createOutput(String namespaceUri,
					String suggestedFileName) throws IOException {
				// Ignores the suggested file name and always writes SerialLinkSettings.xsd in the
				// current working directory.
				return new StreamResult(new File(".", "SerialLinkSettings.xsd"));
			}
		});
	}
	
	//FOR SCHEMA GENERATION
	public static void main(String[] args) throws IOException, JAXBException {
		createSchema();
	}
	
	@Override
	public String toString() {
		// Shows only the port and connect timeout; a port named COM1 with the default timeout
		// gives "ComPort=COM1; ConnectTimeout=500; ".
		return new StringBuilder().append("ComPort=").append(m_portName).append("; ").
				append("ConnectTimeout=").append(m_connectTimeout).append("; ").toString();
	}
	
	@Override
	public String getDisplayableValue() {
		// For port COM1 this yields "SerialLink Port: COM1, Baudrate: " followed by the baud
		// rate's asString text; a null baud rate throws NullPointerException here.
		StringBuilder l_sb = new StringBuilder("SerialLink ");
		l_sb.append(new StringBuilder("Port: ").append(m_portName).toString()).
		append(", Baudrate: ").append(m_baudrate.asString());
		return l_sb.toString();
	}
}
