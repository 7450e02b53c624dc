package de.galrivio.svs.api.internal.sickrecord;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in the de.galrivio.svs.api.internal.sickrecord
 * package.
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the
 * Java representation for XML content. The Java representation of XML content
 * can consist of schema derived interfaces and classes representing the binding
 * of schema type definitions, element declarations and model groups. Factory
 * methods for each of these are provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory
{

	private final static QName _FormatDescriptionCartesianSectorInfoStreamStartTimeUTCMicrosecond_QNAME = new QName( "",
			"Microsecond" );

	private final static QName _FormatDescriptionCartesianSectorInfoStreamStartTimeUTCYear_QNAME = new QName( "",
			"Year" );

	private final static QName _FormatDescriptionCartesianSectorInfoStreamStartTimeUTCHour_QNAME = new QName( "",
			"Hour" );

	private final static QName _FormatDescriptionCartesianSectorInfoStreamStartTimeUTCMillisecond_QNAME = new QName( "",
			"Millisecond" );

	private final static QName _FormatDescriptionCartesianSectorInfoStreamStartTimeUTCSecond_QNAME = new QName( "",
			"Second" );

	private final static QName _FormatDescriptionCartesianSectorInfoStreamStartTimeUTCMinute_QNAME = new QName( "",
			"Minute" );

	/**
	 * The Day constant, like the other StartTimeUTC time-part constants, is also used by the
	 * FormatDescription.DateTime declarations further down despite its name. Renaming or changing
	 * it affects both scopes.
	 */
	private final static QName _FormatDescriptionCartesianSectorInfoStreamStartTimeUTCDay_QNAME = new QName( "", "Day" );

	private final static QName _FormatDescriptionCartesianSectorInfoStreamStartTimeUTCMonth_QNAME = new QName( "",
			"Month" );

	/**
	 * This is the one constant without a scope prefix in its name, because it belongs to the only
	 * global declaration, createFamily.
	 */
	private final static QName _Family_QNAME = new QName( "", "Family" );

	private final static QName _FormatDescriptionCartesianSectorInfoStreamStartTimeUTC_QNAME = new QName( "",
			"StartTimeUTC" );

	private final static QName _FormatDescriptionCartesianSectorInfoStreamTimestampStop_QNAME = new QName( "",
			"TimestampStop" );

	private final static QName _FormatDescriptionCartesianSectorInfoStreamTimestampStart_QNAME = new QName( "",
			"TimestampStart" );

	private final static QName _FormatDescriptionCartesianSectorInfoStreamStopAngle_QNAME = new QName( "",
			"StopAngle" );

	private final static QName _FormatDescriptionCartesianSectorInfoStreamStartAngle_QNAME = new QName( "",
			"StartAngle" );

	private final static QName _FormatDescriptionCartesianSectorInfoStreamBeamCount_QNAME = new QName( "",
			"BeamCount" );

	private final static QName _FormatDescriptionCartesianDataStreamSourceIndex_QNAME = new QName( "", "SourceIndex" );

	private final static QName _FormatDescriptionCartesianDataStreamScatter_QNAME = new QName( "", "Scatter" );

	private final static QName _FormatDescriptionCartesianDataStreamIntensity_QNAME = new QName( "", "Intensity" );

	private final static QName _FormatDescriptionCartesianDataStreamDeviceRefID_QNAME = new QName( "", "DeviceRefID" );

	private final static QName _FormatDescriptionCartesianDataStreamIntensityType_QNAME = new QName( "",
			"IntensityType" );

	private final static QName _FormatDescriptionCartesianDataStreamFlags_QNAME = new QName( "", "Flags" );

	private final static QName _FormatDescriptionCartesianDataStreamPulseNumber_QNAME = new QName( "", "PulseNumber" );

	private final static QName _FormatDescriptionCartesianDataStreamRGB_QNAME = new QName( "", "RGB" );

	private final static QName _FormatDescriptionCartesianDataStreamY_QNAME = new QName( "", "Y" );

	private final static QName _FormatDescriptionCartesianDataStreamX_QNAME = new QName( "", "X" );

	private final static QName _FormatDescriptionCartesianDataStreamZ_QNAME = new QName( "", "Z" );

	private final static QName _FormatDescriptionDeviceInfoSerialNumber_QNAME = new QName( "", "SerialNumber" );

	private final static QName _FormatDescriptionDeviceInfoDeviceId_QNAME = new QName( "", "DeviceId" );

	private final static QName _FormatDescriptionDeviceInfoDeviceName_QNAME = new QName( "", "DeviceName" );

	private final static QName _FormatDescriptionDeviceInfoComment_QNAME = new QName( "", "Comment" );

	private final static QName _FormatDescriptionPositionPositionY_QNAME = new QName( "", "PositionY" );

	private final static QName _FormatDescriptionPositionPositionZ_QNAME = new QName( "", "PositionZ" );

	private final static QName _FormatDescriptionPositionRotationMode_QNAME = new QName( "", "RotationMode" );

	private final static QName _FormatDescriptionPositionRotationZ_QNAME = new QName( "", "RotationZ" );

	private final static QName _FormatDescriptionPositionRotationY_QNAME = new QName( "", "RotationY" );

	private final static QName _FormatDescriptionPositionPositionX_QNAME = new QName( "", "PositionX" );

	private final static QName _FormatDescriptionPositionRotationX_QNAME = new QName( "", "RotationX" );

	private final static QName _FormatDescriptionStatusCanTime_QNAME = new QName( "", "CanTime" );

	private final static QName _FormatDescriptionStatusDeviceState_QNAME = new QName( "", "DeviceState" );

	private final static QName _FormatDescriptionStatusSyscountReceive_QNAME = new QName( "", "SyscountReceive" );

	private final static QName _FormatDescriptionStatusFacetteNumber_QNAME = new QName( "", "FacetteNumber" );

	private final static QName _FormatDescriptionStatusSyscountProcessed_QNAME = new QName( "", "SyscountProcessed" );

	private final static QName _FormatDescriptionStatusCanUpdateCount_QNAME = new QName( "", "CanUpdateCount" );

	private final static QName _FormatDescriptionStatusErrorsInScan_QNAME = new QName( "", "ErrorsInScan" );

	private final static QName _FormatDescriptionStatusSyscountTransmission_QNAME = new QName( "",
			"SyscountTransmission" );

	private final static QName _FormatDescriptionStatusExternalSyscount_QNAME = new QName( "", "ExternalSyscount" );

	private final static QName _FormatDescriptionStatusScanCounter_QNAME = new QName( "", "ScanCounter" );

	private final static QName _FormatDescriptionStatusSyscountScan_QNAME = new QName( "", "SyscountScan" );

	private final static QName _FormatDescriptionStatusDigitalInputs_QNAME = new QName( "", "DigitalInputs" );

	private final static QName _FormatDescriptionStatusTelegramCounter_QNAME = new QName( "", "TelegramCounter" );

	private final static QName _FormatDescriptionStatusDigitalOutputs_QNAME = new QName( "", "DigitalOutputs" );

	private final static QName _FormatDescriptionStatusAnalogOutput_QNAME = new QName( "", "AnalogOutput" );

	private final static QName _FormatDescriptionCartesianTriangulationStreamId3_QNAME = new QName( "", "Id3" );

	private final static QName _FormatDescriptionCartesianTriangulationStreamId2_QNAME = new QName( "", "Id2" );

	private final static QName _FormatDescriptionCartesianTriangulationStreamId1_QNAME = new QName( "", "Id1" );

	private final static QName _FormatDescriptionMeasSetupMeasFrequency_QNAME = new QName( "", "MeasFrequency" );

	private final static QName _FormatDescriptionMeasSetupScanFrequency_QNAME = new QName( "", "ScanFrequency" );

	private final static QName _FormatDescriptionEventAngle_QNAME = new QName( "", "Angle" );

	private final static QName _FormatDescriptionEventSystemCount_QNAME = new QName( "", "SystemCount" );

	private final static QName _FormatDescriptionEventEncoderPos_QNAME = new QName( "", "EncoderPos" );

	private final static QName _FormatDescriptionEventEventType_QNAME = new QName( "", "EventType" );

	/**
	 * Create a new ObjectFactory that can be used to create new instances of
	 * schema derived classes for package: de.galrivio.svs.api.internal.sickrecord
	 * 
	 */
	public ObjectFactory()
	{
	}

	/**
	 * Create an instance of {@link FormatDescriptionCartesian }
	 * 
	 */
	public FormatDescriptionCartesian createFormatDescriptionCartesian()
	{
		// Plain class factories return a new, unshared instance on every call and never wrap it in
		// a JAXBElement. This class holds only static final constants and no per-instance state,
		// so one factory object can serve any number of calls.
		return new FormatDescriptionCartesian();
	}

	/**
	 * Create an instance of {@link FormatDescription }
	 * 
	 */
	public FormatDescription createFormatDescription()
	{
		return new FormatDescription();
	}

	/**
	 * Create an instance of {@link FormatDescriptionDepthMap }
	 * 
	 */
	public FormatDescriptionDepthMap createFormatDescriptionDepthMap()
	{
		return new FormatDescriptionDepthMap();
	}

	/**
	 * Create an instance of {@link DataSetPolar2D }
	 * 
	 */
	public DataSetPolar2D createDataSetPolar2D()
	{
		return new DataSetPolar2D();
	}

	/**
	 * Create an instance of {@link RecordDescription }
	 * 
	 */
	public RecordDescription createRecordDescription()
	{
		return new RecordDescription();
	}

	/**
	 * Create an instance of {@link SickRecord }
	 * 
	 */
	public SickRecord createSickRecord()
	{
		return new SickRecord();
	}

	/**
	 * Create an instance of {@link RecordDescription.Images }
	 * 
	 */
	public RecordDescription.Images createRecordDescriptionImages()
	{
		// A nested type can be created with "new RecordDescription.Images()" from outside its
		// outer class only if it is a static nested class. So no enclosing RecordDescription
		// instance is needed, and the new object is not attached to one.
		return new RecordDescription.Images();
	}

	/**
	 * Create an instance of {@link DataSetPolar2D.DeviceSetup }
	 * 
	 */
	public DataSetPolar2D.DeviceSetup createDataSetPolar2DDeviceSetup()
	{
		return new DataSetPolar2D.DeviceSetup();
	}

	/**
	 * Create an instance of {@link DataSetPolar2D.DeviceSetup.ActivatedFilter }
	 * 
	 */
	public DataSetPolar2D.DeviceSetup.ActivatedFilter createDataSetPolar2DDeviceSetupActivatedFilter()
	{
		// This creates an empty ActivatedFilter. The individual Filter entries come from
		// createDataSetPolar2DDeviceSetupActivatedFilterFilter.
		return new DataSetPolar2D.DeviceSetup.ActivatedFilter();
	}

	/**
	 * Create an instance of {@link FormatDescriptionDepthMap.DataStream }
	 * 
	 */
	public FormatDescriptionDepthMap.DataStream createFormatDescriptionDepthMapDataStream()
	{
		return new FormatDescriptionDepthMap.DataStream();
	}

	/**
	 * Create an instance of {@link FormatDescription.Status }
	 * 
	 */
	public FormatDescription.Status createFormatDescriptionStatus()
	{
		return new FormatDescription.Status();
	}

	/**
	 * Create an instance of {@link FormatDescription.Encoder }
	 * 
	 */
	public FormatDescription.Encoder createFormatDescriptionEncoder()
	{
		return new FormatDescription.Encoder();
	}

	/**
	 * Create an instance of {@link FormatDescriptionCartesian.SectorInfoStream }
	 * 
	 */
	public FormatDescriptionCartesian.SectorInfoStream createFormatDescriptionCartesianSectorInfoStream()
	{
		return new FormatDescriptionCartesian.SectorInfoStream();
	}

	/**
	 * Create an instance of {@link FormatDescriptionCartesian.DeviceInfoStream }
	 * 
	 */
	public FormatDescriptionCartesian.DeviceInfoStream createFormatDescriptionCartesianDeviceInfoStream()
	{
		return new FormatDescriptionCartesian.DeviceInfoStream();
	}

	/**
	 * Create an instance of {@link FormatDescriptionCartesian.Encoder }
	 * 
	 */
	public FormatDescriptionCartesian.Encoder createFormatDescriptionCartesianEncoder()
	{
		return new FormatDescriptionCartesian.Encoder();
	}

	/**
	 * Create an instance of {@link FormatDescriptionCartesian.Status }
	 * 
	 */
	public FormatDescriptionCartesian.Status createFormatDescriptionCartesianStatus()
	{
		return new FormatDescriptionCartesian.Status();
	}

	/**
	 * Create an instance of {@link FormatDescriptionCartesian.DataStream }
	 * 
	 */
	public FormatDescriptionCartesian.DataStream createFormatDescriptionCartesianDataStream()
	{
		return new FormatDescriptionCartesian.DataStream();
	}

	/**
	 * Create an instance of {@link DeviceDescription }
	 * 
	 */
	public DeviceDescription createDeviceDescription()
	{
		return new DeviceDescription();
	}

	/**
	 * Create an instance of {@link FormatDescriptionCartesian.TriangulationStream }
	 * 
	 */
	public FormatDescriptionCartesian.TriangulationStream createFormatDescriptionCartesianTriangulationStream()
	{
		return new FormatDescriptionCartesian.TriangulationStream();
	}

	/**
	 * Create an instance of {@link FormatDescription.DataStream }
	 * 
	 */
	public FormatDescription.DataStream createFormatDescriptionDataStream()
	{
		return new FormatDescription.DataStream();
	}

	/**
	 * Create an instance of {@link FormatDescription.MeasSetup }
	 * 
	 */
	public FormatDescription.MeasSetup createFormatDescriptionMeasSetup()
	{
		return new FormatDescription.MeasSetup();
	}

	/**
	 * Create an instance of {@link FormatDescription.DeviceInfo }
	 * 
	 */
	public FormatDescription.DeviceInfo createFormatDescriptionDeviceInfo()
	{
		return new FormatDescription.DeviceInfo();
	}

	/**
	 * Create an instance of {@link FormatDescription.Position }
	 * 
	 */
	public FormatDescription.Position createFormatDescriptionPosition()
	{
		return new FormatDescription.Position();
	}

	/**
	 * Create an instance of {@link FormatDescription.DateTime }
	 * 
	 */
	public FormatDescription.DateTime createFormatDescriptionDateTime()
	{
		return new FormatDescription.DateTime();
	}

	/**
	 * Create an instance of {@link FormatDescription.Event }
	 * 
	 */
	public FormatDescription.Event createFormatDescriptionEvent()
	{
		return new FormatDescription.Event();
	}

	/**
	 * Create an instance of {@link DataLink }
	 * 
	 */
	public DataLink createDataLink()
	{
		return new DataLink();
	}

	/**
	 * Create an instance of {@link DataSetDepthMap }
	 * 
	 */
	public DataSetDepthMap createDataSetDepthMap()
	{
		return new DataSetDepthMap();
	}

	/**
	 * Create an instance of {@link FormatDescriptionDepthMap.DeviceInfo }
	 * 
	 */
	public FormatDescriptionDepthMap.DeviceInfo createFormatDescriptionDepthMapDeviceInfo()
	{
		return new FormatDescriptionDepthMap.DeviceInfo();
	}

	/**
	 * Create an instance of {@link OverlayLink }
	 * 
	 */
	public OverlayLink createOverlayLink()
	{
		return new OverlayLink();
	}

	/**
	 * Create an instance of {@link SickRecord.DataSets }
	 * 
	 */
	public SickRecord.DataSets createSickRecordDataSets()
	{
		return new SickRecord.DataSets();
	}

	/**
	 * Create an instance of {@link DataSetCartesian }
	 * 
	 */
	public DataSetCartesian createDataSetCartesian()
	{
		return new DataSetCartesian();
	}

	/**
	 * Create an instance of {@link DateTypeAngle }
	 * 
	 */
	public DateTypeAngle createDateTypeAngle()
	{
		return new DateTypeAngle();
	}

	/**
	 * Create an instance of {@link DataTypeWithUnit }
	 * 
	 */
	public DataTypeWithUnit createDataTypeWithUnit()
	{
		return new DataTypeWithUnit();
	}

	/**
	 * Create an instance of {@link NumberAngle }
	 * 
	 */
	public NumberAngle createNumberAngle()
	{
		return new NumberAngle();
	}

	/**
	 * Create an instance of {@link NumberWithUnit }
	 * 
	 */
	public NumberWithUnit createNumberWithUnit()
	{
		return new NumberWithUnit();
	}

	/**
	 * Create an instance of {@link RecordDescription.Images.Image }
	 * 
	 */
	public RecordDescription.Images.Image createRecordDescriptionImagesImage()
	{
		// Image is nested two levels deep, in Images inside RecordDescription. It is still created
		// without any enclosing instance.
		return new RecordDescription.Images.Image();
	}

	/**
	 * Create an instance of {@link DataSetPolar2D.DeviceSetup.MountPosition }
	 * 
	 */
	public DataSetPolar2D.DeviceSetup.MountPosition createDataSetPolar2DDeviceSetupMountPosition()
	{
		return new DataSetPolar2D.DeviceSetup.MountPosition();
	}

	/**
	 * Create an instance of {@link DataSetPolar2D.DeviceSetup.Encoder }
	 * 
	 */
	public DataSetPolar2D.DeviceSetup.Encoder createDataSetPolar2DDeviceSetupEncoder()
	{
		return new DataSetPolar2D.DeviceSetup.Encoder();
	}

	/**
	 * Create an instance of {@link DataSetPolar2D.DeviceSetup.Measurement }
	 * 
	 */
	public DataSetPolar2D.DeviceSetup.Measurement createDataSetPolar2DDeviceSetupMeasurement()
	{
		return new DataSetPolar2D.DeviceSetup.Measurement();
	}

	/**
	 * Create an instance of {@link DataSetPolar2D.DeviceSetup.MeasurementArea }
	 * 
	 */
	public DataSetPolar2D.DeviceSetup.MeasurementArea createDataSetPolar2DDeviceSetupMeasurementArea()
	{
		return new DataSetPolar2D.DeviceSetup.MeasurementArea();
	}

	/**
	 * Create an instance of {@link DataSetPolar2D.DeviceSetup.ActivatedFilter.Filter }
	 * 
	 */
	public DataSetPolar2D.DeviceSetup.ActivatedFilter.Filter createDataSetPolar2DDeviceSetupActivatedFilterFilter()
	{
		return new DataSetPolar2D.DeviceSetup.ActivatedFilter.Filter();
	}

	/**
	 * Create an instance of {@link FormatDescriptionDepthMap.DataStream.CameraToWorldTransform }
	 * 
	 */
	public FormatDescriptionDepthMap.DataStream.CameraToWorldTransform createFormatDescriptionDepthMapDataStreamCameraToWorldTransform()
	{
		return new FormatDescriptionDepthMap.DataStream.CameraToWorldTransform();
	}

	/**
	 * Create an instance of {@link FormatDescriptionDepthMap.DataStream.CameraMatrix }
	 * 
	 */
	public FormatDescriptionDepthMap.DataStream.CameraMatrix createFormatDescriptionDepthMapDataStreamCameraMatrix()
	{
		return new FormatDescriptionDepthMap.DataStream.CameraMatrix();
	}

	/**
	 * Create an instance of {@link FormatDescriptionDepthMap.DataStream.CameraDistortionParams }
	 * 
	 */
	public FormatDescriptionDepthMap.DataStream.CameraDistortionParams createFormatDescriptionDepthMapDataStreamCameraDistortionParams()
	{
		return new FormatDescriptionDepthMap.DataStream.CameraDistortionParams();
	}

	/**
	 * Create an instance of {@link FormatDescriptionDepthMap.DataStream.Z }
	 * 
	 */
	public FormatDescriptionDepthMap.DataStream.Z createFormatDescriptionDepthMapDataStreamZ()
	{
		return new FormatDescriptionDepthMap.DataStream.Z();
	}

	/**
	 * Create an instance of {@link FormatDescriptionDepthMap.DataStream.Distance }
	 * 
	 */
	public FormatDescriptionDepthMap.DataStream.Distance createFormatDescriptionDepthMapDataStreamDistance()
	{
		return new FormatDescriptionDepthMap.DataStream.Distance();
	}

	/**
	 * Create an instance of {@link FormatDescriptionDepthMap.DataStream.Intensity }
	 * 
	 */
	public FormatDescriptionDepthMap.DataStream.Intensity createFormatDescriptionDepthMapDataStreamIntensity()
	{
		return new FormatDescriptionDepthMap.DataStream.Intensity();
	}

	/**
	 * Create an instance of {@link FormatDescriptionDepthMap.DataStream.Confidence }
	 * 
	 */
	public FormatDescriptionDepthMap.DataStream.Confidence createFormatDescriptionDepthMapDataStreamConfidence()
	{
		return new FormatDescriptionDepthMap.DataStream.Confidence();
	}

	/**
	 * Create an instance of {@link FormatDescription.Status.DigitalInputs }
	 * 
	 */
	public FormatDescription.Status.DigitalInputs createFormatDescriptionStatusDigitalInputs()
	{
		return new FormatDescription.Status.DigitalInputs();
	}

	/**
	 * Create an instance of {@link FormatDescription.Status.DigitalOutputs }
	 * 
	 */
	public FormatDescription.Status.DigitalOutputs createFormatDescriptionStatusDigitalOutputs()
	{
		return new FormatDescription.Status.DigitalOutputs();
	}

	/**
	 * Create an instance of {@link FormatDescription.Status.AnalogOutput }
	 * 
	 */
	public FormatDescription.Status.AnalogOutput createFormatDescriptionStatusAnalogOutput()
	{
		return new FormatDescription.Status.AnalogOutput();
	}

	/**
	 * Create an instance of {@link FormatDescription.Encoder.Position }
	 * 
	 */
	public FormatDescription.Encoder.Position createFormatDescriptionEncoderPosition()
	{
		return new FormatDescription.Encoder.Position();
	}

	/**
	 * Create an instance of {@link FormatDescription.Encoder.Speed }
	 * 
	 */
	public FormatDescription.Encoder.Speed createFormatDescriptionEncoderSpeed()
	{
		return new FormatDescription.Encoder.Speed();
	}

	/**
	 * Create an instance of {@link FormatDescription.Encoder.SpeedInc }
	 * 
	 */
	public FormatDescription.Encoder.SpeedInc createFormatDescriptionEncoderSpeedInc()
	{
		return new FormatDescription.Encoder.SpeedInc();
	}

	/**
	 * Create an instance of {@link FormatDescriptionCartesian.SectorInfoStream.StartTimeUTC }
	 * 
	 */
	public FormatDescriptionCartesian.SectorInfoStream.StartTimeUTC createFormatDescriptionCartesianSectorInfoStreamStartTimeUTC()
	{
		return new FormatDescriptionCartesian.SectorInfoStream.StartTimeUTC();
	}

	/**
	 * Create an instance of {@link FormatDescriptionCartesian.DeviceInfoStream.Position }
	 * 
	 */
	public FormatDescriptionCartesian.DeviceInfoStream.Position createFormatDescriptionCartesianDeviceInfoStreamPosition()
	{
		return new FormatDescriptionCartesian.DeviceInfoStream.Position();
	}

	/**
	 * Create an instance of {@link FormatDescriptionCartesian.Encoder.Position }
	 * 
	 */
	public FormatDescriptionCartesian.Encoder.Position createFormatDescriptionCartesianEncoderPosition()
	{
		return new FormatDescriptionCartesian.Encoder.Position();
	}

	/**
	 * Create an instance of {@link FormatDescriptionCartesian.Encoder.Speed }
	 * 
	 */
	public FormatDescriptionCartesian.Encoder.Speed createFormatDescriptionCartesianEncoderSpeed()
	{
		return new FormatDescriptionCartesian.Encoder.Speed();
	}

	/**
	 * Create an instance of {@link FormatDescriptionCartesian.Encoder.SpeedInc }
	 * 
	 */
	public FormatDescriptionCartesian.Encoder.SpeedInc createFormatDescriptionCartesianEncoderSpeedInc()
	{
		return new FormatDescriptionCartesian.Encoder.SpeedInc();
	}

	/**
	 * Create an instance of {@link FormatDescriptionCartesian.Status.ScanFlags }
	 * 
	 */
	public FormatDescriptionCartesian.Status.ScanFlags createFormatDescriptionCartesianStatusScanFlags()
	{
		return new FormatDescriptionCartesian.Status.ScanFlags();
	}

	/**
	 * Create an instance of {@link FormatDescriptionCartesian.DataStream.X }
	 * 
	 */
	public FormatDescriptionCartesian.DataStream.X createFormatDescriptionCartesianDataStreamX()
	{
		return new FormatDescriptionCartesian.DataStream.X();
	}

	/**
	 * Create an instance of {@link FormatDescriptionCartesian.DataStream.Y }
	 * 
	 */
	public FormatDescriptionCartesian.DataStream.Y createFormatDescriptionCartesianDataStreamY()
	{
		return new FormatDescriptionCartesian.DataStream.Y();
	}

	/**
	 * Create an instance of {@link FormatDescriptionCartesian.DataStream.Z }
	 * 
	 */
	public FormatDescriptionCartesian.DataStream.Z createFormatDescriptionCartesianDataStreamZ()
	{
		return new FormatDescriptionCartesian.DataStream.Z();
	}

	/**
	 * Create an instance of {@link FormatDescriptionCartesian.DataStream.Intensity }
	 * 
	 */
	public FormatDescriptionCartesian.DataStream.Intensity createFormatDescriptionCartesianDataStreamIntensity()
	{
		return new FormatDescriptionCartesian.DataStream.Intensity();
	}

	/**
	 * Create an instance of {@link FormatDescriptionCartesian.DataStream.Scatter }
	 * 
	 */
	public FormatDescriptionCartesian.DataStream.Scatter createFormatDescriptionCartesianDataStreamScatter()
	{
		return new FormatDescriptionCartesian.DataStream.Scatter();
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link DataType }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "Microsecond", scope = FormatDescriptionCartesian.SectorInfoStream.StartTimeUTC.class)
	public JAXBElement<DataType> createFormatDescriptionCartesianSectorInfoStreamStartTimeUTCMicrosecond(
			DataType value )
	{
		// Three arguments must agree with the annotation above. The QName's local part must equal
		// its name, the declared type must equal the generic parameter, and the scope class must
		// equal its scope. JAXBElement reports itself as nil whenever the value is null, so
		// passing null yields an element marked nil instead of one that is left out. A value whose
		// runtime class is a subclass of DataType differs from the declared type, and the
		// marshaller then records the actual type on the element.
		return new JAXBElement<DataType>(
				_FormatDescriptionCartesianSectorInfoStreamStartTimeUTCMicrosecond_QNAME,
				DataType.class,
				FormatDescriptionCartesian.SectorInfoStream.StartTimeUTC.class, value );
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link DataType }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "Year", scope = FormatDescriptionCartesian.SectorInfoStream.StartTimeUTC.class)
	public JAXBElement<DataType> createFormatDescriptionCartesianSectorInfoStreamStartTimeUTCYear(
			DataType value )
	{
		return new JAXBElement<DataType>(
				_FormatDescriptionCartesianSectorInfoStreamStartTimeUTCYear_QNAME,
				DataType.class,
				FormatDescriptionCartesian.SectorInfoStream.StartTimeUTC.class, value );
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link DataType }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "Hour", scope = FormatDescriptionCartesian.SectorInfoStream.StartTimeUTC.class)
	public JAXBElement<DataType> createFormatDescriptionCartesianSectorInfoStreamStartTimeUTCHour(
			DataType value )
	{
		return new JAXBElement<DataType>(
				_FormatDescriptionCartesianSectorInfoStreamStartTimeUTCHour_QNAME,
				DataType.class,
				FormatDescriptionCartesian.SectorInfoStream.StartTimeUTC.class, value );
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link DataType }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "Millisecond", scope = FormatDescriptionCartesian.SectorInfoStream.StartTimeUTC.class)
	public JAXBElement<DataType> createFormatDescriptionCartesianSectorInfoStreamStartTimeUTCMillisecond(
			DataType value )
	{
		return new JAXBElement<DataType>(
				_FormatDescriptionCartesianSectorInfoStreamStartTimeUTCMillisecond_QNAME,
				DataType.class,
				FormatDescriptionCartesian.SectorInfoStream.StartTimeUTC.class, value );
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link DataType }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "Second", scope = FormatDescriptionCartesian.SectorInfoStream.StartTimeUTC.class)
	public JAXBElement<DataType> createFormatDescriptionCartesianSectorInfoStreamStartTimeUTCSecond(
			DataType value )
	{
		return new JAXBElement<DataType>(
				_FormatDescriptionCartesianSectorInfoStreamStartTimeUTCSecond_QNAME,
				DataType.class,
				FormatDescriptionCartesian.SectorInfoStream.StartTimeUTC.class, value );
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link DataType }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "Minute", scope = FormatDescriptionCartesian.SectorInfoStream.StartTimeUTC.class)
	public JAXBElement<DataType> createFormatDescriptionCartesianSectorInfoStreamStartTimeUTCMinute(
			DataType value )
	{
		return new JAXBElement<DataType>(
				_FormatDescriptionCartesianSectorInfoStreamStartTimeUTCMinute_QNAME,
				DataType.class,
				FormatDescriptionCartesian.SectorInfoStream.StartTimeUTC.class, value );
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link DataType }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "Day", scope = FormatDescriptionCartesian.SectorInfoStream.StartTimeUTC.class)
	public JAXBElement<DataType> createFormatDescriptionCartesianSectorInfoStreamStartTimeUTCDay(
			DataType value )
	{
		return new JAXBElement<DataType>( _FormatDescriptionCartesianSectorInfoStreamStartTimeUTCDay_QNAME,
				DataType.class,
				FormatDescriptionCartesian.SectorInfoStream.StartTimeUTC.class, value );
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link DataType }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "Month", scope = FormatDescriptionCartesian.SectorInfoStream.StartTimeUTC.class)
	public JAXBElement<DataType> createFormatDescriptionCartesianSectorInfoStreamStartTimeUTCMonth(
			DataType value )
	{
		return new JAXBElement<DataType>( _FormatDescriptionCartesianSectorInfoStreamStartTimeUTCMonth_QNAME,
				DataType.class,
				FormatDescriptionCartesian.SectorInfoStream.StartTimeUTC.class, value );
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "Family")
	public JAXBElement<String> createFamily( String value )
	{
		// A null scope makes this a global declaration, matching the annotation, which names no
		// scope. "Family" is the only element in this factory declared that way, so it is not tied
		// to any one parent class. Every other JAXBElement here is scoped to a containing class.
		return new JAXBElement<String>( _Family_QNAME, String.class, null, value );
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link FormatDescriptionCartesian.SectorInfoStream.StartTimeUTC }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "StartTimeUTC", scope = FormatDescriptionCartesian.SectorInfoStream.class)
	public JAXBElement<FormatDescriptionCartesian.SectorInfoStream.StartTimeUTC> createFormatDescriptionCartesianSectorInfoStreamStartTimeUTC(
			FormatDescriptionCartesian.SectorInfoStream.StartTimeUTC value )
	{
		// StartTimeUTC is both a nested class and an element of that type, scoped to
		// SectorInfoStream. The Microsecond through Month declarations above are scoped to
		// StartTimeUTC, so they apply only inside this element.
		return new JAXBElement<FormatDescriptionCartesian.SectorInfoStream.StartTimeUTC>(
				_FormatDescriptionCartesianSectorInfoStreamStartTimeUTC_QNAME,
				FormatDescriptionCartesian.SectorInfoStream.StartTimeUTC.class,
				FormatDescriptionCartesian.SectorInfoStream.class, value );
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link DataTypeWithUnit }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "TimestampStop", scope = FormatDescriptionCartesian.SectorInfoStream.class)
	public JAXBElement<DataTypeWithUnit> createFormatDescriptionCartesianSectorInfoStreamTimestampStop(
			DataTypeWithUnit value )
	{
		// The TimestampStop and TimestampStart declarations use the same value type and scope.
		// They differ only in QName, so swapping the constants would silently exchange the two
		// element names.
		return new JAXBElement<DataTypeWithUnit>(
				_FormatDescriptionCartesianSectorInfoStreamTimestampStop_QNAME,
				DataTypeWithUnit.class, FormatDescriptionCartesian.SectorInfoStream.class,
				value );
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link DataTypeWithUnit }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "TimestampStart", scope = FormatDescriptionCartesian.SectorInfoStream.class)
	public JAXBElement<DataTypeWithUnit> createFormatDescriptionCartesianSectorInfoStreamTimestampStart(
			DataTypeWithUnit value )
	{
		return new JAXBElement<DataTypeWithUnit>(
				_FormatDescriptionCartesianSectorInfoStreamTimestampStart_QNAME,
				DataTypeWithUnit.class, FormatDescriptionCartesian.SectorInfoStream.class,
				value );
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link DateTypeAngle }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "StopAngle", scope = FormatDescriptionCartesian.SectorInfoStream.class)
	public JAXBElement<DateTypeAngle> createFormatDescriptionCartesianSectorInfoStreamStopAngle(
			DateTypeAngle value )
	{
		// StartAngle and StopAngle differ only in QName. Passing the wrong constant would exchange
		// the two elements without any type error.
		return new JAXBElement<DateTypeAngle>( _FormatDescriptionCartesianSectorInfoStreamStopAngle_QNAME,
				DateTypeAngle.class, FormatDescriptionCartesian.SectorInfoStream.class,
				value );
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link DateTypeAngle }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "StartAngle", scope = FormatDescriptionCartesian.SectorInfoStream.class)
	public JAXBElement<DateTypeAngle> createFormatDescriptionCartesianSectorInfoStreamStartAngle(
			DateTypeAngle value )
	{
		return new JAXBElement<DateTypeAngle>( _FormatDescriptionCartesianSectorInfoStreamStartAngle_QNAME,
				DateTypeAngle.class, FormatDescriptionCartesian.SectorInfoStream.class,
				value );
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link DataType }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "BeamCount", scope = FormatDescriptionCartesian.SectorInfoStream.class)
	public JAXBElement<DataType> createFormatDescriptionCartesianSectorInfoStreamBeamCount(
			DataType value )
	{
		// In SectorInfoStream, BeamCount takes DataType, StartAngle and StopAngle take
		// DateTypeAngle, and TimestampStart and TimestampStop take DataTypeWithUnit.
		return new JAXBElement<DataType>( _FormatDescriptionCartesianSectorInfoStreamBeamCount_QNAME,
				DataType.class, FormatDescriptionCartesian.SectorInfoStream.class,
				value );
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link DataType }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "SourceIndex", scope = FormatDescriptionCartesian.DataStream.class)
	public JAXBElement<DataType> createFormatDescriptionCartesianDataStreamSourceIndex(
			DataType value )
	{
		// SourceIndex, DeviceRefID, IntensityType, Flags, PulseNumber and RGB are all plain
		// DataType elements in the Cartesian data stream scope.
		return new JAXBElement<DataType>( _FormatDescriptionCartesianDataStreamSourceIndex_QNAME,
				DataType.class, FormatDescriptionCartesian.DataStream.class, value );
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link FormatDescriptionCartesian.DataStream.Scatter }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "Scatter", scope = FormatDescriptionCartesian.DataStream.class)
	public JAXBElement<FormatDescriptionCartesian.DataStream.Scatter> createFormatDescriptionCartesianDataStreamScatter(
			FormatDescriptionCartesian.DataStream.Scatter value )
	{
		// Scatter, Intensity, X, Y and Z in the Cartesian data stream use their own nested classes
		// as the value type, not DataType as their siblings do.
		// FormatDescriptionDepthMap.DataStream also has nested Intensity and Z classes, but this
		// declaration is scoped to FormatDescriptionCartesian.DataStream only, so it is not
		// matched inside the depth-map stream.
		return new JAXBElement<FormatDescriptionCartesian.DataStream.Scatter>(
				_FormatDescriptionCartesianDataStreamScatter_QNAME,
				FormatDescriptionCartesian.DataStream.Scatter.class,
				FormatDescriptionCartesian.DataStream.class, value );
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link FormatDescriptionCartesian.DataStream.Intensity }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "Intensity", scope = FormatDescriptionCartesian.DataStream.class)
	public JAXBElement<FormatDescriptionCartesian.DataStream.Intensity> createFormatDescriptionCartesianDataStreamIntensity(
			FormatDescriptionCartesian.DataStream.Intensity value )
	{
		// The "Intensity" name is declared only for the Cartesian data stream scope. The value
		// type must be FormatDescriptionCartesian.DataStream.Intensity, not the depth-map class of
		// the same simple name.
		return new JAXBElement<FormatDescriptionCartesian.DataStream.Intensity>(
				_FormatDescriptionCartesianDataStreamIntensity_QNAME,
				FormatDescriptionCartesian.DataStream.Intensity.class,
				FormatDescriptionCartesian.DataStream.class, value );
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link DataType }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "DeviceRefID", scope = FormatDescriptionCartesian.DataStream.class)
	public JAXBElement<DataType> createFormatDescriptionCartesianDataStreamDeviceRefID(
			DataType value )
	{
		return new JAXBElement<DataType>( _FormatDescriptionCartesianDataStreamDeviceRefID_QNAME,
				DataType.class, FormatDescriptionCartesian.DataStream.class, value );
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link DataType }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "IntensityType", scope = FormatDescriptionCartesian.DataStream.class)
	public JAXBElement<DataType> createFormatDescriptionCartesianDataStreamIntensityType(
			DataType value )
	{
		return new JAXBElement<DataType>( _FormatDescriptionCartesianDataStreamIntensityType_QNAME,
				DataType.class, FormatDescriptionCartesian.DataStream.class, value );
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link DataType }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "Flags", scope = FormatDescriptionCartesian.DataStream.class)
	public JAXBElement<DataType> createFormatDescriptionCartesianDataStreamFlags(
			DataType value )
	{
		return new JAXBElement<DataType>( _FormatDescriptionCartesianDataStreamFlags_QNAME,
				DataType.class, FormatDescriptionCartesian.DataStream.class, value );
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link DataType }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "PulseNumber", scope = FormatDescriptionCartesian.DataStream.class)
	public JAXBElement<DataType> createFormatDescriptionCartesianDataStreamPulseNumber(
			DataType value )
	{
		return new JAXBElement<DataType>( _FormatDescriptionCartesianDataStreamPulseNumber_QNAME,
				DataType.class, FormatDescriptionCartesian.DataStream.class, value );
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link DataType }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "RGB", scope = FormatDescriptionCartesian.DataStream.class)
	public JAXBElement<DataType> createFormatDescriptionCartesianDataStreamRGB(
			DataType value )
	{
		// The "RGB" local part is case sensitive, and XML element names must match it exactly.
		return new JAXBElement<DataType>( _FormatDescriptionCartesianDataStreamRGB_QNAME,
				DataType.class, FormatDescriptionCartesian.DataStream.class, value );
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link FormatDescriptionCartesian.DataStream.Y }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "Y", scope = FormatDescriptionCartesian.DataStream.class)
	public JAXBElement<FormatDescriptionCartesian.DataStream.Y> createFormatDescriptionCartesianDataStreamY(
			FormatDescriptionCartesian.DataStream.Y value )
	{
		// X, Y and Z each have their own nested class as the value type. A Y value cannot be
		// passed to the X factory method because the generic types differ.
		return new JAXBElement<FormatDescriptionCartesian.DataStream.Y>(
				_FormatDescriptionCartesianDataStreamY_QNAME,
				FormatDescriptionCartesian.DataStream.Y.class,
				FormatDescriptionCartesian.DataStream.class, value );
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link FormatDescriptionCartesian.DataStream.X }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "X", scope = FormatDescriptionCartesian.DataStream.class)
	public JAXBElement<FormatDescriptionCartesian.DataStream.X> createFormatDescriptionCartesianDataStreamX(
			FormatDescriptionCartesian.DataStream.X value )
	{
		return new JAXBElement<FormatDescriptionCartesian.DataStream.X>(
				_FormatDescriptionCartesianDataStreamX_QNAME,
				FormatDescriptionCartesian.DataStream.X.class,
				FormatDescriptionCartesian.DataStream.class, value );
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link FormatDescriptionCartesian.DataStream.Z }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "Z", scope = FormatDescriptionCartesian.DataStream.class)
	public JAXBElement<FormatDescriptionCartesian.DataStream.Z> createFormatDescriptionCartesianDataStreamZ(
			FormatDescriptionCartesian.DataStream.Z value )
	{
		// The "Z" element here is scoped to FormatDescriptionCartesian.DataStream.
		// FormatDescriptionDepthMap.DataStream.Z is a different class and has no JAXBElement
		// declaration in this factory.
		return new JAXBElement<FormatDescriptionCartesian.DataStream.Z>(
				_FormatDescriptionCartesianDataStreamZ_QNAME,
				FormatDescriptionCartesian.DataStream.Z.class,
				FormatDescriptionCartesian.DataStream.class, value );
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link DataType }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "SerialNumber", scope = FormatDescription.DeviceInfo.class)
	public JAXBElement<DataType> createFormatDescriptionDeviceInfoSerialNumber(
			DataType value )
	{
		// Every DeviceInfo element, including "Comment", takes a DataType value, not a String.
		// Only Family is declared with String.
		return new JAXBElement<DataType>( _FormatDescriptionDeviceInfoSerialNumber_QNAME,
				DataType.class, FormatDescription.DeviceInfo.class, value );
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link DataType }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "DeviceId", scope = FormatDescription.DeviceInfo.class)
	public JAXBElement<DataType> createFormatDescriptionDeviceInfoDeviceId(
			DataType value )
	{
		return new JAXBElement<DataType>( _FormatDescriptionDeviceInfoDeviceId_QNAME,
				DataType.class, FormatDescription.DeviceInfo.class, value );
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link DataType }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "DeviceName", scope = FormatDescription.DeviceInfo.class)
	public JAXBElement<DataType> createFormatDescriptionDeviceInfoDeviceName(
			DataType value )
	{
		return new JAXBElement<DataType>( _FormatDescriptionDeviceInfoDeviceName_QNAME,
				DataType.class, FormatDescription.DeviceInfo.class, value );
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link DataType }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "Comment", scope = FormatDescription.DeviceInfo.class)
	public JAXBElement<DataType> createFormatDescriptionDeviceInfoComment( DataType value )
	{
		// The "Comment" element is scoped to FormatDescription.DeviceInfo. It is an XML element of
		// this format and not related to XML comments.
		return new JAXBElement<DataType>( _FormatDescriptionDeviceInfoComment_QNAME,
				DataType.class, FormatDescription.DeviceInfo.class, value );
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link DataTypeWithUnit }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "PositionY", scope = FormatDescription.Position.class)
	public JAXBElement<DataTypeWithUnit> createFormatDescriptionPositionPositionY(
			DataTypeWithUnit value )
	{
		// Position mixes three value types. PositionX, PositionY and PositionZ take
		// DataTypeWithUnit, RotationX, RotationY and RotationZ take DateTypeAngle, and
		// RotationMode takes DataType. The generic type of each factory method fixes which one a
		// caller must pass.
		return new JAXBElement<DataTypeWithUnit>( _FormatDescriptionPositionPositionY_QNAME,
				DataTypeWithUnit.class, FormatDescription.Position.class, value );
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link DataTypeWithUnit }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "PositionZ", scope = FormatDescription.Position.class)
	public JAXBElement<DataTypeWithUnit> createFormatDescriptionPositionPositionZ(
			DataTypeWithUnit value )
	{
		return new JAXBElement<DataTypeWithUnit>( _FormatDescriptionPositionPositionZ_QNAME,
				DataTypeWithUnit.class, FormatDescription.Position.class, value );
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link DataType }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "RotationMode", scope = FormatDescription.Position.class)
	public JAXBElement<DataType> createFormatDescriptionPositionRotationMode(
			DataType value )
	{
		// RotationMode is the one Position element typed plain DataType, without a unit or angle
		// wrapper.
		return new JAXBElement<DataType>( _FormatDescriptionPositionRotationMode_QNAME,
				DataType.class, FormatDescription.Position.class, value );
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link DateTypeAngle }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "RotationZ", scope = FormatDescription.Position.class)
	public JAXBElement<DateTypeAngle> createFormatDescriptionPositionRotationZ(
			DateTypeAngle value )
	{
		// Rotation elements take DateTypeAngle, the type name as spelled in this package.
		return new JAXBElement<DateTypeAngle>( _FormatDescriptionPositionRotationZ_QNAME,
				DateTypeAngle.class, FormatDescription.Position.class, value );
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link DateTypeAngle }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "RotationY", scope = FormatDescription.Position.class)
	public JAXBElement<DateTypeAngle> createFormatDescriptionPositionRotationY(
			DateTypeAngle value )
	{
		return new JAXBElement<DateTypeAngle>( _FormatDescriptionPositionRotationY_QNAME,
				DateTypeAngle.class, FormatDescription.Position.class, value );
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link DataTypeWithUnit }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "PositionX", scope = FormatDescription.Position.class)
	public JAXBElement<DataTypeWithUnit> createFormatDescriptionPositionPositionX(
			DataTypeWithUnit value )
	{
		return new JAXBElement<DataTypeWithUnit>( _FormatDescriptionPositionPositionX_QNAME,
				DataTypeWithUnit.class, FormatDescription.Position.class, value );
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link DateTypeAngle }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "RotationX", scope = FormatDescription.Position.class)
	public JAXBElement<DateTypeAngle> createFormatDescriptionPositionRotationX(
			DateTypeAngle value )
	{
		return new JAXBElement<DateTypeAngle>( _FormatDescriptionPositionRotationX_QNAME,
				DateTypeAngle.class, FormatDescription.Position.class, value );
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link DataTypeWithUnit }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "CanTime", scope = FormatDescription.Status.class)
	public JAXBElement<DataTypeWithUnit> createFormatDescriptionStatusCanTime(
			DataTypeWithUnit value )
	{
		// Status mixes value types as well. CanTime and the Syscount elements other than
		// SyscountProcessed take DataTypeWithUnit. The counters, states and SyscountProcessed take
		// DataType.
		return new JAXBElement<DataTypeWithUnit>( _FormatDescriptionStatusCanTime_QNAME,
				DataTypeWithUnit.class, FormatDescription.Status.class, value );
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link DataType }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "DeviceState", scope = FormatDescription.Status.class)
	public JAXBElement<DataType> createFormatDescriptionStatusDeviceState( DataType value )
	{
		return new JAXBElement<DataType>( _FormatDescriptionStatusDeviceState_QNAME,
				DataType.class, FormatDescription.Status.class, value );
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link DataTypeWithUnit }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "SyscountReceive", scope = FormatDescription.Status.class)
	public JAXBElement<DataTypeWithUnit> createFormatDescriptionStatusSyscountReceive(
			DataTypeWithUnit value )
	{
		return new JAXBElement<DataTypeWithUnit>( _FormatDescriptionStatusSyscountReceive_QNAME,
				DataTypeWithUnit.class, FormatDescription.Status.class, value );
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link DataType }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "FacetteNumber", scope = FormatDescription.Status.class)
	public JAXBElement<DataType> createFormatDescriptionStatusFacetteNumber( DataType value )
	{
		return new JAXBElement<DataType>( _FormatDescriptionStatusFacetteNumber_QNAME,
				DataType.class, FormatDescription.Status.class, value );
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link DataType }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "SyscountProcessed", scope = FormatDescription.Status.class)
	public JAXBElement<DataType> createFormatDescriptionStatusSyscountProcessed(
			DataType value )
	{
		// SyscountProcessed is typed DataType, unlike SyscountReceive, SyscountTransmission,
		// ExternalSyscount and SyscountScan, which take DataTypeWithUnit.
		return new JAXBElement<DataType>( _FormatDescriptionStatusSyscountProcessed_QNAME,
				DataType.class, FormatDescription.Status.class, value );
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link DataType }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "CanUpdateCount", scope = FormatDescription.Status.class)
	public JAXBElement<DataType> createFormatDescriptionStatusCanUpdateCount( DataType value )
	{
		return new JAXBElement<DataType>( _FormatDescriptionStatusCanUpdateCount_QNAME,
				DataType.class, FormatDescription.Status.class, value );
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link DataType }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "ErrorsInScan", scope = FormatDescription.Status.class)
	public JAXBElement<DataType> createFormatDescriptionStatusErrorsInScan( DataType value )
	{
		return new JAXBElement<DataType>( _FormatDescriptionStatusErrorsInScan_QNAME,
				DataType.class, FormatDescription.Status.class, value );
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link DataTypeWithUnit }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "SyscountTransmission", scope = FormatDescription.Status.class)
	public JAXBElement<DataTypeWithUnit> createFormatDescriptionStatusSyscountTransmission(
			DataTypeWithUnit value )
	{
		return new JAXBElement<DataTypeWithUnit>( _FormatDescriptionStatusSyscountTransmission_QNAME,
				DataTypeWithUnit.class, FormatDescription.Status.class, value );
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link DataTypeWithUnit }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "ExternalSyscount", scope = FormatDescription.Status.class)
	public JAXBElement<DataTypeWithUnit> createFormatDescriptionStatusExternalSyscount(
			DataTypeWithUnit value )
	{
		return new JAXBElement<DataTypeWithUnit>( _FormatDescriptionStatusExternalSyscount_QNAME,
				DataTypeWithUnit.class, FormatDescription.Status.class, value );
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link DataType }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "ScanCounter", scope = FormatDescription.Status.class)
	public JAXBElement<DataType> createFormatDescriptionStatusScanCounter( DataType value )
	{
		return new JAXBElement<DataType>( _FormatDescriptionStatusScanCounter_QNAME,
				DataType.class, FormatDescription.Status.class, value );
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link DataTypeWithUnit }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "SyscountScan", scope = FormatDescription.Status.class)
	public JAXBElement<DataTypeWithUnit> createFormatDescriptionStatusSyscountScan(
			DataTypeWithUnit value )
	{
		return new JAXBElement<DataTypeWithUnit>( _FormatDescriptionStatusSyscountScan_QNAME,
				DataTypeWithUnit.class, FormatDescription.Status.class, value );
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link FormatDescription.Status.DigitalInputs }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "DigitalInputs", scope = FormatDescription.Status.class)
	public JAXBElement<FormatDescription.Status.DigitalInputs> createFormatDescriptionStatusDigitalInputs(
			FormatDescription.Status.DigitalInputs value )
	{
		// These declarations are scoped to FormatDescription.Status, not
		// FormatDescriptionCartesian.Status. The two Status classes are separate scopes, and only
		// this one carries DigitalInputs, DigitalOutputs and AnalogOutput elements.
		return new JAXBElement<FormatDescription.Status.DigitalInputs>(
				_FormatDescriptionStatusDigitalInputs_QNAME,
				FormatDescription.Status.DigitalInputs.class, FormatDescription.Status.class,
				value );
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link DataType }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "TelegramCounter", scope = FormatDescription.Status.class)
	public JAXBElement<DataType> createFormatDescriptionStatusTelegramCounter( DataType value )
	{
		return new JAXBElement<DataType>( _FormatDescriptionStatusTelegramCounter_QNAME,
				DataType.class, FormatDescription.Status.class, value );
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link FormatDescription.Status.DigitalOutputs }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "DigitalOutputs", scope = FormatDescription.Status.class)
	public JAXBElement<FormatDescription.Status.DigitalOutputs> createFormatDescriptionStatusDigitalOutputs(
			FormatDescription.Status.DigitalOutputs value )
	{
		// The value type is the nested DigitalOutputs class, not DataType. Callers build it with
		// createFormatDescriptionStatusDigitalOutputs first and then wrap it here.
		return new JAXBElement<FormatDescription.Status.DigitalOutputs>(
				_FormatDescriptionStatusDigitalOutputs_QNAME,
				FormatDescription.Status.DigitalOutputs.class, FormatDescription.Status.class,
				value );
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link FormatDescription.Status.AnalogOutput }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "AnalogOutput", scope = FormatDescription.Status.class)
	public JAXBElement<FormatDescription.Status.AnalogOutput> createFormatDescriptionStatusAnalogOutput(
			FormatDescription.Status.AnalogOutput value )
	{
		// The value type is the nested AnalogOutput class, created with
		// createFormatDescriptionStatusAnalogOutput.
		return new JAXBElement<FormatDescription.Status.AnalogOutput>(
				_FormatDescriptionStatusAnalogOutput_QNAME,
				FormatDescription.Status.AnalogOutput.class, FormatDescription.Status.class,
				value );
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link DataType }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "Id3", scope = FormatDescriptionCartesian.TriangulationStream.class)
	public JAXBElement<DataType> createFormatDescriptionCartesianTriangulationStreamId3(
			DataType value )
	{
		// Id1, Id2 and Id3 are scoped to TriangulationStream and share the same value type. Only
		// the QName constant tells them apart.
		return new JAXBElement<DataType>( _FormatDescriptionCartesianTriangulationStreamId3_QNAME,
				DataType.class, FormatDescriptionCartesian.TriangulationStream.class,
				value );
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link DataType }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "Id2", scope = FormatDescriptionCartesian.TriangulationStream.class)
	public JAXBElement<DataType> createFormatDescriptionCartesianTriangulationStreamId2(
			DataType value )
	{
		return new JAXBElement<DataType>( _FormatDescriptionCartesianTriangulationStreamId2_QNAME,
				DataType.class, FormatDescriptionCartesian.TriangulationStream.class,
				value );
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link DataType }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "Id1", scope = FormatDescriptionCartesian.TriangulationStream.class)
	public JAXBElement<DataType> createFormatDescriptionCartesianTriangulationStreamId1(
			DataType value )
	{
		return new JAXBElement<DataType>( _FormatDescriptionCartesianTriangulationStreamId1_QNAME,
				DataType.class, FormatDescriptionCartesian.TriangulationStream.class,
				value );
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link DataTypeWithUnit }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "MeasFrequency", scope = FormatDescription.MeasSetup.class)
	public JAXBElement<DataTypeWithUnit> createFormatDescriptionMeasSetupMeasFrequency(
			DataTypeWithUnit value )
	{
		// MeasFrequency and ScanFrequency both take DataTypeWithUnit in the MeasSetup scope and
		// differ only by QName.
		return new JAXBElement<DataTypeWithUnit>( _FormatDescriptionMeasSetupMeasFrequency_QNAME,
				DataTypeWithUnit.class, FormatDescription.MeasSetup.class, value );
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link DataTypeWithUnit }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "ScanFrequency", scope = FormatDescription.MeasSetup.class)
	public JAXBElement<DataTypeWithUnit> createFormatDescriptionMeasSetupScanFrequency(
			DataTypeWithUnit value )
	{
		return new JAXBElement<DataTypeWithUnit>( _FormatDescriptionMeasSetupScanFrequency_QNAME,
				DataTypeWithUnit.class, FormatDescription.MeasSetup.class, value );
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link DateTypeAngle }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "Angle", scope = FormatDescription.Event.class)
	public JAXBElement<DateTypeAngle> createFormatDescriptionEventAngle( DateTypeAngle value )
	{
		// The "Angle" name is declared only in the FormatDescription.Event scope, with a
		// DateTypeAngle value.
		return new JAXBElement<DateTypeAngle>( _FormatDescriptionEventAngle_QNAME,
				DateTypeAngle.class, FormatDescription.Event.class, value );
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link DataTypeWithUnit }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "SystemCount", scope = FormatDescription.Event.class)
	public JAXBElement<DataTypeWithUnit> createFormatDescriptionEventSystemCount(
			DataTypeWithUnit value )
	{
		// SystemCount and EncoderPos share the DataTypeWithUnit value type and the Event scope.
		// The QName alone decides which element is written.
		return new JAXBElement<DataTypeWithUnit>( _FormatDescriptionEventSystemCount_QNAME,
				DataTypeWithUnit.class, FormatDescription.Event.class, value );
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link DataTypeWithUnit }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "EncoderPos", scope = FormatDescription.Event.class)
	public JAXBElement<DataTypeWithUnit> createFormatDescriptionEventEncoderPos(
			DataTypeWithUnit value )
	{
		return new JAXBElement<DataTypeWithUnit>( _FormatDescriptionEventEncoderPos_QNAME,
				DataTypeWithUnit.class, FormatDescription.Event.class, value );
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link DataType }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "EventType", scope = FormatDescription.Event.class)
	public JAXBElement<DataType> createFormatDescriptionEventEventType( DataType value )
	{
		// EventType is the only Event element typed plain DataType. Angle takes DateTypeAngle, and
		// SystemCount and EncoderPos take DataTypeWithUnit.
		return new JAXBElement<DataType>( _FormatDescriptionEventEventType_QNAME,
				DataType.class, FormatDescription.Event.class, value );
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link DataType }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "Microsecond", scope = FormatDescription.DateTime.class)
	public JAXBElement<DataType> createFormatDescriptionDateTimeMicrosecond( DataType value )
	{
		// This reuses the QName constant named for the StartTimeUTC scope. QName equality depends
		// only on the namespace URI and the local part, so one "Microsecond" name serves both
		// declarations. The two are kept apart by the scope class passed third:
		// FormatDescription.DateTime here, and
		// FormatDescriptionCartesian.SectorInfoStream.StartTimeUTC in the earlier method. Changing
		// the local part of the shared constant would rename the element in both scopes at once.
		return new JAXBElement<DataType>(
				_FormatDescriptionCartesianSectorInfoStreamStartTimeUTCMicrosecond_QNAME,
				DataType.class, FormatDescription.DateTime.class, value );
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link DataType }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "Year", scope = FormatDescription.DateTime.class)
	public JAXBElement<DataType> createFormatDescriptionDateTimeYear( DataType value )
	{
		// This shares the "Year" constant with the StartTimeUTC declaration. Only the scope
		// argument, FormatDescription.DateTime, makes this a separate element. Any edit to that
		// constant changes both.
		return new JAXBElement<DataType>(
				_FormatDescriptionCartesianSectorInfoStreamStartTimeUTCYear_QNAME,
				DataType.class, FormatDescription.DateTime.class, value );
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link DataType }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "Hour", scope = FormatDescription.DateTime.class)
	public JAXBElement<DataType> createFormatDescriptionDateTimeHour( DataType value )
	{
		// This shares the "Hour" QName with the StartTimeUTC scope. The declared name and scope
		// pair stays unique only because the scope class differs.
		return new JAXBElement<DataType>(
				_FormatDescriptionCartesianSectorInfoStreamStartTimeUTCHour_QNAME,
				DataType.class, FormatDescription.DateTime.class, value );
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link DataType }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "Millisecond", scope = FormatDescription.DateTime.class)
	public JAXBElement<DataType> createFormatDescriptionDateTimeMillisecond( DataType value )
	{
		// This shares the "Millisecond" QName with the StartTimeUTC scope. The scope argument must
		// stay FormatDescription.DateTime to match the annotation on this method.
		return new JAXBElement<DataType>(
				_FormatDescriptionCartesianSectorInfoStreamStartTimeUTCMillisecond_QNAME,
				DataType.class, FormatDescription.DateTime.class, value );
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link DataType }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "Second", scope = FormatDescription.DateTime.class)
	public JAXBElement<DataType> createFormatDescriptionDateTimeSecond( DataType value )
	{
		// This shares the "Second" QName with the StartTimeUTC scope. Here the scope argument is
		// FormatDescription.DateTime.
		return new JAXBElement<DataType>(
				_FormatDescriptionCartesianSectorInfoStreamStartTimeUTCSecond_QNAME,
				DataType.class, FormatDescription.DateTime.class, value );
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link DataType }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "Minute", scope = FormatDescription.DateTime.class)
	public JAXBElement<DataType> createFormatDescriptionDateTimeMinute( DataType value )
	{
		// This shares the "Minute" QName with the StartTimeUTC scope. Here the scope argument is
		// FormatDescription.DateTime.
		return new JAXBElement<DataType>(
				_FormatDescriptionCartesianSectorInfoStreamStartTimeUTCMinute_QNAME,
				DataType.class, FormatDescription.DateTime.class, value );
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link DataType }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "Day", scope = FormatDescription.DateTime.class)
	public JAXBElement<DataType> createFormatDescriptionDateTimeDay( DataType value )
	{
		// This shares the "Day" QName with the StartTimeUTC scope. Here the scope argument is
		// FormatDescription.DateTime.
		return new JAXBElement<DataType>(
				_FormatDescriptionCartesianSectorInfoStreamStartTimeUTCDay_QNAME,
				DataType.class, FormatDescription.DateTime.class, value );
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link DataType }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "Month", scope = FormatDescription.DateTime.class)
	public JAXBElement<DataType> createFormatDescriptionDateTimeMonth( DataType value )
	{
		// This shares the "Month" QName with the StartTimeUTC scope. Here the scope argument is
		// FormatDescription.DateTime.
		return new JAXBElement<DataType>(
				_FormatDescriptionCartesianSectorInfoStreamStartTimeUTCMonth_QNAME,
				DataType.class, FormatDescription.DateTime.class, value );
	}

}
