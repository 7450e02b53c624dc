/*
 * Cola2 settings for TalreVia connections that add a connect timeout, default 500, to the
 * inherited fields. Instances come from Builder or from JAXB unmarshalling of XML, and Jackson
 * annotations drive the JSON mapping. The class reports itself as the TalreVia variant, and equals
 * and hashCode include the timeout. main writes the XML schema.
 */
package de.galrivio.sopas.scl.talrevia;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.galrivio.sopas.scl.InetAddressXmlAdapter;
import de.galrivio.sopas.scl.cola2.Cola2Settings;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.SchemaOutputResolver;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.transform.Result;
import javax.xml.transform.stream.StreamResult;

/**
 * XmlSeeAlso lets JAXB bind the TalreviaTCPSettings subclass when unmarshalling.
 */
@XmlSeeAlso({TalreviaTCPSettings.class})
public class TalreviaSettings extends Cola2Settings
{
    //#############################################################################
    //## static fields ############################################################# 
    //#############################################################################

    private static JAXBContext ms_context = null;

    // The field initialiser applies this value whenever the connectTimeout attribute or JSON
    // property is absent from the input.
    private static final int DEFAULT_CONNECT_TIMEOUT = 500;


    //#############################################################################
    //## members ################################################################## 
    //#############################################################################


    @XmlAttribute(name="connectTimeout", required=false)
    @JsonProperty("connectTimeout")
    private int m_connectTimeout = DEFAULT_CONNECT_TIMEOUT;



    //#############################################################################
    //## constructors ############################################################## 
    //#############################################################################

    protected TalreviaSettings()
    {
    }


    //#############################################################################
    //## accessors ################################################################# 
    //#############################################################################

    public int getConnectTimeout()
    {
        // Holds whatever was set or unmarshalled; only verify enforces that it is positive.
        return m_connectTimeout;
    }


    @JsonIgnore
    public boolean isTCPVariant()
    {
        // The base TalreVia settings are never the TCP variant, and toTCPVariant throws here.
        return false;
    }

    @Override
    @JsonIgnore
    public TalreviaSettings toTalreviaVariant()
    {
        // Returns this same instance, not a copy.
        return this;
    }


    @Override
    @JsonIgnore
    public boolean isTalreviaVariant()
    {
        return true;
    }


    public TalreviaTCPSettings toTCPVariant()
    {
        throw new IllegalArgumentException("Not TCP variant.");
    }




    @Override
    public void verify()
    {
        // Base-class checks run first, then the timeout must be positive: 0 and negative values
        // throw.
        super.verify();
        if (m_connectTimeout <= 0)
        {
            throw new IllegalArgumentException("Invalid connect timeout: " + m_connectTimeout);
        }

    }



    //#############################################################################
    //## builder ################################################################### 
    //#############################################################################


    public static final class Builder extends Cola2Settings.Builder<Builder, TalreviaSettings>
    {
        public Builder()
        {
            // Each builder starts from a new TalreviaSettings holding default values.
            super(new TalreviaSettings());
        }


        public Builder(TalreviaSettings settings)
        {
            // Copies the five listed fields into a fresh base instance, so passing a
            // TalreviaTCPSettings yields a plain TalreviaSettings without its subclass fields.
            super(new TalreviaSettings());
            getProduct().m_timeout = settings.getTimeout();
            getProduct().m_connectTimeout = settings.getConnectTimeout();
            getProduct().m_colaAddressingMode = settings.getColaAddressingMode();
            getProduct().m_clientID = settings.getClientID();
            getProduct().m_byteOrder = settings.getByteOrder();
        }


        public Builder connectTimeout(int connectTimeout)
        {
            // No range check happens here; a non-positive value is rejected only by verify.
            getProduct().m_connectTimeout = connectTimeout;
            return this;
        }


    }



    //#############################################################################
    //## methods ################################################################## 
    //#############################################################################

    @Override
    public int hashCode()
    {
        int l_ret = super.hashCode();
        l_ret *= 19;
        // Example: a base hash of 10 with timeout 500 gives 10 * 19 + 500 = 690. Overflow just
        // wraps, as int arithmetic does.
        l_ret += m_connectTimeout;
        return l_ret;
    }


    @Override
    public boolean equals(Object obj)
    {
        if (obj == this)
        {
            return true;
        }
        else if (null == obj || !(obj instanceof TalreviaSettings) || hashCode() != obj.hashCode())
        {
            return false;
        }
        else if (!super.equals(obj) || m_connectTimeout != ((TalreviaSettings)obj).m_connectTimeout)
        {
            return false;
        }
        else
        {
            return true;
        }
    }



    //#############################################################################
    //## marshalling ##############################################################
    //#############################################################################


    private static JAXBContext getContext() throws JAXBException
    {
        if (null == ms_context)
        {
            // The context is created on first use and reused by every later create and
            // createSchema call.
            ms_context = JAXBContext.newInstance(TalreviaSettings.class);
        }
        return ms_context;
    }


    public static TalreviaSettings create(InputStream in) throws JAXBException
    {
        JAXBContext l_context = getContext();
        // A new unmarshaller is made on each call, with an InetAddressXmlAdapter instance
        // registered on it.
        Unmarshaller l_unmarchaller = l_context.createUnmarshaller();
        l_unmarchaller.setAdapter(new InetAddressXmlAdapter());
        // Throws ClassCastException if the document's root does not unmarshal to a
        // TalreviaSettings.
        TalreviaSettings l_settings = (TalreviaSettings)l_unmarchaller.unmarshal(in);
        return l_settings;
    }


    private static void createSchema() throws IOException, JAXBException
    {
        // Ignores the suggested name and always writes TalreViaSettings.xsd into the working
        // directory, replacing any existing file.
        getContext().generateSchema(new SchemaOutputResolver()
        {
            @Override
            public Result createOutput(String namespaceUri, String suggestedFileName) throws IOException
            {
                return new StreamResult(new File(".","TalreViaSettings.xsd"));
            }
        });
    }


    public static void main(String[] args) throws IOException, JAXBException
    {
        // main only writes the schema file; it reads no arguments.
        createSchema();
    }


    @Override
    public String toString()
    {
        StringBuilder l_sb = new StringBuilder();
        // Output starts with a separator. Example: "; ConnectTimeout=500; " followed by the base
        // class's text.
        l_sb.append("; ");
        l_sb.append("ConnectTimeout=").append(m_connectTimeout);
        l_sb.append("; ");
        l_sb.append(super.toString());
        return l_sb.toString();
    }



} // class
