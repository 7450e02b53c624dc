/*
 * Hiperface variant of Settings that adds one USB baud rate, read from XML through JAXB and mapped
 * to JSON through Jackson annotations. Instances come from the Builder, which writes the baud rate
 * straight into the product it wraps, or from create, which unmarshals an XML stream with a
 * JAXBContext that is built once and cached. The main method only writes the XML schema for this
 * class to HiperfaceSettings.xsd in the working directory.
 */
package de.galrivio.sopas.scl.hiperface;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import de.galrivio.hiperface.usbbox.common.UsbBaudRate;
import de.galrivio.sopas.scl.Settings;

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

@XmlRootElement(name="HiperfaceSettings")
@JsonTypeName(value = "HiperfaceSettings")
public class HiperfaceSettings extends Settings {
	
	/**
	 * JAXB and the Builder need this no-argument constructor; the baud rate then starts at
	 * UsbBaudRate.NONE.
	 */
	protected HiperfaceSettings() {}
	
	@JsonIgnore
	@Override
	public HiperfaceSettings toHiperfaceVariant () {
		return this;
	}

	@JsonIgnore
	@Override
	public boolean isHiperfaceVariant () {
		return true;
	}
    
	public static final class Builder extends Settings.Builder<HiperfaceSettings.Builder, HiperfaceSettings> {
	    public Builder() {
            super(new HiperfaceSettings());
        }
	    
	    public Builder baudRate(UsbBaudRate baudRate) {
	        // Sets the field on the wrapped product directly, so a second call replaces the first
	        // value.
	        getProduct().m_baudRate = baudRate;
	        return this;
	    }
	}
	
	public UsbBaudRate getBaudRate() {
		return m_baudRate;
	}

	
	private static JAXBContext ms_context = null;
	
	private static JAXBContext getContext () throws JAXBException {
		// Built on first use and then reused for every later create and schema call.
		if (ms_context == null) {
			ms_context = JAXBContext.newInstance (HiperfaceSettings.class);
		}
		return ms_context;
	}
	
	public static HiperfaceSettings create (InputStream in) throws JAXBException {
		JAXBContext l_context = getContext ();
		Unmarshaller l_unmarchaller = l_context.createUnmarshaller();

		// Read errors surface as JAXBException; XML with no baudRate attribute leaves the field at
		// NONE, since the attribute is not required.
		HiperfaceSettings l_settings = (HiperfaceSettings)l_unmarchaller.unmarshal (in);
		return l_settings;
	}

	private static void createSchema () throws IOException, JAXBException {
		getContext ().generateSchema (new SchemaOutputResolver () {
			@Override
			public Result createOutput (String namespaceUri, String suggestedFileName) 
					throws IOException {
				// The suggested name and namespace are ignored, so the schema always goes to the
				// same file.
				return new StreamResult (new File(".", "HiperfaceSettings.xsd"));
			}
		});
	}

    @XmlAttribute(name="baudRate", required=false)
    @JsonProperty ("baudRate")
    public UsbBaudRate m_baudRate = UsbBaudRate.NONE;

	public static void main (String[] args) throws IOException, JAXBException {
		createSchema ();
	}

    @Override
    public String getDisplayableValue() {
        StringBuilder l_sb = new StringBuilder ("Hiperface ");
        // Yields "Hiperface Baudrate: " followed by what asString returns for the rate.
        l_sb.append ("Baudrate: " ).append (m_baudRate.asString ());
        return l_sb.toString ();
    }

}
