package de.galrivio.sopas.scl.odseries;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import de.galrivio.sopas.scl.Baudrate;
import de.galrivio.sopas.scl.Databits;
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

/**
 * Class acts as a data container for all settings needed for ODSeries communication. To instantiate, use the 
 * {@link de.galrivio.sopas.scl.odseries.ODSeriesSettings.Builder Builder} inner class.
 * 
 */
@XmlRootElement(name = "ODSeriesSettings")
@JsonTypeName("ODSeriesSettings")
public class ODSeriesSettings extends Settings {

	/**
	 * Built on first use by getContext() and reused afterwards.
	 */
	private static JAXBContext ms_context = null;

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

	@XmlAttribute(name = "serialSettings", required = true)
	@JsonProperty("serialSettings")
	private String m_serialSettings;

	@Override
	public int hashCode() {
		// Covers the same fields as equals(); keep both in step when adding a field.
		int l_result = super.hashCode();
		l_result = 31 * l_result + (m_baudrate == null ? 0 : m_baudrate.hashCode());
		l_result = 31 * l_result + (m_databits == null ? 0 : m_databits.hashCode());
		l_result = 31 * l_result + (m_parity == null ? 0 : m_parity.hashCode());
		l_result = 31 * l_result + (m_portName == null ? 0 : m_portName.hashCode());
		l_result = 31 * l_result + (m_serialSettings == null ? 0 : m_serialSettings.hashCode());
		l_result = 31 * l_result + (m_stopbits == null ? 0 : m_stopbits.hashCode());

		return l_result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!super.equals(obj)) {
			return false;
		}
		// Exact class match, so a subclass instance never equals an ODSeriesSettings.
		if (getClass() != obj.getClass()) {
			return false;
		}
		ODSeriesSettings l_other = (ODSeriesSettings) obj;
		// Compared by reference, so only the same instance counts as equal.
		if (m_baudrate != l_other.m_baudrate) {
			return false;
		}
		if (m_databits != l_other.m_databits) {
			return false;
		}
		if (m_parity != l_other.m_parity) {
			return false;
		}
		if (m_portName == null) {
			if (l_other.m_portName != null) {
				return false;
			}
		} else if (!m_portName.equals(l_other.m_portName)) {
			return false;
		}
		if (m_serialSettings == null) {
			if (l_other.m_serialSettings != null) {
				return false;
			}
		} else if (!m_serialSettings.equals(l_other.m_serialSettings)) {
			return false;
		}
		if (m_stopbits != l_other.m_stopbits) {
			return false;
		}
		return true;
	}

	/**
	 * C'tor.
	 */
	protected ODSeriesSettings() {
		// necessary for JAXB
	}

	@Override
	@JsonIgnore
	public ODSeriesSettings toODSeriesVariant() {
		// This class is the OD variant, so no conversion is needed.
		return this;
	}

	@Override
	@JsonIgnore
	public boolean isODSeriesVariant() {
		return true;
	}

	/**
	 * Checks run in this order and report only the first missing value. The derived
	 * serial-settings string is not checked.
	 */
	@Override
	public void verify() {
		if (m_parity == null) {
			throw new IllegalArgumentException("Parity not specified.");
		}
		if (m_stopbits == null) {
			throw new IllegalArgumentException("Stopbits not specified.");
		}
		if (m_databits == null) {
			throw new IllegalArgumentException("Databits not specified.");
		}
		if (m_portName == null) {
			throw new IllegalArgumentException("Portname not specified.");
		}
		if (m_baudrate == null) {
			throw new IllegalArgumentException("Baudrate not specified.");
		}

	}

	/**
	 * 
	 * @return Returns the portname.
	 */
	public String getPortName() {
		return m_portName;
	}

	/**
	 * 
	 * @return Returns the baudrate.
	 */
	public Baudrate getBaudrate() {
		return m_baudrate;
	}

	/**
	 * 
	 * @return Returns the databits.
	 */
	public Databits getDatabits() {
		return m_databits;
	}

	/**
	 * 
	 * @return Returns the parity.
	 */
	public Parity getParity() {
		return m_parity;
	}

	/**
	 * 
	 * @return Returns the stopbits.
	 */
	public Stopbits getStopbits() {
		return m_stopbits;
	}

	/**
	 * Builder for ODSeries settings.
	 */
	public static final class Builder extends Settings.Builder<Builder, ODSeriesSettings> {

		/**
		 * C'tor. Need all of the parameters, in order to build a complete object.
		 * 
		 * @param portName The name of the serial port that should be opened.
		 * @param baudrate The baudrate.
		 * @param databits The number of databits per symbol.
		 * @param parity The parity setting.
		 * @param stopbits The number of stopbits per symbol.
		 */
		public Builder(String portName, Baudrate baudrate, Databits databits, Parity parity, Stopbits stopbits) {
			// portName may be null here, and verify() rejects it. The other four arguments must
			// not be null, since their toString() is used below.
			super(new ODSeriesSettings());
			getProduct().m_portName = portName;
			getProduct().m_baudrate = baudrate;
			getProduct().m_databits = databits;
			getProduct().m_parity = parity;
			getProduct().m_stopbits = stopbits;
			// Concatenates the baudrate text without its first character, the second character of
			// databits, the first of parity and the second of stopbits. For example, constants
			// printed as B9600, D8, NONE and S1 would give "96008N1". Databits or stopbits text
			// shorter than two characters throws StringIndexOutOfBoundsException.
			getProduct().m_serialSettings = baudrate.toString().substring(1) + databits.toString().charAt(1) + parity.toString().charAt(0)
					+ stopbits.toString().charAt(1);
		}
	}

	private static JAXBContext getContext() throws JAXBException {
		if (ms_context == null) {
			ms_context = JAXBContext.newInstance(ODSeriesSettings.class);
		}
		return ms_context;
	}

	/**
	 * Create a settings instance from the settings in the stream.
	 * 
	 * @param in The inputstream with the settings.
	 * @return The configuration object that was specified in the stream.
	 * @throws JAXBException Is thrown if the parser has problems.
	 */
	public static ODSeriesSettings create(final InputStream in) throws JAXBException {
		JAXBContext l_context = getContext();
		Unmarshaller l_unmarchaller = l_context.createUnmarshaller();
		// The context knows only this class, so the root element must be ODSeriesSettings. The
		// result is not verified; call verify() before use.
		ODSeriesSettings l_settings = (ODSeriesSettings) l_unmarchaller.unmarshal(in);
		return l_settings;
	}

	private static void createSchema() throws IOException, JAXBException {
		getContext().generateSchema(new SchemaOutputResolver() {

			@Override
			public Result createOutput(String namespaceUri, String suggestedFileName) throws IOException {
				// Ignores the suggested name and writes ODSeriesSettings.xsd into the working
				// directory.
				return new StreamResult(new File(".", "ODSeriesSettings.xsd"));
			}
		});
	}

	/**
	 * Create schema - Main.
	 * 
	 * @param args <b>Not used.</b>
	 * @throws IOException Thrown in case of an error in the schema generation
	 * @throws JAXBException
	 *             If any unexpected problem occurs
	 */
	public static void main(final String[] args) throws IOException, JAXBException {
		createSchema();
	}

	@Override
	public String toString() {
		StringBuilder l_sb = new StringBuilder();
		l_sb.append("Port=").append(m_portName).append("; ");
		l_sb.append("ODSeriesSettings=").append(m_serialSettings).append("; ");
		l_sb.append(super.toString());
		return l_sb.toString();
	}

	@Override
	/**
	 * Displays the connection information in a human-readable form.
	 * @return Human-readable connection information.
	 **/
	public String getDisplayableValue() {
		StringBuilder l_sb = new StringBuilder("ODSeries ");
		l_sb.append("Port: ").append(m_portName).append(", ");
		// Requires a baudrate; verify() reports it when missing.
		l_sb.append("Baudrate: ").append(m_baudrate.asString());
		return l_sb.toString();
	}
}
