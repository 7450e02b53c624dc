package de.galrivio.sopas.etlogic.spc;

import de.galrivio.sopas.etlogic.project.ProjectViewSettings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.SchemaOutputResolver;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.transform.Result;
import javax.xml.transform.stream.StreamResult;

@XmlRootElement(name = "ETSettings")
public class ETSettings
{    
    @XmlType
    @XmlEnum(String.class)
    public enum Viewtype {
        @XmlEnumValue("plate")
        PLATE,
        
        @XmlEnumValue("list")
        LIST
    }

    /**
     * Shared by all instances and built once on first use in getContext, since creating a
     * JAXBContext is costly.
     */
    private static JAXBContext ms_context = null;

    @XmlElement(name = "ProjectSettings", required = true)
    private ProjectSettings m_projectSettings;

    @XmlElement(name = "ViewType", required = true)
    private Viewtype m_viewtype;

    /**
     * The list is written inside a <devices> wrapper with one <device> element per entry.
     */
    @XmlElementWrapper(name = "devices", required = true)
    @XmlElements(
            {@XmlElement(name = "device")}
    )
    private List<ETDeviceInfo> m_devices = new ArrayList<ETDeviceInfo>();
    
    @XmlElement(name = "ProjectViewSettings")
    private ProjectViewSettings m_projectViewSettings;

    /** Constructor for JAXB */
    public ETSettings()
    {
        super();
    }

    /**
     * Creates a new ETSettings.
     * 
     * @param a_viewtype Viewtype selected by the customer
     * @param a_devices Devices in the project
     */
    public ETSettings(final Viewtype a_viewtype, final List<ETDeviceInfo> a_devices)
    {
        // Leaves project view settings and project settings null.
        this(a_viewtype, a_devices, null, null);
    }

    /**
     * Creates a new ETSettings.
     * 
     * @param a_viewtype Viewtype selected by the customer in the main application
     * @param a_devices Devices in the project
     * @param a_projectViewSettings ProjectViewSettings selected by the customer in the main application
     * @param a_projectSettings ProjectSettings created by the customer in the main application
     */
    public ETSettings(final Viewtype a_viewtype, final List<ETDeviceInfo> a_devices, final ProjectViewSettings a_projectViewSettings,
        final ProjectSettings a_projectSettings)
    {
        m_viewtype = a_viewtype;
        // Keeps the caller's list itself, so later changes to it show up in getDevices and in the
        // XML.
        m_devices = a_devices;
        m_projectViewSettings = a_projectViewSettings;
        m_projectSettings = a_projectSettings;
    }
    
    /**
     * Creates a new ETSettings containing a single device.
     * 
     * @param a_viewtype the view type
     * @param a_device  the single device of the settings
     */
    public ETSettings(final Viewtype a_viewtype, final ETDeviceInfo a_device)
    {
        this(a_viewtype, a_device, null);
    }
    
    /**
     * Creates a new ETSettings containing a single device and the given ProjectViewSettings.
     * 
     * @param a_viewtype the view type
     * @param a_device  the single device of the settings
     * @param a_projectViewSettings the ProjectViewSettings to use
     */
    public ETSettings(final Viewtype a_viewtype, final ETDeviceInfo a_device, final ProjectViewSettings a_projectViewSettings)
    {
        // singletonList is immutable: adding or removing through getDevices() on such an instance
        // throws UnsupportedOperationException.
        this(a_viewtype, Collections.singletonList(a_device), a_projectViewSettings, null);
    }
    
    public ETSettings(final ETDeviceInfo a_device)
    {
        // The view type stays null here.
        this(null, a_device, null);
    }

    public List<ETDeviceInfo> getDevices()
    {
        return m_devices;
    }
    
    public ProjectViewSettings getProjectViewSettings()
    {
        return m_projectViewSettings;
    }

    /**
     * @return the device with the given UID, or null if there is none
     */
    public ETDeviceInfo getDevice(final Long a_uid)
    {
        // Linear search; with duplicate UIDs the first match wins. a_uid must not be null, since
        // Long.compareTo(null) throws NullPointerException.
        for(ETDeviceInfo l_device: m_devices)
        {
            if(l_device.getUID().compareTo(a_uid) == 0)
            {
                return l_device;
            }
        }
        return null;
    }  
    
    public ProjectSettings getProjectSettings()
    {
        return m_projectSettings;
    }

    public Viewtype getViewType()
    {
        return m_viewtype;
    }

    private static JAXBContext getContext() throws JAXBException
    {
        if (ms_context == null)
        {
            ms_context = JAXBContext.newInstance(ETSettings.class);
        }
        return ms_context;
    }

    /**
     * Creates a {@link ETSettings} from its XML representation, which will be parsed at this point.
     * 
     * @param a_inputStream stream providing the XML representation
     * @return {@link ETSettings}
     * @throws JAXBException
     */
    public static ETSettings create(InputStream a_inputStream) throws JAXBException
    {
        JAXBContext l_context = ETSettings.getContext();
        Unmarshaller l_unmarchaller = l_context.createUnmarshaller();
        
        // Parse without DTDs or external entities
        XMLInputFactory l_factory = XMLInputFactory.newFactory();
        l_factory.setProperty( XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false );
        l_factory.setProperty( XMLInputFactory.SUPPORT_DTD, false );
        ETSettings l_settings;
        try
        {
            l_settings = (ETSettings) l_unmarchaller.unmarshal( l_factory.createXMLStreamReader( a_inputStream ) );
        }
        catch( XMLStreamException e )
        {
            // Wraps the stream error so callers handle only JAXBException.
            throw new JAXBException( e );
        }
        
        return l_settings;
    }

    /**
     * Creates a {@link InputStream} out of this {@link ETSettings}. During this process its XML representation will be generated, which will be available via this
     * {@link InputStream}.
     * 
     * @return {@link InputStream}
     * @throws JAXBException
     */
    public InputStream createInputStream() throws JAXBException
    {
        Marshaller l_marshaller = ETSettings.getContext().createMarshaller();
        // Indents the XML output.
        l_marshaller.setProperty( Marshaller.JAXB_FORMATTED_OUTPUT, true ); 
        ByteArrayOutputStream l_out = new ByteArrayOutputStream(); 

        l_marshaller.marshal( this, l_out );

        // The whole document is buffered in memory before the stream is returned.
        return new ByteArrayInputStream( l_out.toByteArray() );
    }

    /**
     * Generates the ETSettings.xsd file in the current working directory.
     */
    private static void createSchema() throws IOException, JAXBException
    {
        ETSettings.getContext().generateSchema(new SchemaOutputResolver()
        {
            @Override
            public Result createOutput(String namespaceUri, String suggestedFileName) throws IOException
            {
                // Ignores the suggested name and the namespace; always writes ETSettings.xsd in
                // the working directory and replaces any existing file.
                return new StreamResult(new File(".", "ETSettings.xsd"));
            }
        });        
    }

    /**
     * Exists only to generate the schema file.
     */
    public static void main(String[] args) throws IOException, JAXBException
    {
        createSchema();
    }
}
