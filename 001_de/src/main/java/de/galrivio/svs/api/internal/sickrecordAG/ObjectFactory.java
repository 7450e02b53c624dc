/*
 * Gives JAXB a registry of factories for the sickrecordAG binding classes. There are two kinds of
 * method. No-argument create methods return a fresh instance of each bound class or nested class.
 * One-argument element methods wrap a value in a JAXBElement that carries an element name, a
 * declared value type and, for most of them, the enclosing class that scopes the element. Every
 * element name is unqualified (empty namespace) and comes from a static final QName constant, and
 * some constants are shared by two scopes. The class holds only immutable static constants, so any
 * instance serves and its methods may be called in any order.
 */
package de.galrivio.svs.api.internal.sickrecordAG;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {
    /**
     * Status and Family are the only two declarations with no scope attribute, and their factories
     * pass null as the scope. A null scope makes JAXBElement treat them as global elements rather
     * than tying them to one enclosing class.
     */
    private static final QName _Status_QNAME = new QName("", "Status");
    private static final QName _Family_QNAME = new QName("", "Family");
    /**
     * These eight QNames (Month through Microsecond) are named after StartTimeUTC, but the
     * FormatDescription.DateTime factories further down use them too. QName equality depends only
     * on namespace URI and local part, so one constant serves both scopes. Editing the local part
     * here would rename the element in both StartTimeUTC and DateTime at once.
     */
    private static final QName _FormatDescriptionCartesianSectorInfoStreamStartTimeUTCMonth_QNAME = new QName("", "Month");
    private static final QName _FormatDescriptionCartesianSectorInfoStreamStartTimeUTCMillisecond_QNAME = new QName("", "Millisecond");
    private static final QName _FormatDescriptionCartesianSectorInfoStreamStartTimeUTCYear_QNAME = new QName("", "Year");
    private static final QName _FormatDescriptionCartesianSectorInfoStreamStartTimeUTCMinute_QNAME = new QName("", "Minute");
    private static final QName _FormatDescriptionCartesianSectorInfoStreamStartTimeUTCSecond_QNAME = new QName("", "Second");
    private static final QName _FormatDescriptionCartesianSectorInfoStreamStartTimeUTCHour_QNAME = new QName("", "Hour");
    private static final QName _FormatDescriptionCartesianSectorInfoStreamStartTimeUTCDay_QNAME = new QName("", "Day");
    private static final QName _FormatDescriptionCartesianSectorInfoStreamStartTimeUTCMicrosecond_QNAME = new QName("", "Microsecond");
    /**
     * The four DeviceInfo names are used only with scope FormatDescription.DeviceInfo. Comment,
     * SerialNumber, DeviceId and DeviceName all carry a plain DataType value.
     */
    private static final QName _FormatDescriptionDeviceInfoComment_QNAME = new QName("", "Comment");
    private static final QName _FormatDescriptionDeviceInfoSerialNumber_QNAME = new QName("", "SerialNumber");
    private static final QName _FormatDescriptionDeviceInfoDeviceId_QNAME = new QName("", "DeviceId");
    private static final QName _FormatDescriptionDeviceInfoDeviceName_QNAME = new QName("", "DeviceName");
    /**
     * The triangulation IDs are declared in the order 2, 1, 3, but the order of these constants
     * has no effect. Each constant is read only by its own factory method, which passes it
     * straight to the JAXBElement constructor.
     */
    private static final QName _FormatDescriptionCartesianTriangulationStreamId2_QNAME = new QName("", "Id2");
    private static final QName _FormatDescriptionCartesianTriangulationStreamId1_QNAME = new QName("", "Id1");
    private static final QName _FormatDescriptionCartesianTriangulationStreamId3_QNAME = new QName("", "Id3");
    /**
     * The fifteen Status element names run from here to SyscountScan and are all scoped to
     * FormatDescription.Status. Five of them carry DataTypeWithUnit, seven carry DataType, and
     * DigitalInputs, DigitalOutputs and AnalogOutput carry nested Status classes. The declared
     * type passed with each name must match its factory's value type.
     */
    private static final QName _FormatDescriptionStatusCanTime_QNAME = new QName("", "CanTime");
    private static final QName _FormatDescriptionStatusCanUpdateCount_QNAME = new QName("", "CanUpdateCount");
    private static final QName _FormatDescriptionStatusSyscountTransmission_QNAME = new QName("", "SyscountTransmission");
    private static final QName _FormatDescriptionStatusTelegramCounter_QNAME = new QName("", "TelegramCounter");
    private static final QName _FormatDescriptionStatusSyscountReceive_QNAME = new QName("", "SyscountReceive");
    private static final QName _FormatDescriptionStatusExternalSyscount_QNAME = new QName("", "ExternalSyscount");
    private static final QName _FormatDescriptionStatusDeviceState_QNAME = new QName("", "DeviceState");
    private static final QName _FormatDescriptionStatusScanCounter_QNAME = new QName("", "ScanCounter");
    private static final QName _FormatDescriptionStatusSyscountProcessed_QNAME = new QName("", "SyscountProcessed");
    private static final QName _FormatDescriptionStatusDigitalInputs_QNAME = new QName("", "DigitalInputs");
    private static final QName _FormatDescriptionStatusDigitalOutputs_QNAME = new QName("", "DigitalOutputs");
    private static final QName _FormatDescriptionStatusFacetteNumber_QNAME = new QName("", "FacetteNumber");
    private static final QName _FormatDescriptionStatusAnalogOutput_QNAME = new QName("", "AnalogOutput");
    private static final QName _FormatDescriptionStatusErrorsInScan_QNAME = new QName("", "ErrorsInScan");
    private static final QName _FormatDescriptionStatusSyscountScan_QNAME = new QName("", "SyscountScan");
    /**
     * The Event names (Angle, EventType, EncoderPos, SystemCount) are scoped to
     * FormatDescription.Event. Their value types mix DateTypeAngle, DataType and DataTypeWithUnit.
     */
    private static final QName _FormatDescriptionEventAngle_QNAME = new QName("", "Angle");
    private static final QName _FormatDescriptionEventEventType_QNAME = new QName("", "EventType");
    private static final QName _FormatDescriptionEventEncoderPos_QNAME = new QName("", "EncoderPos");
    private static final QName _FormatDescriptionEventSystemCount_QNAME = new QName("", "SystemCount");
    /**
     * The seven Position names are scoped to FormatDescription.Position. The Rotation names carry
     * DateTypeAngle, the Position names carry DataTypeWithUnit, and RotationMode carries DataType.
     */
    private static final QName _FormatDescriptionPositionRotationY_QNAME = new QName("", "RotationY");
    private static final QName _FormatDescriptionPositionRotationX_QNAME = new QName("", "RotationX");
    private static final QName _FormatDescriptionPositionPositionY_QNAME = new QName("", "PositionY");
    private static final QName _FormatDescriptionPositionPositionZ_QNAME = new QName("", "PositionZ");
    private static final QName _FormatDescriptionPositionRotationZ_QNAME = new QName("", "RotationZ");
    private static final QName _FormatDescriptionPositionRotationMode_QNAME = new QName("", "RotationMode");
    private static final QName _FormatDescriptionPositionPositionX_QNAME = new QName("", "PositionX");
    /**
     * The SectorInfoStream names are scoped to FormatDescriptionCartesian.SectorInfoStream.
     * StartTimeUTC is the one name here whose value is a nested complex class, and that class in
     * turn scopes the Month through Microsecond names declared above.
     */
    private static final QName _FormatDescriptionCartesianSectorInfoStreamTimestampStop_QNAME = new QName("", "TimestampStop");
    private static final QName _FormatDescriptionCartesianSectorInfoStreamStopAngle_QNAME = new QName("", "StopAngle");
    private static final QName _FormatDescriptionCartesianSectorInfoStreamStartTimeUTC_QNAME = new QName("", "StartTimeUTC");
    private static final QName _FormatDescriptionCartesianSectorInfoStreamStartAngle_QNAME = new QName("", "StartAngle");
    private static final QName _FormatDescriptionCartesianSectorInfoStreamBeamCount_QNAME = new QName("", "BeamCount");
    private static final QName _FormatDescriptionCartesianSectorInfoStreamTimestampStart_QNAME = new QName("", "TimestampStart");
    /**
     * The two MeasSetup names, ScanFrequency and MeasFrequency, both carry DataTypeWithUnit under
     * scope FormatDescription.MeasSetup.
     */
    private static final QName _FormatDescriptionMeasSetupScanFrequency_QNAME = new QName("", "ScanFrequency");
    private static final QName _FormatDescriptionMeasSetupMeasFrequency_QNAME = new QName("", "MeasFrequency");
    /**
     * The names from here through DeviceRefID are scoped to FormatDescriptionCartesian.DataStream.
     * Six carry plain DataType. Intensity, X, Y, Z and Scatter carry nested DataStream classes
     * with the same simple names.
     */
    private static final QName _FormatDescriptionCartesianDataStreamIntensityType_QNAME = new QName("", "IntensityType");
    private static final QName _FormatDescriptionCartesianDataStreamSourceIndex_QNAME = new QName("", "SourceIndex");
    private static final QName _FormatDescriptionCartesianDataStreamPulseNumber_QNAME = new QName("", "PulseNumber");
    private static final QName _FormatDescriptionCartesianDataStreamIntensity_QNAME = new QName("", "Intensity");
    private static final QName _FormatDescriptionCartesianDataStreamX_QNAME = new QName("", "X");
    private static final QName _FormatDescriptionCartesianDataStreamY_QNAME = new QName("", "Y");
    private static final QName _FormatDescriptionCartesianDataStreamZ_QNAME = new QName("", "Z");
    private static final QName _FormatDescriptionCartesianDataStreamFlags_QNAME = new QName("", "Flags");
    private static final QName _FormatDescriptionCartesianDataStreamRGB_QNAME = new QName("", "RGB");
    private static final QName _FormatDescriptionCartesianDataStreamScatter_QNAME = new QName("", "Scatter");
    /**
     * DeviceRefID closes the Cartesian DataStream group. Like IntensityType, SourceIndex,
     * PulseNumber, Flags and RGB, it is declared with DataType as its value type.
     */
    private static final QName _FormatDescriptionCartesianDataStreamDeviceRefID_QNAME = new QName("", "DeviceRefID");

    /**
     * The empty public constructor sets nothing up, because the class keeps only static final
     * QNames. JAXB or any caller can create as many factories as it likes, and they behave the
     * same.
     */
    public ObjectFactory() {
    }

    /**
     * Each no-argument create method below returns a new object from that class's own no-arg
     * constructor. Nothing is cached or pooled, so two calls never hand back the same instance.
     */
    public FormatDescriptionCartesian createFormatDescriptionCartesian() {
        return new FormatDescriptionCartesian();
    }

    public FormatDescriptionDepthMap createFormatDescriptionDepthMap() {
        return new FormatDescriptionDepthMap();
    }

    /**
     * DataSetPolar2D is built empty here. Its nested DeviceSetup and the classes under DeviceSetup
     * each have their own factory further down.
     */
    public DataSetPolar2D createDataSetPolar2D() {
        return new DataSetPolar2D();
    }

    public FormatDescription createFormatDescription() {
        return new FormatDescription();
    }

    public RecordDescription createRecordDescription() {
        return new RecordDescription();
    }

    /**
     * SickRecord is returned as its constructor leaves it. The nested DataSets container comes
     * from createSickRecordDataSets.
     */
    public SickRecord createSickRecord() {
        return new SickRecord();
    }

    /**
     * The form new RecordDescription.Images() compiles only because Images is a static nested
     * class. The returned object therefore holds no reference to any enclosing RecordDescription
     * instance.
     */
    public RecordDescription.Images createRecordDescriptionImages() {
        return new RecordDescription.Images();
    }

    /**
     * The no-arg Status factory builds the container object. The fifteen Status-scoped element
     * factories further down wrap the values that go inside it.
     */
    public FormatDescription.Status createFormatDescriptionStatus() {
        return new FormatDescription.Status();
    }

    public FormatDescription.Encoder createFormatDescriptionEncoder() {
        return new FormatDescription.Encoder();
    }

    /**
     * DeviceSetup is static nested in DataSetPolar2D. Its own nested classes (ActivatedFilter,
     * MountPosition, Encoder, Measurement, MeasurementArea) are built by separate factories.
     */
    public DataSetPolar2D.DeviceSetup createDataSetPolar2DDeviceSetup() {
        return new DataSetPolar2D.DeviceSetup();
    }

    /**
     * ActivatedFilter sits two levels deep. Its own nested Filter class is built by
     * createDataSetPolar2DDeviceSetupActivatedFilterFilter.
     */
    public DataSetPolar2D.DeviceSetup.ActivatedFilter createDataSetPolar2DDeviceSetupActivatedFilter() {
        return new DataSetPolar2D.DeviceSetup.ActivatedFilter();
    }

    /**
     * DataStream exists as a nested class under FormatDescriptionDepthMap,
     * FormatDescriptionCartesian and FormatDescription. Each factory name spells out the full
     * outer path so that the three do not clash in this one class.
     */
    public FormatDescriptionDepthMap.DataStream createFormatDescriptionDepthMapDataStream() {
        return new FormatDescriptionDepthMap.DataStream();
    }

    /**
     * The SectorInfoStream container built here is the scope class for TimestampStart,
     * TimestampStop, StartAngle, StopAngle, BeamCount and StartTimeUTC in the element factories
     * below.
     */
    public FormatDescriptionCartesian.SectorInfoStream createFormatDescriptionCartesianSectorInfoStream() {
        return new FormatDescriptionCartesian.SectorInfoStream();
    }

    public FormatDescriptionCartesian.DeviceInfoStream createFormatDescriptionCartesianDeviceInfoStream() {
        return new FormatDescriptionCartesian.DeviceInfoStream();
    }

    /**
     * FormatDescriptionCartesian.Encoder is a separate class from FormatDescription.Encoder and
     * from DataSetPolar2D.DeviceSetup.Encoder. Each has its own factory and its own nested
     * Position, Speed or SpeedInc classes where defined.
     */
    public FormatDescriptionCartesian.Encoder createFormatDescriptionCartesianEncoder() {
        return new FormatDescriptionCartesian.Encoder();
    }

    public FormatDescriptionCartesian.Status createFormatDescriptionCartesianStatus() {
        return new FormatDescriptionCartesian.Status();
    }

    /**
     * The Cartesian DataStream instance built here is the scope class for eleven element factories
     * further down, from IntensityType through DeviceRefID.
     */
    public FormatDescriptionCartesian.DataStream createFormatDescriptionCartesianDataStream() {
        return new FormatDescriptionCartesian.DataStream();
    }

    public DeviceDescription createDeviceDescription() {
        return new DeviceDescription();
    }

    /**
     * TriangulationStream is the scope class for the Id1, Id2 and Id3 element factories below.
     */
    public FormatDescriptionCartesian.TriangulationStream createFormatDescriptionCartesianTriangulationStream() {
        return new FormatDescriptionCartesian.TriangulationStream();
    }

    public FormatDescriptionDepthMap.DeviceInfo createFormatDescriptionDepthMapDeviceInfo() {
        return new FormatDescriptionDepthMap.DeviceInfo();
    }

    public DataSetDepthMap createDataSetDepthMap() {
        return new DataSetDepthMap();
    }

    /**
     * DataLink and OverlayLink are top-level classes in this package, so these factories need no
     * outer class in the constructor call.
     */
    public DataLink createDataLink() {
        return new DataLink();
    }

    public OverlayLink createOverlayLink() {
        return new OverlayLink();
    }

    public DataSetCartesian createDataSetCartesian() {
        return new DataSetCartesian();
    }

    /**
     * FormatDescription.DataStream has no element factories declared in this class. Only its
     * instances are created here.
     */
    public FormatDescription.DataStream createFormatDescriptionDataStream() {
        return new FormatDescription.DataStream();
    }

    /**
     * The MeasSetup built here is the scope class for ScanFrequency and MeasFrequency.
     */
    public FormatDescription.MeasSetup createFormatDescriptionMeasSetup() {
        return new FormatDescription.MeasSetup();
    }

    /**
     * The DeviceInfo built here is the scope class for Comment, SerialNumber, DeviceId and
     * DeviceName.
     */
    public FormatDescription.DeviceInfo createFormatDescriptionDeviceInfo() {
        return new FormatDescription.DeviceInfo();
    }

    public FormatDescription.Position createFormatDescriptionPosition() {
        return new FormatDescription.Position();
    }

    /**
     * FormatDescription.DateTime is the scope class for the eight date-part element factories that
     * reuse the StartTimeUTC QName constants.
     */
    public FormatDescription.DateTime createFormatDescriptionDateTime() {
        return new FormatDescription.DateTime();
    }

    /**
     * The Event built here is the scope class for Angle, EventType, EncoderPos and SystemCount.
     */
    public FormatDescription.Event createFormatDescriptionEvent() {
        return new FormatDescription.Event();
    }

    public SickRecord.DataSets createSickRecordDataSets() {
        return new SickRecord.DataSets();
    }

    public NumberAngle createNumberAngle() {
        return new NumberAngle();
    }

    /**
     * NumberAngle and NumberWithUnit are top-level value classes, and their factories only
     * construct them. Element factories in this class do not use either of them as a declared
     * type.
     */
    public NumberWithUnit createNumberWithUnit() {
        return new NumberWithUnit();
    }

    /**
     * DataTypeWithUnit is the declared value type of many element factories below, in the Status,
     * Event, Position, SectorInfoStream and MeasSetup scopes.
     */
    public DataTypeWithUnit createDataTypeWithUnit() {
        return new DataTypeWithUnit();
    }

    /**
     * DateTypeAngle is the declared value type of the Angle, Rotation and Start/Stop angle
     * elements further down. The name is used exactly as declared.
     */
    public DateTypeAngle createDateTypeAngle() {
        return new DateTypeAngle();
    }

    public RecordDescription.Images.Image createRecordDescriptionImagesImage() {
        return new RecordDescription.Images.Image();
    }

    /**
     * This zero-argument method has the same name as the one-argument element factory further
     * down. Java picks between them by arity. This one builds the bare DigitalInputs value, and
     * the overload wraps such a value in a Status-scoped JAXBElement.
     */
    public FormatDescription.Status.DigitalInputs createFormatDescriptionStatusDigitalInputs() {
        return new FormatDescription.Status.DigitalInputs();
    }

    /**
     * Overloaded the same way as DigitalInputs. The no-arg form builds the value, and the one-arg
     * form further down wraps it as element DigitalOutputs.
     */
    public FormatDescription.Status.DigitalOutputs createFormatDescriptionStatusDigitalOutputs() {
        return new FormatDescription.Status.DigitalOutputs();
    }

    /**
     * Overloaded with the AnalogOutput element factory below, which takes this object as its value
     * and scopes it to FormatDescription.Status.
     */
    public FormatDescription.Status.AnalogOutput createFormatDescriptionStatusAnalogOutput() {
        return new FormatDescription.Status.AnalogOutput();
    }

    /**
     * FormatDescription.Encoder.Position is distinct from FormatDescription.Position and from
     * FormatDescriptionCartesian.Encoder.Position, even though all three have the simple name
     * Position.
     */
    public FormatDescription.Encoder.Position createFormatDescriptionEncoderPosition() {
        return new FormatDescription.Encoder.Position();
    }

    public FormatDescription.Encoder.Speed createFormatDescriptionEncoderSpeed() {
        return new FormatDescription.Encoder.Speed();
    }

    public FormatDescription.Encoder.SpeedInc createFormatDescriptionEncoderSpeedInc() {
        return new FormatDescription.Encoder.SpeedInc();
    }

    /**
     * The four DeviceSetup children built from here on are plain nested classes. No element
     * factories in this class refer to them.
     */
    public DataSetPolar2D.DeviceSetup.MountPosition createDataSetPolar2DDeviceSetupMountPosition() {
        return new DataSetPolar2D.DeviceSetup.MountPosition();
    }

    public DataSetPolar2D.DeviceSetup.Encoder createDataSetPolar2DDeviceSetupEncoder() {
        return new DataSetPolar2D.DeviceSetup.Encoder();
    }

    public DataSetPolar2D.DeviceSetup.Measurement createDataSetPolar2DDeviceSetupMeasurement() {
        return new DataSetPolar2D.DeviceSetup.Measurement();
    }

    public DataSetPolar2D.DeviceSetup.MeasurementArea createDataSetPolar2DDeviceSetupMeasurementArea() {
        return new DataSetPolar2D.DeviceSetup.MeasurementArea();
    }

    public DataSetPolar2D.DeviceSetup.ActivatedFilter.Filter createDataSetPolar2DDeviceSetupActivatedFilterFilter() {
        return new DataSetPolar2D.DeviceSetup.ActivatedFilter.Filter();
    }

    /**
     * Each DepthMap DataStream child (CameraToWorldTransform, CameraMatrix,
     * CameraDistortionParams, Z, Distance, Intensity, Confidence) is only constructed here. None
     * of them has an element factory.
     */
    public FormatDescriptionDepthMap.DataStream.CameraToWorldTransform createFormatDescriptionDepthMapDataStreamCameraToWorldTransform() {
        return new FormatDescriptionDepthMap.DataStream.CameraToWorldTransform();
    }

    public FormatDescriptionDepthMap.DataStream.CameraMatrix createFormatDescriptionDepthMapDataStreamCameraMatrix() {
        return new FormatDescriptionDepthMap.DataStream.CameraMatrix();
    }

    public FormatDescriptionDepthMap.DataStream.CameraDistortionParams createFormatDescriptionDepthMapDataStreamCameraDistortionParams() {
        return new FormatDescriptionDepthMap.DataStream.CameraDistortionParams();
    }

    /**
     * FormatDescriptionDepthMap.DataStream.Z is a different class from
     * FormatDescriptionCartesian.DataStream.Z. Only the Cartesian one is wrapped by an element
     * factory below.
     */
    public FormatDescriptionDepthMap.DataStream.Z createFormatDescriptionDepthMapDataStreamZ() {
        return new FormatDescriptionDepthMap.DataStream.Z();
    }

    public FormatDescriptionDepthMap.DataStream.Distance createFormatDescriptionDepthMapDataStreamDistance() {
        return new FormatDescriptionDepthMap.DataStream.Distance();
    }

    public FormatDescriptionDepthMap.DataStream.Intensity createFormatDescriptionDepthMapDataStreamIntensity() {
        return new FormatDescriptionDepthMap.DataStream.Intensity();
    }

    public FormatDescriptionDepthMap.DataStream.Confidence createFormatDescriptionDepthMapDataStreamConfidence() {
        return new FormatDescriptionDepthMap.DataStream.Confidence();
    }

    /**
     * The no-arg StartTimeUTC factory builds the container for the date parts. The one-argument
     * overload further down wraps it as element StartTimeUTC scoped to SectorInfoStream.
     */
    public FormatDescriptionCartesian.SectorInfoStream.StartTimeUTC createFormatDescriptionCartesianSectorInfoStreamStartTimeUTC() {
        return new FormatDescriptionCartesian.SectorInfoStream.StartTimeUTC();
    }

    /**
     * DeviceInfoStream.Position has no element factory of its own. It is only instantiated here.
     */
    public FormatDescriptionCartesian.DeviceInfoStream.Position createFormatDescriptionCartesianDeviceInfoStreamPosition() {
        return new FormatDescriptionCartesian.DeviceInfoStream.Position();
    }

    public FormatDescriptionCartesian.Encoder.Position createFormatDescriptionCartesianEncoderPosition() {
        return new FormatDescriptionCartesian.Encoder.Position();
    }

    public FormatDescriptionCartesian.Encoder.Speed createFormatDescriptionCartesianEncoderSpeed() {
        return new FormatDescriptionCartesian.Encoder.Speed();
    }

    public FormatDescriptionCartesian.Encoder.SpeedInc createFormatDescriptionCartesianEncoderSpeedInc() {
        return new FormatDescriptionCartesian.Encoder.SpeedInc();
    }

    /**
     * ScanFlags lives under FormatDescriptionCartesian.Status, not under FormatDescription.Status.
     * The Status-scoped element factories below all use FormatDescription.Status as their scope.
     */
    public FormatDescriptionCartesian.Status.ScanFlags createFormatDescriptionCartesianStatusScanFlags() {
        return new FormatDescriptionCartesian.Status.ScanFlags();
    }

    /**
     * The X, Y, Z, Intensity and Scatter factories that follow are each overloaded by a
     * one-argument method that wraps the built object as a Cartesian DataStream element.
     */
    public FormatDescriptionCartesian.DataStream.X createFormatDescriptionCartesianDataStreamX() {
        return new FormatDescriptionCartesian.DataStream.X();
    }

    public FormatDescriptionCartesian.DataStream.Y createFormatDescriptionCartesianDataStreamY() {
        return new FormatDescriptionCartesian.DataStream.Y();
    }

    public FormatDescriptionCartesian.DataStream.Z createFormatDescriptionCartesianDataStreamZ() {
        return new FormatDescriptionCartesian.DataStream.Z();
    }

    public FormatDescriptionCartesian.DataStream.Intensity createFormatDescriptionCartesianDataStreamIntensity() {
        return new FormatDescriptionCartesian.DataStream.Intensity();
    }

    public FormatDescriptionCartesian.DataStream.Scatter createFormatDescriptionCartesianDataStreamScatter() {
        return new FormatDescriptionCartesian.DataStream.Scatter();
    }

    @XmlElementDecl(
            namespace = "",
            name = "Status"
    )
    public JAXBElement<String> createStatus(String value) {
        // Passing null as the scope makes JAXBElement record the global scope, so Status is
        // matched wherever a global Status element appears. The String value is stored as given,
        // and nothing here checks it.
        return new JAXBElement<>(_Status_QNAME, String.class, null, value);
    }

    @XmlElementDecl(
            namespace = "",
            name = "Family"
    )
    public JAXBElement<String> createFamily(String value) {
        // Family is declared the same way as Status: a global, unqualified element whose value is
        // a String. For example, createFamily("A") gives an element named Family with declared
        // type String.
        return new JAXBElement<>(_Family_QNAME, String.class, null, value);
    }

    @XmlElementDecl(
            namespace = "",
            name = "Month",
            scope = FormatDescriptionCartesian.SectorInfoStream.StartTimeUTC.class
    )
    public JAXBElement<DataType> createFormatDescriptionCartesianSectorInfoStreamStartTimeUTCMonth(DataType value) {
        // The scope argument ties this Month to the StartTimeUTC class, so JAXB uses this factory
        // only for a Month element inside StartTimeUTC. The DateTime Month factory shares the same
        // QName but has a different scope.
        return new JAXBElement<>(_FormatDescriptionCartesianSectorInfoStreamStartTimeUTCMonth_QNAME, DataType.class, FormatDescriptionCartesian.SectorInfoStream.StartTimeUTC.class, value);
    }

    @XmlElementDecl(
            namespace = "",
            name = "Millisecond",
            scope = FormatDescriptionCartesian.SectorInfoStream.StartTimeUTC.class
    )
    public JAXBElement<DataType> createFormatDescriptionCartesianSectorInfoStreamStartTimeUTCMillisecond(DataType value) {
        // The four arguments are the element name, the declared type DataType, the enclosing scope
        // class and the caller's value. The value is passed straight through to the JAXBElement.
        return new JAXBElement<>(_FormatDescriptionCartesianSectorInfoStreamStartTimeUTCMillisecond_QNAME, DataType.class, FormatDescriptionCartesian.SectorInfoStream.StartTimeUTC.class, value);
    }

    @XmlElementDecl(
            namespace = "",
            name = "Year",
            scope = FormatDescriptionCartesian.SectorInfoStream.StartTimeUTC.class
    )
    public JAXBElement<DataType> createFormatDescriptionCartesianSectorInfoStreamStartTimeUTCYear(DataType value) {
        // Example: createFormatDescriptionCartesianSectorInfoStreamStartTimeUTCYear(v) returns an
        // element with local name Year, an empty namespace, declared type DataType and scope
        // StartTimeUTC.class.
        return new JAXBElement<>(_FormatDescriptionCartesianSectorInfoStreamStartTimeUTCYear_QNAME, DataType.class, FormatDescriptionCartesian.SectorInfoStream.StartTimeUTC.class, value);
    }

    @XmlElementDecl(
            namespace = "",
            name = "Minute",
            scope = FormatDescriptionCartesian.SectorInfoStream.StartTimeUTC.class
    )
    public JAXBElement<DataType> createFormatDescriptionCartesianSectorInfoStreamStartTimeUTCMinute(DataType value) {
        // Minute follows the same pattern, and the other StartTimeUTC date-part factories differ
        // only in which shared QName constant they pass.
        return new JAXBElement<>(_FormatDescriptionCartesianSectorInfoStreamStartTimeUTCMinute_QNAME, DataType.class, FormatDescriptionCartesian.SectorInfoStream.StartTimeUTC.class, value);
    }

    @XmlElementDecl(
            namespace = "",
            name = "Second",
            scope = FormatDescriptionCartesian.SectorInfoStream.StartTimeUTC.class
    )
    public JAXBElement<DataType> createFormatDescriptionCartesianSectorInfoStreamStartTimeUTCSecond(DataType value) {
        return new JAXBElement<>(_FormatDescriptionCartesianSectorInfoStreamStartTimeUTCSecond_QNAME, DataType.class, FormatDescriptionCartesian.SectorInfoStream.StartTimeUTC.class, value);
    }

    @XmlElementDecl(
            namespace = "",
            name = "Hour",
            scope = FormatDescriptionCartesian.SectorInfoStream.StartTimeUTC.class
    )
    public JAXBElement<DataType> createFormatDescriptionCartesianSectorInfoStreamStartTimeUTCHour(DataType value) {
        // Hour and Day below use the same scope and type as the other date parts. A new date part
        // would need its own QName, annotation and factory in the same form.
        return new JAXBElement<>(_FormatDescriptionCartesianSectorInfoStreamStartTimeUTCHour_QNAME, DataType.class, FormatDescriptionCartesian.SectorInfoStream.StartTimeUTC.class, value);
    }

    @XmlElementDecl(
            namespace = "",
            name = "Day",
            scope = FormatDescriptionCartesian.SectorInfoStream.StartTimeUTC.class
    )
    public JAXBElement<DataType> createFormatDescriptionCartesianSectorInfoStreamStartTimeUTCDay(DataType value) {
        return new JAXBElement<>(_FormatDescriptionCartesianSectorInfoStreamStartTimeUTCDay_QNAME, DataType.class, FormatDescriptionCartesian.SectorInfoStream.StartTimeUTC.class, value);
    }

    @XmlElementDecl(
            namespace = "",
            name = "Microsecond",
            scope = FormatDescriptionCartesian.SectorInfoStream.StartTimeUTC.class
    )
    public JAXBElement<DataType> createFormatDescriptionCartesianSectorInfoStreamStartTimeUTCMicrosecond(DataType value) {
        // Microsecond is the last StartTimeUTC-scoped date part. The matching DateTime factory
        // reuses this QName constant.
        return new JAXBElement<>(_FormatDescriptionCartesianSectorInfoStreamStartTimeUTCMicrosecond_QNAME, DataType.class, FormatDescriptionCartesian.SectorInfoStream.StartTimeUTC.class, value);
    }

    @XmlElementDecl(
            namespace = "",
            name = "Comment",
            scope = FormatDescription.DeviceInfo.class
    )
    public JAXBElement<DataType> createFormatDescriptionDeviceInfoComment(DataType value) {
        // Comment, SerialNumber, DeviceId and DeviceName are scoped to
        // FormatDescription.DeviceInfo, and each wraps a DataType value.
        return new JAXBElement<>(_FormatDescriptionDeviceInfoComment_QNAME, DataType.class, FormatDescription.DeviceInfo.class, value);
    }

    @XmlElementDecl(
            namespace = "",
            name = "SerialNumber",
            scope = FormatDescription.DeviceInfo.class
    )
    public JAXBElement<DataType> createFormatDescriptionDeviceInfoSerialNumber(DataType value) {
        return new JAXBElement<>(_FormatDescriptionDeviceInfoSerialNumber_QNAME, DataType.class, FormatDescription.DeviceInfo.class, value);
    }

    @XmlElementDecl(
            namespace = "",
            name = "DeviceId",
            scope = FormatDescription.DeviceInfo.class
    )
    public JAXBElement<DataType> createFormatDescriptionDeviceInfoDeviceId(DataType value) {
        // DeviceId uses its own QName constant. No other scope in this class shares that name.
        return new JAXBElement<>(_FormatDescriptionDeviceInfoDeviceId_QNAME, DataType.class, FormatDescription.DeviceInfo.class, value);
    }

    @XmlElementDecl(
            namespace = "",
            name = "DeviceName",
            scope = FormatDescription.DeviceInfo.class
    )
    public JAXBElement<DataType> createFormatDescriptionDeviceInfoDeviceName(DataType value) {
        return new JAXBElement<>(_FormatDescriptionDeviceInfoDeviceName_QNAME, DataType.class, FormatDescription.DeviceInfo.class, value);
    }

    @XmlElementDecl(
            namespace = "",
            name = "Month",
            scope = FormatDescription.DateTime.class
    )
    public JAXBElement<DataType> createFormatDescriptionDateTimeMonth(DataType value) {
        // This factory reuses the StartTimeUTC Month constant but passes
        // FormatDescription.DateTime.class as the scope. Both factories therefore produce an
        // element named Month, and JAXB tells them apart by enclosing class: Month under DateTime
        // comes here, Month under StartTimeUTC goes to the earlier factory.
        return new JAXBElement<>(_FormatDescriptionCartesianSectorInfoStreamStartTimeUTCMonth_QNAME, DataType.class, FormatDescription.DateTime.class, value);
    }

    @XmlElementDecl(
            namespace = "",
            name = "Millisecond",
            scope = FormatDescription.DateTime.class
    )
    public JAXBElement<DataType> createFormatDescriptionDateTimeMillisecond(DataType value) {
        return new JAXBElement<>(_FormatDescriptionCartesianSectorInfoStreamStartTimeUTCMillisecond_QNAME, DataType.class, FormatDescription.DateTime.class, value);
    }

    @XmlElementDecl(
            namespace = "",
            name = "Year",
            scope = FormatDescription.DateTime.class
    )
    public JAXBElement<DataType> createFormatDescriptionDateTimeYear(DataType value) {
        // Example: createFormatDescriptionDateTimeYear(v) and the StartTimeUTC Year factory return
        // elements whose QNames are equal. Their getScope() results differ, DateTime.class here
        // and StartTimeUTC.class there.
        return new JAXBElement<>(_FormatDescriptionCartesianSectorInfoStreamStartTimeUTCYear_QNAME, DataType.class, FormatDescription.DateTime.class, value);
    }

    @XmlElementDecl(
            namespace = "",
            name = "Minute",
            scope = FormatDescription.DateTime.class
    )
    public JAXBElement<DataType> createFormatDescriptionDateTimeMinute(DataType value) {
        return new JAXBElement<>(_FormatDescriptionCartesianSectorInfoStreamStartTimeUTCMinute_QNAME, DataType.class, FormatDescription.DateTime.class, value);
    }

    @XmlElementDecl(
            namespace = "",
            name = "Second",
            scope = FormatDescription.DateTime.class
    )
    public JAXBElement<DataType> createFormatDescriptionDateTimeSecond(DataType value) {
        // Second, like every DateTime part here, pairs a borrowed StartTimeUTC QName with the
        // DateTime scope and the DataType value class.
        return new JAXBElement<>(_FormatDescriptionCartesianSectorInfoStreamStartTimeUTCSecond_QNAME, DataType.class, FormatDescription.DateTime.class, value);
    }

    @XmlElementDecl(
            namespace = "",
            name = "Hour",
            scope = FormatDescription.DateTime.class
    )
    public JAXBElement<DataType> createFormatDescriptionDateTimeHour(DataType value) {
        return new JAXBElement<>(_FormatDescriptionCartesianSectorInfoStreamStartTimeUTCHour_QNAME, DataType.class, FormatDescription.DateTime.class, value);
    }

    @XmlElementDecl(
            namespace = "",
            name = "Day",
            scope = FormatDescription.DateTime.class
    )
    public JAXBElement<DataType> createFormatDescriptionDateTimeDay(DataType value) {
        return new JAXBElement<>(_FormatDescriptionCartesianSectorInfoStreamStartTimeUTCDay_QNAME, DataType.class, FormatDescription.DateTime.class, value);
    }

    @XmlElementDecl(
            namespace = "",
            name = "Microsecond",
            scope = FormatDescription.DateTime.class
    )
    public JAXBElement<DataType> createFormatDescriptionDateTimeMicrosecond(DataType value) {
        // Microsecond completes the eight DateTime parts. The annotation's name attribute must
        // keep matching the local part of the reused constant.
        return new JAXBElement<>(_FormatDescriptionCartesianSectorInfoStreamStartTimeUTCMicrosecond_QNAME, DataType.class, FormatDescription.DateTime.class, value);
    }

    @XmlElementDecl(
            namespace = "",
            name = "Id2",
            scope = FormatDescriptionCartesian.TriangulationStream.class
    )
    public JAXBElement<DataType> createFormatDescriptionCartesianTriangulationStreamId2(DataType value) {
        // The triangulation IDs are scoped to FormatDescriptionCartesian.TriangulationStream and
        // carry DataType. Id2 appears first here, but factory order does not affect lookup.
        return new JAXBElement<>(_FormatDescriptionCartesianTriangulationStreamId2_QNAME, DataType.class, FormatDescriptionCartesian.TriangulationStream.class, value);
    }

    @XmlElementDecl(
            namespace = "",
            name = "Id1",
            scope = FormatDescriptionCartesian.TriangulationStream.class
    )
    public JAXBElement<DataType> createFormatDescriptionCartesianTriangulationStreamId1(DataType value) {
        return new JAXBElement<>(_FormatDescriptionCartesianTriangulationStreamId1_QNAME, DataType.class, FormatDescriptionCartesian.TriangulationStream.class, value);
    }

    @XmlElementDecl(
            namespace = "",
            name = "Id3",
            scope = FormatDescriptionCartesian.TriangulationStream.class
    )
    public JAXBElement<DataType> createFormatDescriptionCartesianTriangulationStreamId3(DataType value) {
        // Id3 is the last TriangulationStream element. Each ID uses its own QName, so Id1, Id2 and
        // Id3 stay distinct elements.
        return new JAXBElement<>(_FormatDescriptionCartesianTriangulationStreamId3_QNAME, DataType.class, FormatDescriptionCartesian.TriangulationStream.class, value);
    }

    @XmlElementDecl(
            namespace = "",
            name = "CanTime",
            scope = FormatDescription.Status.class
    )
    public JAXBElement<DataTypeWithUnit> createFormatDescriptionStatusCanTime(DataTypeWithUnit value) {
        // CanTime is declared with DataTypeWithUnit, so a value of plain DataType does not fit
        // this factory's parameter unless DataTypeWithUnit extends DataType.
        return new JAXBElement<>(_FormatDescriptionStatusCanTime_QNAME, DataTypeWithUnit.class, FormatDescription.Status.class, value);
    }

    @XmlElementDecl(
            namespace = "",
            name = "CanUpdateCount",
            scope = FormatDescription.Status.class
    )
    public JAXBElement<DataType> createFormatDescriptionStatusCanUpdateCount(DataType value) {
        // CanUpdateCount carries a plain DataType. The factory's generic type and the declared
        // class argument must stay the same, or JAXB would record a type that disagrees with the
        // value.
        return new JAXBElement<>(_FormatDescriptionStatusCanUpdateCount_QNAME, DataType.class, FormatDescription.Status.class, value);
    }

    @XmlElementDecl(
            namespace = "",
            name = "SyscountTransmission",
            scope = FormatDescription.Status.class
    )
    public JAXBElement<DataTypeWithUnit> createFormatDescriptionStatusSyscountTransmission(DataTypeWithUnit value) {
        // SyscountTransmission uses DataTypeWithUnit, as do SyscountReceive, ExternalSyscount and
        // SyscountScan below.
        return new JAXBElement<>(_FormatDescriptionStatusSyscountTransmission_QNAME, DataTypeWithUnit.class, FormatDescription.Status.class, value);
    }

    @XmlElementDecl(
            namespace = "",
            name = "TelegramCounter",
            scope = FormatDescription.Status.class
    )
    public JAXBElement<DataType> createFormatDescriptionStatusTelegramCounter(DataType value) {
        return new JAXBElement<>(_FormatDescriptionStatusTelegramCounter_QNAME, DataType.class, FormatDescription.Status.class, value);
    }

    @XmlElementDecl(
            namespace = "",
            name = "SyscountReceive",
            scope = FormatDescription.Status.class
    )
    public JAXBElement<DataTypeWithUnit> createFormatDescriptionStatusSyscountReceive(DataTypeWithUnit value) {
        return new JAXBElement<>(_FormatDescriptionStatusSyscountReceive_QNAME, DataTypeWithUnit.class, FormatDescription.Status.class, value);
    }

    @XmlElementDecl(
            namespace = "",
            name = "ExternalSyscount",
            scope = FormatDescription.Status.class
    )
    public JAXBElement<DataTypeWithUnit> createFormatDescriptionStatusExternalSyscount(DataTypeWithUnit value) {
        return new JAXBElement<>(_FormatDescriptionStatusExternalSyscount_QNAME, DataTypeWithUnit.class, FormatDescription.Status.class, value);
    }

    @XmlElementDecl(
            namespace = "",
            name = "DeviceState",
            scope = FormatDescription.Status.class
    )
    public JAXBElement<DataType> createFormatDescriptionStatusDeviceState(DataType value) {
        // DeviceState, ScanCounter and SyscountProcessed each carry a DataType value under the
        // Status scope.
        return new JAXBElement<>(_FormatDescriptionStatusDeviceState_QNAME, DataType.class, FormatDescription.Status.class, value);
    }

    @XmlElementDecl(
            namespace = "",
            name = "ScanCounter",
            scope = FormatDescription.Status.class
    )
    public JAXBElement<DataType> createFormatDescriptionStatusScanCounter(DataType value) {
        return new JAXBElement<>(_FormatDescriptionStatusScanCounter_QNAME, DataType.class, FormatDescription.Status.class, value);
    }

    @XmlElementDecl(
            namespace = "",
            name = "SyscountProcessed",
            scope = FormatDescription.Status.class
    )
    public JAXBElement<DataType> createFormatDescriptionStatusSyscountProcessed(DataType value) {
        return new JAXBElement<>(_FormatDescriptionStatusSyscountProcessed_QNAME, DataType.class, FormatDescription.Status.class, value);
    }

    @XmlElementDecl(
            namespace = "",
            name = "DigitalInputs",
            scope = FormatDescription.Status.class
    )
    public JAXBElement<FormatDescription.Status.DigitalInputs> createFormatDescriptionStatusDigitalInputs(FormatDescription.Status.DigitalInputs value) {
        // This one-argument overload wraps an existing DigitalInputs object. The bare object comes
        // from the zero-argument method of the same name.
        return new JAXBElement<>(_FormatDescriptionStatusDigitalInputs_QNAME, FormatDescription.Status.DigitalInputs.class, FormatDescription.Status.class, value);
    }

    @XmlElementDecl(
            namespace = "",
            name = "DigitalOutputs",
            scope = FormatDescription.Status.class
    )
    public JAXBElement<FormatDescription.Status.DigitalOutputs> createFormatDescriptionStatusDigitalOutputs(FormatDescription.Status.DigitalOutputs value) {
        // DigitalOutputs is wrapped the same way. The declared type is the nested class itself, so
        // JAXB marshals its members as child content of the element.
        return new JAXBElement<>(_FormatDescriptionStatusDigitalOutputs_QNAME, FormatDescription.Status.DigitalOutputs.class, FormatDescription.Status.class, value);
    }

    @XmlElementDecl(
            namespace = "",
            name = "FacetteNumber",
            scope = FormatDescription.Status.class
    )
    public JAXBElement<DataType> createFormatDescriptionStatusFacetteNumber(DataType value) {
        // FacetteNumber is scoped to Status with a DataType value. The name is used exactly as
        // declared in the QName constant.
        return new JAXBElement<>(_FormatDescriptionStatusFacetteNumber_QNAME, DataType.class, FormatDescription.Status.class, value);
    }

    @XmlElementDecl(
            namespace = "",
            name = "AnalogOutput",
            scope = FormatDescription.Status.class
    )
    public JAXBElement<FormatDescription.Status.AnalogOutput> createFormatDescriptionStatusAnalogOutput(FormatDescription.Status.AnalogOutput value) {
        // AnalogOutput wraps the nested Status.AnalogOutput class rather than a generic data type,
        // mirroring DigitalInputs and DigitalOutputs.
        return new JAXBElement<>(_FormatDescriptionStatusAnalogOutput_QNAME, FormatDescription.Status.AnalogOutput.class, FormatDescription.Status.class, value);
    }

    @XmlElementDecl(
            namespace = "",
            name = "ErrorsInScan",
            scope = FormatDescription.Status.class
    )
    public JAXBElement<DataType> createFormatDescriptionStatusErrorsInScan(DataType value) {
        return new JAXBElement<>(_FormatDescriptionStatusErrorsInScan_QNAME, DataType.class, FormatDescription.Status.class, value);
    }

    @XmlElementDecl(
            namespace = "",
            name = "SyscountScan",
            scope = FormatDescription.Status.class
    )
    public JAXBElement<DataTypeWithUnit> createFormatDescriptionStatusSyscountScan(DataTypeWithUnit value) {
        // SyscountScan is the last Status-scoped factory. All fifteen Status names declared above
        // are used by exactly one factory each.
        return new JAXBElement<>(_FormatDescriptionStatusSyscountScan_QNAME, DataTypeWithUnit.class, FormatDescription.Status.class, value);
    }

    @XmlElementDecl(
            namespace = "",
            name = "Angle",
            scope = FormatDescription.Event.class
    )
    public JAXBElement<DateTypeAngle> createFormatDescriptionEventAngle(DateTypeAngle value) {
        // The Event Angle element carries a DateTypeAngle. No other scope in this class uses the
        // Angle QName.
        return new JAXBElement<>(_FormatDescriptionEventAngle_QNAME, DateTypeAngle.class, FormatDescription.Event.class, value);
    }

    @XmlElementDecl(
            namespace = "",
            name = "EventType",
            scope = FormatDescription.Event.class
    )
    public JAXBElement<DataType> createFormatDescriptionEventEventType(DataType value) {
        return new JAXBElement<>(_FormatDescriptionEventEventType_QNAME, DataType.class, FormatDescription.Event.class, value);
    }

    @XmlElementDecl(
            namespace = "",
            name = "EncoderPos",
            scope = FormatDescription.Event.class
    )
    public JAXBElement<DataTypeWithUnit> createFormatDescriptionEventEncoderPos(DataTypeWithUnit value) {
        // EncoderPos and SystemCount carry DataTypeWithUnit values under the Event scope.
        return new JAXBElement<>(_FormatDescriptionEventEncoderPos_QNAME, DataTypeWithUnit.class, FormatDescription.Event.class, value);
    }

    @XmlElementDecl(
            namespace = "",
            name = "SystemCount",
            scope = FormatDescription.Event.class
    )
    public JAXBElement<DataTypeWithUnit> createFormatDescriptionEventSystemCount(DataTypeWithUnit value) {
        return new JAXBElement<>(_FormatDescriptionEventSystemCount_QNAME, DataTypeWithUnit.class, FormatDescription.Event.class, value);
    }

    @XmlElementDecl(
            namespace = "",
            name = "RotationY",
            scope = FormatDescription.Position.class
    )
    public JAXBElement<DateTypeAngle> createFormatDescriptionPositionRotationY(DateTypeAngle value) {
        // The Position factories come in two value types: the Rotation elements wrap DateTypeAngle
        // and the Position elements wrap DataTypeWithUnit, all scoped to
        // FormatDescription.Position.
        return new JAXBElement<>(_FormatDescriptionPositionRotationY_QNAME, DateTypeAngle.class, FormatDescription.Position.class, value);
    }

    @XmlElementDecl(
            namespace = "",
            name = "RotationX",
            scope = FormatDescription.Position.class
    )
    public JAXBElement<DateTypeAngle> createFormatDescriptionPositionRotationX(DateTypeAngle value) {
        return new JAXBElement<>(_FormatDescriptionPositionRotationX_QNAME, DateTypeAngle.class, FormatDescription.Position.class, value);
    }

    @XmlElementDecl(
            namespace = "",
            name = "PositionY",
            scope = FormatDescription.Position.class
    )
    public JAXBElement<DataTypeWithUnit> createFormatDescriptionPositionPositionY(DataTypeWithUnit value) {
        return new JAXBElement<>(_FormatDescriptionPositionPositionY_QNAME, DataTypeWithUnit.class, FormatDescription.Position.class, value);
    }

    @XmlElementDecl(
            namespace = "",
            name = "PositionZ",
            scope = FormatDescription.Position.class
    )
    public JAXBElement<DataTypeWithUnit> createFormatDescriptionPositionPositionZ(DataTypeWithUnit value) {
        return new JAXBElement<>(_FormatDescriptionPositionPositionZ_QNAME, DataTypeWithUnit.class, FormatDescription.Position.class, value);
    }

    @XmlElementDecl(
            namespace = "",
            name = "RotationZ",
            scope = FormatDescription.Position.class
    )
    public JAXBElement<DateTypeAngle> createFormatDescriptionPositionRotationZ(DateTypeAngle value) {
        return new JAXBElement<>(_FormatDescriptionPositionRotationZ_QNAME, DateTypeAngle.class, FormatDescription.Position.class, value);
    }

    @XmlElementDecl(
            namespace = "",
            name = "RotationMode",
            scope = FormatDescription.Position.class
    )
    public JAXBElement<DataType> createFormatDescriptionPositionRotationMode(DataType value) {
        // RotationMode is the one Position element with a plain DataType value.
        return new JAXBElement<>(_FormatDescriptionPositionRotationMode_QNAME, DataType.class, FormatDescription.Position.class, value);
    }

    @XmlElementDecl(
            namespace = "",
            name = "PositionX",
            scope = FormatDescription.Position.class
    )
    public JAXBElement<DataTypeWithUnit> createFormatDescriptionPositionPositionX(DataTypeWithUnit value) {
        return new JAXBElement<>(_FormatDescriptionPositionPositionX_QNAME, DataTypeWithUnit.class, FormatDescription.Position.class, value);
    }

    @XmlElementDecl(
            namespace = "",
            name = "TimestampStop",
            scope = FormatDescriptionCartesian.SectorInfoStream.class
    )
    public JAXBElement<DataTypeWithUnit> createFormatDescriptionCartesianSectorInfoStreamTimestampStop(DataTypeWithUnit value) {
        // TimestampStop and TimestampStart carry DataTypeWithUnit, and both are scoped to
        // SectorInfoStream.
        return new JAXBElement<>(_FormatDescriptionCartesianSectorInfoStreamTimestampStop_QNAME, DataTypeWithUnit.class, FormatDescriptionCartesian.SectorInfoStream.class, value);
    }

    @XmlElementDecl(
            namespace = "",
            name = "StopAngle",
            scope = FormatDescriptionCartesian.SectorInfoStream.class
    )
    public JAXBElement<DateTypeAngle> createFormatDescriptionCartesianSectorInfoStreamStopAngle(DateTypeAngle value) {
        return new JAXBElement<>(_FormatDescriptionCartesianSectorInfoStreamStopAngle_QNAME, DateTypeAngle.class, FormatDescriptionCartesian.SectorInfoStream.class, value);
    }

    @XmlElementDecl(
            namespace = "",
            name = "StartTimeUTC",
            scope = FormatDescriptionCartesian.SectorInfoStream.class
    )
    public JAXBElement<FormatDescriptionCartesian.SectorInfoStream.StartTimeUTC> createFormatDescriptionCartesianSectorInfoStreamStartTimeUTC(FormatDescriptionCartesian.SectorInfoStream.StartTimeUTC value) {
        // This factory takes a StartTimeUTC object built by the no-arg overload and nests it as
        // element StartTimeUTC inside SectorInfoStream. Its own Month through Microsecond children
        // then use StartTimeUTC as their scope.
        return new JAXBElement<>(_FormatDescriptionCartesianSectorInfoStreamStartTimeUTC_QNAME, FormatDescriptionCartesian.SectorInfoStream.StartTimeUTC.class, FormatDescriptionCartesian.SectorInfoStream.class, value);
    }

    @XmlElementDecl(
            namespace = "",
            name = "StartAngle",
            scope = FormatDescriptionCartesian.SectorInfoStream.class
    )
    public JAXBElement<DateTypeAngle> createFormatDescriptionCartesianSectorInfoStreamStartAngle(DateTypeAngle value) {
        return new JAXBElement<>(_FormatDescriptionCartesianSectorInfoStreamStartAngle_QNAME, DateTypeAngle.class, FormatDescriptionCartesian.SectorInfoStream.class, value);
    }

    @XmlElementDecl(
            namespace = "",
            name = "BeamCount",
            scope = FormatDescriptionCartesian.SectorInfoStream.class
    )
    public JAXBElement<DataType> createFormatDescriptionCartesianSectorInfoStreamBeamCount(DataType value) {
        // BeamCount is the only SectorInfoStream element with a plain DataType value.
        return new JAXBElement<>(_FormatDescriptionCartesianSectorInfoStreamBeamCount_QNAME, DataType.class, FormatDescriptionCartesian.SectorInfoStream.class, value);
    }

    @XmlElementDecl(
            namespace = "",
            name = "TimestampStart",
            scope = FormatDescriptionCartesian.SectorInfoStream.class
    )
    public JAXBElement<DataTypeWithUnit> createFormatDescriptionCartesianSectorInfoStreamTimestampStart(DataTypeWithUnit value) {
        return new JAXBElement<>(_FormatDescriptionCartesianSectorInfoStreamTimestampStart_QNAME, DataTypeWithUnit.class, FormatDescriptionCartesian.SectorInfoStream.class, value);
    }

    @XmlElementDecl(
            namespace = "",
            name = "ScanFrequency",
            scope = FormatDescription.MeasSetup.class
    )
    public JAXBElement<DataTypeWithUnit> createFormatDescriptionMeasSetupScanFrequency(DataTypeWithUnit value) {
        // ScanFrequency and MeasFrequency wrap DataTypeWithUnit under the MeasSetup scope.
        return new JAXBElement<>(_FormatDescriptionMeasSetupScanFrequency_QNAME, DataTypeWithUnit.class, FormatDescription.MeasSetup.class, value);
    }

    @XmlElementDecl(
            namespace = "",
            name = "MeasFrequency",
            scope = FormatDescription.MeasSetup.class
    )
    public JAXBElement<DataTypeWithUnit> createFormatDescriptionMeasSetupMeasFrequency(DataTypeWithUnit value) {
        return new JAXBElement<>(_FormatDescriptionMeasSetupMeasFrequency_QNAME, DataTypeWithUnit.class, FormatDescription.MeasSetup.class, value);
    }

    @XmlElementDecl(
            namespace = "",
            name = "IntensityType",
            scope = FormatDescriptionCartesian.DataStream.class
    )
    public JAXBElement<DataType> createFormatDescriptionCartesianDataStreamIntensityType(DataType value) {
        // IntensityType, SourceIndex and PulseNumber wrap DataType under the Cartesian DataStream
        // scope.
        return new JAXBElement<>(_FormatDescriptionCartesianDataStreamIntensityType_QNAME, DataType.class, FormatDescriptionCartesian.DataStream.class, value);
    }

    @XmlElementDecl(
            namespace = "",
            name = "SourceIndex",
            scope = FormatDescriptionCartesian.DataStream.class
    )
    public JAXBElement<DataType> createFormatDescriptionCartesianDataStreamSourceIndex(DataType value) {
        return new JAXBElement<>(_FormatDescriptionCartesianDataStreamSourceIndex_QNAME, DataType.class, FormatDescriptionCartesian.DataStream.class, value);
    }

    @XmlElementDecl(
            namespace = "",
            name = "PulseNumber",
            scope = FormatDescriptionCartesian.DataStream.class
    )
    public JAXBElement<DataType> createFormatDescriptionCartesianDataStreamPulseNumber(DataType value) {
        return new JAXBElement<>(_FormatDescriptionCartesianDataStreamPulseNumber_QNAME, DataType.class, FormatDescriptionCartesian.DataStream.class, value);
    }

    @XmlElementDecl(
            namespace = "",
            name = "Intensity",
            scope = FormatDescriptionCartesian.DataStream.class
    )
    public JAXBElement<FormatDescriptionCartesian.DataStream.Intensity> createFormatDescriptionCartesianDataStreamIntensity(FormatDescriptionCartesian.DataStream.Intensity value) {
        // Intensity wraps the nested DataStream.Intensity class. Its zero-argument overload
        // earlier in the class builds that value.
        return new JAXBElement<>(_FormatDescriptionCartesianDataStreamIntensity_QNAME, FormatDescriptionCartesian.DataStream.Intensity.class, FormatDescriptionCartesian.DataStream.class, value);
    }

    @XmlElementDecl(
            namespace = "",
            name = "X",
            scope = FormatDescriptionCartesian.DataStream.class
    )
    public JAXBElement<FormatDescriptionCartesian.DataStream.X> createFormatDescriptionCartesianDataStreamX(FormatDescriptionCartesian.DataStream.X value) {
        // X, Y and Z each wrap the matching nested DataStream class, which is distinct from the
        // DepthMap Z class with the same simple name.
        return new JAXBElement<>(_FormatDescriptionCartesianDataStreamX_QNAME, FormatDescriptionCartesian.DataStream.X.class, FormatDescriptionCartesian.DataStream.class, value);
    }

    @XmlElementDecl(
            namespace = "",
            name = "Y",
            scope = FormatDescriptionCartesian.DataStream.class
    )
    public JAXBElement<FormatDescriptionCartesian.DataStream.Y> createFormatDescriptionCartesianDataStreamY(FormatDescriptionCartesian.DataStream.Y value) {
        return new JAXBElement<>(_FormatDescriptionCartesianDataStreamY_QNAME, FormatDescriptionCartesian.DataStream.Y.class, FormatDescriptionCartesian.DataStream.class, value);
    }

    @XmlElementDecl(
            namespace = "",
            name = "Z",
            scope = FormatDescriptionCartesian.DataStream.class
    )
    public JAXBElement<FormatDescriptionCartesian.DataStream.Z> createFormatDescriptionCartesianDataStreamZ(FormatDescriptionCartesian.DataStream.Z value) {
        return new JAXBElement<>(_FormatDescriptionCartesianDataStreamZ_QNAME, FormatDescriptionCartesian.DataStream.Z.class, FormatDescriptionCartesian.DataStream.class, value);
    }

    @XmlElementDecl(
            namespace = "",
            name = "Flags",
            scope = FormatDescriptionCartesian.DataStream.class
    )
    public JAXBElement<DataType> createFormatDescriptionCartesianDataStreamFlags(DataType value) {
        // Flags and RGB both carry plain DataType values in the Cartesian DataStream scope.
        return new JAXBElement<>(_FormatDescriptionCartesianDataStreamFlags_QNAME, DataType.class, FormatDescriptionCartesian.DataStream.class, value);
    }

    @XmlElementDecl(
            namespace = "",
            name = "RGB",
            scope = FormatDescriptionCartesian.DataStream.class
    )
    public JAXBElement<DataType> createFormatDescriptionCartesianDataStreamRGB(DataType value) {
        return new JAXBElement<>(_FormatDescriptionCartesianDataStreamRGB_QNAME, DataType.class, FormatDescriptionCartesian.DataStream.class, value);
    }

    @XmlElementDecl(
            namespace = "",
            name = "Scatter",
            scope = FormatDescriptionCartesian.DataStream.class
    )
    public JAXBElement<FormatDescriptionCartesian.DataStream.Scatter> createFormatDescriptionCartesianDataStreamScatter(FormatDescriptionCartesian.DataStream.Scatter value) {
        // Scatter wraps the nested DataStream.Scatter object built by the zero-argument overload.
        return new JAXBElement<>(_FormatDescriptionCartesianDataStreamScatter_QNAME, FormatDescriptionCartesian.DataStream.Scatter.class, FormatDescriptionCartesian.DataStream.class, value);
    }

    @XmlElementDecl(
            namespace = "",
            name = "DeviceRefID",
            scope = FormatDescriptionCartesian.DataStream.class
    )
    public JAXBElement<DataType> createFormatDescriptionCartesianDataStreamDeviceRefID(DataType value) {
        // DeviceRefID is the last element factory. Like the others, it passes its QName, declared
        // type, scope class and value unchanged into a new JAXBElement.
        return new JAXBElement<>(_FormatDescriptionCartesianDataStreamDeviceRefID_QNAME, DataType.class, FormatDescriptionCartesian.DataStream.class, value);
    }
}
