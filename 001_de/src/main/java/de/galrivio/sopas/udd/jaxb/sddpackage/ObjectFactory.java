package de.galrivio.sopas.udd.jaxb.sddpackage;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each 
 * Java content interface and Java element interface 
 * generated in the de.galrivio.sopas.udd.jaxb.sddpackage package. 
 * <p>An ObjectFactory allows you to programatically 
 * construct new instances of the Java representation 
 * for XML content. The Java representation of XML 
 * content can consist of schema derived interfaces 
 * and classes representing the binding of schema 
 * type definitions, element declarations and model 
 * groups.  Factory methods for each of these are 
 * provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

    private final static QName _JarDescription_QNAME = new QName("", "JarDescription");
    private final static QName _TCompatibilitySerialNumber_QNAME = new QName("", "SerialNumber");
    private final static QName _TCompatibilityDeviceIdentName_QNAME = new QName("", "DeviceIdentName");
    private final static QName _TCompatibilityDeviceIdentVersion_QNAME = new QName("", "DeviceIdentVersion");
    private final static QName _TCompatibilityFirmwareVersion_QNAME = new QName("", "FirmwareVersion");

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: de.galrivio.sopas.udd.jaxb.sddpackage
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link TCompatibilityExpressionType }
     * 
     */
    public TCompatibilityExpressionType createTCompatibilityExpressionType() {
        // Each plain factory method returns a new, empty instance. Required attributes and
        // elements stay null until they are set, and nothing here checks them.
        return new TCompatibilityExpressionType();
    }

    /**
     * Create an instance of {@link JarDescriptionType }
     * 
     */
    public JarDescriptionType createJarDescriptionType() {
        return new JarDescriptionType();
    }

    /**
     * Create an instance of {@link ExecutableType }
     * 
     */
    public ExecutableType createExecutableType() {
        return new ExecutableType();
    }

    /**
     * Create an instance of {@link ResourcePackType }
     * 
     */
    public ResourcePackType createResourcePackType() {
        return new ResourcePackType();
    }

    /**
     * Create an instance of {@link BuildInfoType }
     * 
     */
    public BuildInfoType createBuildInfoType() {
        return new BuildInfoType();
    }

    /**
     * Create an instance of {@link LibraryTypeDefType }
     * 
     */
    public LibraryTypeDefType createLibraryTypeDefType() {
        return new LibraryTypeDefType();
    }

    /**
     * Create an instance of {@link SoftSensorType }
     * 
     */
    public SoftSensorType createSoftSensorType() {
        return new SoftSensorType();
    }

    /**
     * Create an instance of {@link DeviceCompatibilityType }
     * 
     */
    public DeviceCompatibilityType createDeviceCompatibilityType() {
        return new DeviceCompatibilityType();
    }

    /**
     * Create an instance of {@link SystemType }
     * 
     */
    public SystemType createSystemType() {
        return new SystemType();
    }

    /**
     * Create an instance of {@link CommunicationServerTypeIdentType }
     * 
     */
    public CommunicationServerTypeIdentType createCommunicationServerTypeIdentType() {
        return new CommunicationServerTypeIdentType();
    }

    /**
     * Create an instance of {@link PropertiesType }
     * 
     */
    public PropertiesType createPropertiesType() {
        return new PropertiesType();
    }

    /**
     * Create an instance of {@link ResourcesType }
     * 
     */
    public ResourcesType createResourcesType() {
        return new ResourcesType();
    }

    /**
     * Create an instance of {@link FirmwareDownloadIdentType }
     * 
     */
    public FirmwareDownloadIdentType createFirmwareDownloadIdentType() {
        return new FirmwareDownloadIdentType();
    }

    /**
     * Create an instance of {@link RangeType }
     * 
     */
    public RangeType createRangeType() {
        return new RangeType();
    }

    /**
     * Create an instance of {@link InfoType }
     * 
     */
    public InfoType createInfoType() {
        return new InfoType();
    }

    /**
     * Create an instance of {@link SlotsType }
     * 
     */
    public SlotsType createSlotsType() {
        return new SlotsType();
    }

    /**
     * Create an instance of {@link SoftSensorCommunicationSettingsType }
     * 
     */
    public SoftSensorCommunicationSettingsType createSoftSensorCommunicationSettingsType() {
        return new SoftSensorCommunicationSettingsType();
    }

    /**
     * Create an instance of {@link LibraryType }
     * 
     */
    public LibraryType createLibraryType() {
        return new LibraryType();
    }

    /**
     * Create an instance of {@link FirmwareDownloadType }
     * 
     */
    public FirmwareDownloadType createFirmwareDownloadType() {
        return new FirmwareDownloadType();
    }

    /**
     * Create an instance of {@link TextResourceType }
     * 
     */
    public TextResourceType createTextResourceType() {
        return new TextResourceType();
    }

    /**
     * Create an instance of {@link TCompatibility }
     * 
     */
    public TCompatibility createTCompatibility() {
        return new TCompatibility();
    }

    /**
     * Create an instance of {@link PropertyBeanResourceType }
     * 
     */
    public PropertyBeanResourceType createPropertyBeanResourceType() {
        return new PropertyBeanResourceType();
    }

    /**
     * Create an instance of {@link DeviceType }
     * 
     */
    public DeviceType createDeviceType() {
        return new DeviceType();
    }

    /**
     * Create an instance of {@link DeviceFirmwareDownloadType }
     * 
     */
    public DeviceFirmwareDownloadType createDeviceFirmwareDownloadType() {
        return new DeviceFirmwareDownloadType();
    }

    /**
     * Create an instance of {@link FileType }
     * 
     */
    public FileType createFileType() {
        return new FileType();
    }

    /**
     * Create an instance of {@link DeviceIdentType }
     * 
     */
    public DeviceIdentType createDeviceIdentType() {
        return new DeviceIdentType();
    }

    /**
     * Create an instance of {@link CommunicationServerType }
     * 
     */
    public CommunicationServerType createCommunicationServerType() {
        return new CommunicationServerType();
    }

    /**
     * Create an instance of {@link ImageResourceType }
     * 
     */
    public ImageResourceType createImageResourceType() {
        return new ImageResourceType();
    }

    /**
     * Create an instance of {@link PropType }
     * 
     */
    public PropType createPropType() {
        return new PropType();
    }

    /**
     * Create an instance of {@link SlotDefType }
     * 
     */
    public SlotDefType createSlotDefType() {
        return new SlotDefType();
    }

    /**
     * Create an instance of {@link XmlArgumentsResourceType }
     * 
     */
    public XmlArgumentsResourceType createXmlArgumentsResourceType() {
        return new XmlArgumentsResourceType();
    }

    /**
     * Create an instance of {@link TCompatibilityExpressionType.Match }
     * 
     */
    public TCompatibilityExpressionType.Match createTCompatibilityExpressionTypeMatch() {
        // The nested Match, WildcardMatch and RegularExpression classes get their own factory
        // methods. This registry then covers every content class of TCompatibilityExpressionType,
        // not only the outer one.
        return new TCompatibilityExpressionType.Match();
    }

    /**
     * Create an instance of {@link TCompatibilityExpressionType.WildcardMatch }
     * 
     */
    public TCompatibilityExpressionType.WildcardMatch createTCompatibilityExpressionTypeWildcardMatch() {
        return new TCompatibilityExpressionType.WildcardMatch();
    }

    /**
     * Create an instance of {@link TCompatibilityExpressionType.RegularExpression }
     * 
     */
    public TCompatibilityExpressionType.RegularExpression createTCompatibilityExpressionTypeRegularExpression() {
        return new TCompatibilityExpressionType.RegularExpression();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link JarDescriptionType }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "", name = "JarDescription")
    public JAXBElement<JarDescriptionType> createJarDescription(JarDescriptionType value) {
        // The scope argument is null, so JarDescription is a global element and can be the root of
        // a document. The four declarations below are limited to TCompatibility instead.
        return new JAXBElement<JarDescriptionType>(_JarDescription_QNAME, JarDescriptionType.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link TCompatibilityExpressionType }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "", name = "SerialNumber", scope = TCompatibility.class)
    public JAXBElement<TCompatibilityExpressionType> createTCompatibilitySerialNumber(TCompatibilityExpressionType value) {
        // The scope TCompatibility.class ties this declaration to SerialNumber children of
        // TCompatibility and of its subclass DeviceCompatibilityType. The value is wrapped as
        // given and is not checked.
        return new JAXBElement<TCompatibilityExpressionType>(_TCompatibilitySerialNumber_QNAME, TCompatibilityExpressionType.class, TCompatibility.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link TCompatibilityExpressionType }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "", name = "DeviceIdentName", scope = TCompatibility.class)
    public JAXBElement<TCompatibilityExpressionType> createTCompatibilityDeviceIdentName(TCompatibilityExpressionType value) {
        // This is the same pattern as SerialNumber. All four scoped elements share one value type,
        // so the element name in the JAXBElement is the only thing that tells them apart.
        return new JAXBElement<TCompatibilityExpressionType>(_TCompatibilityDeviceIdentName_QNAME, TCompatibilityExpressionType.class, TCompatibility.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link TCompatibilityExpressionType }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "", name = "DeviceIdentVersion", scope = TCompatibility.class)
    public JAXBElement<TCompatibilityExpressionType> createTCompatibilityDeviceIdentVersion(TCompatibilityExpressionType value) {
        // The element name differs from DeviceIdentName, but the value type, scope and
        // construction are the same.
        return new JAXBElement<TCompatibilityExpressionType>(_TCompatibilityDeviceIdentVersion_QNAME, TCompatibilityExpressionType.class, TCompatibility.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link TCompatibilityExpressionType }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "", name = "FirmwareVersion", scope = TCompatibility.class)
    public JAXBElement<TCompatibilityExpressionType> createTCompatibilityFirmwareVersion(TCompatibilityExpressionType value) {
        // This is the last of the four TCompatibility choices. The value type and scope are
        // identical, and only the QName changes.
        return new JAXBElement<TCompatibilityExpressionType>(_TCompatibilityFirmwareVersion_QNAME, TCompatibilityExpressionType.class, TCompatibility.class, value);
    }

}
