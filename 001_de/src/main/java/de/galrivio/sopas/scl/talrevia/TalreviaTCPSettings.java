/*
 * Holds the IP address, port and SSL flag for a TCP connection, on top of the settings inherited
 * from the parent classes. Instances come from JAXB unmarshalling of an XML stream (create and
 * create_2), from JSON through the Jackson annotations, or from the nested Builder. verify checks
 * the address and port after the parent's own checks. The TCP variant queries return this object,
 * and the Cola2 TCP queries return false and null. Running main writes the XML schema for this
 * class.
 */
package de.galrivio.sopas.scl.talrevia;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import de.galrivio.sopas.scl.InetAddressXmlAdapter;
import de.galrivio.sopas.scl.cola2.Cola2Settings;
import de.galrivio.sopas.scl.cola2.Cola2TCPSettings;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.SchemaOutputResolver;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;
import javax.xml.transform.Result;
import javax.xml.transform.stream.StreamResult;

/**
 * The XML root element and the JSON type name are both "TalreviaTCPSettings", and XML and JSON
 * readers pick this class by that name.
 */
@XmlRootElement(name = "TalreviaTCPSettings")
@JsonTypeName("TalreviaTCPSettings")
public class TalreviaTCPSettings extends TalreviaSettings {

    /**
     * Required in XML and read and written as text through InetAddressXmlAdapter; verify rejects
     * null, and hashCode and equals dereference it.
     */
    @XmlAttribute(name = "ipAddress", required = true)
    @JsonProperty("ipAddress")
    @XmlJavaTypeAdapter(InetAddressXmlAdapter.class)
    private InetAddress m_ipAddress;

    @XmlAttribute(name = "port", required = true)
    @JsonProperty("port")
    private int m_port;

    /**
     * Optional in XML and defaults to false when the attribute is absent; Builder.sslEnabled also
     * sets it.
     */
    @XmlAttribute(name = "sslEnabled", required = false)
    @JsonProperty("sslEnabled")
    public boolean m_sslEnabled=false;

    /**
     * Private, so outside code gets instances only through the nested Builder or unmarshalling.
     */
    private TalreviaTCPSettings() { // JaxB needs a no-arg constructor
    }

    /**
     * Together with toTCPVariant, lets code holding a TalreviaSettings reach the TCP fields
     * without a cast.
     */
    @Override
    @JsonIgnore
    public boolean isTCPVariant() {
        return true;
    }

    @Override
    @JsonIgnore
    public TalreviaTCPSettings toTCPVariant() {
        return this;
    }

    
    public InetAddress getIpAddress() {
        return m_ipAddress;
    }
    

    public int getPort() {
        return m_port;
    }

    public boolean isSSLEnabled(){
        return m_sslEnabled;
    }



    /**
     * Pairs with toCola2TCPVariant, which returns null, so callers check this first.
     */
    @Override
    @JsonIgnore
    public boolean isCola2TCPVariant() {
        return false;
    }

    @Override
    @JsonIgnore
    public Cola2TCPSettings toCola2TCPVariant() {
        return null;
    }




    /**
     * Parent checks run first, so their exceptions win; then a missing address or a port of 0 or
     * below, such as -1, throws IllegalArgumentException.
     */
    @Override
    public void verify() {
        super.verify();
        if (m_ipAddress == null) {
            throw new IllegalArgumentException("IP Address not specified.");
        }

        if (m_port <= 0) {
            throw new IllegalArgumentException("Invalid port: " + m_port);
        }
    }

    /**
     * Mixes the parent hash, the address hash and the port; for example a parent hash of 1, an
     * address hash of 2 and port 3 give (1*19+2)*31+3 = 654. The SSL flag is left out, so settings
     * differing only in SSL share a hash.
     */
    @Override
    public int hashCode() {
        int l_ret = super.hashCode();

        l_ret *= 19;
        l_ret += m_ipAddress.hashCode();

        l_ret *= 31;
        l_ret += m_port;

        return l_ret;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        // Unequal hashes reject early; equal hashes still need the parent fields, address, port
        // and SSL flag all to match.
        if (obj != null && obj instanceof TalreviaTCPSettings && hashCode() == obj.hashCode()) {
            if (super.equals(obj) &&
                    m_ipAddress.equals(((TalreviaTCPSettings) obj).m_ipAddress) &&
                    m_port == ((TalreviaTCPSettings) obj).m_port &&
                    m_sslEnabled == ((TalreviaTCPSettings) obj).m_sslEnabled) {
                return true;
            }
        }

        return false;
    }

    /**
     * Created on first use in getContext and then reused for every later unmarshal and schema
     * request.
     */
    private static JAXBContext ms_context = null;

    private static JAXBContext getContext() throws JAXBException{
        if(ms_context == null) {
            ms_context = JAXBContext.newInstance(TalreviaTCPSettings.class);
        }

        return ms_context;
    }

    /**
     * The cast throws ClassCastException if the XML root maps to another type; the adapter
     * instance is set explicitly on each new unmarshaller.
     */
    public static TalreviaTCPSettings create_2(InputStream in) throws JAXBException {
        JAXBContext l_context = getContext();
        Unmarshaller l_unmarchaller = l_context.createUnmarshaller();

        l_unmarchaller.setAdapter(new InetAddressXmlAdapter());

        TalreviaTCPSettings l_settings = (TalreviaTCPSettings) l_unmarchaller.unmarshal(in);

        return l_settings;
    }

    /**
     * The resolver sends every schema JAXB generates to one fixed file, TalreViaSettings.xsd in
     * the working directory.
     */
    private static void createSchema() throws IOException, JAXBException{
        getContext().generateSchema(new SchemaOutputResolver(){
			@Override
			public Result createOutput(String namespaceUri, String suggestedFileName) throws IOException {
                // Every schema goes to TalreViaSettings.xsd in the working directory, whatever file
                // name JAXB suggests.
                return new StreamResult(new File(".", "TalreViaSettings.xsd"));
			}
        });
    }

    public static void main(String[] args) throws IOException, JAXBException{
        createSchema();
    }

    @Override
    public String toString() {
        return "IPAddress=" + m_ipAddress + "; " + "Port=" + m_port + "; " + "SSLEnabled=" + m_sslEnabled +"; "+ super.toString();
    }
    /**
     * The constructor sets only the address and port on a new product; other fields keep their
     * defaults until set through this builder or its parent.
     */
    public static final class Builder extends Cola2Settings.Builder<Builder, TalreviaTCPSettings> {

        public Builder(InetAddress address, int port) {
            super(new TalreviaTCPSettings());
            getProduct().m_ipAddress = address;
            getProduct().m_port = port;
        }

        /**
         * Copies field by field from another instance. The timeout comes from getTimeout().
         */
        public Builder(TalreviaTCPSettings settings) {
            super(new TalreviaTCPSettings());
            getProduct().m_ipAddress = settings.getIpAddress();
            getProduct().m_port = settings.getPort();

            // Setting fields through this builder changes only the new product, never the source
            // settings object.
            getProduct().m_timeout = settings.getTimeout();
            getProduct().m_colaAddressingMode = settings.getColaAddressingMode();
            getProduct().m_clientID = settings.getClientID();
            getProduct().m_byteOrder = settings.getByteOrder();
            getProduct().m_sslEnabled = settings.isSSLEnabled();
        }

        public Builder sslEnabled(boolean sslEnabled){
            getProduct().m_sslEnabled = sslEnabled;
            return this;
        }


    }



	/**
	 * Same result as create_2, returned under the parent type.
	 */
	public static TalreviaSettings create(InputStream stream)
			throws JAXBException {
		return TalreviaTCPSettings.create_2(stream);
	}

}
