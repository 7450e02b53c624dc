/*
 * Reads XML metadata that describes binary blob layouts and turns it into byte sizes and camera
 * parameters for the objects that decode those blobs. parse unmarshals the XML with JAXB through a
 * stream reader, takes the first depth-map, polar-scan and Cartesian data set it finds, and runs
 * one handler for each set that is present. Each handler fills its own group of size fields. A
 * size stays 0 when its set, stream or data type is missing or not recognised. getData should be
 * called after parse: it copies the depth-map fields into a new DepthMapData and passes this same
 * instance to the polar and Cartesian wrappers.
 */
package de.galrivio.svs.api.internal.blobformat;

import de.galrivio.svs.api.IData;
import de.galrivio.svs.api.camera.ICameraParameters;
import de.galrivio.svs.api.camera.ILensCorrection;
import de.galrivio.svs.api.data.IDataComponent;
import de.galrivio.svs.api.geometry.IMatrix4f;
import de.galrivio.svs.api.geometry.IVector2f;
import de.galrivio.svs.api.internal.Data;
import de.galrivio.svs.api.internal.DepthMapData;
import de.galrivio.svs.api.internal.ag.CartesianData;
import de.galrivio.svs.api.internal.ag.Polar2DData;
import de.galrivio.svs.api.internal.geometry.Matrix4f;
import de.galrivio.svs.api.internal.sickrecordAG.DataSetCartesian;
import de.galrivio.svs.api.internal.sickrecordAG.DataSetDepthMap;
import de.galrivio.svs.api.internal.sickrecordAG.DataSetPolar2D;
import de.galrivio.svs.api.internal.sickrecordAG.DataType;
import de.galrivio.svs.api.internal.sickrecordAG.FormatDescription;
import de.galrivio.svs.api.internal.sickrecordAG.FormatDescriptionCartesian;
import de.galrivio.svs.api.internal.sickrecordAG.FormatDescriptionDepthMap;
import de.galrivio.svs.api.internal.sickrecordAG.SickRecord;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Internal implementation of blob formats for XML metadata.
 *
 */
public class BlobDataAG extends BlobDataCX implements IBlobData {

    /**
     * Failures caught in parse and in the handlers are logged here and not rethrown, so a bad
     * record leaves fields at 0 or null instead of raising an error to the caller.
     */
    private static final Logger LOGGER = java.util.logging.Logger.getLogger(BlobDataAG.class.getName());
    /**
     * Length of the timestamp in bytes.
     */
    private static final int NUM_BYTES_TIMESTAMP = 8;
    /**
     * List of components.
     */
    private ArrayList<IDataComponent> m_components;
    /**
     * Distance dimension.
     */
    private int m_numBytesPerDistanceValue;
    /**
     * Intensity dimension. If no component with this type available, 0.
     */
    private int m_numBytesPerIntensityValue;
    /**
     * Confidence dimension. If no component with this type available, 0.
     */
    private int m_numBytesPerConfidenceValue;
    /**
     * Z dimension (for world coordinates). If no component with this type available, 0.
     */
    private int m_numBytesPerZValue;
    /**
     * Information about the camera for blob data and applying transformations.
     */
    private ICameraParameters m_cameraParameter;
    /**
     * FrameNumber
     */
    private int m_numBytesOfFrameNumber;
    /**
     * Quality of the data stream
     */
    private int m_numBytesOfDataQuality;
    /**
     * Status of the data stream
     */
    private int m_numBytesOfDataStatus;
    /**
     * Scan data PolarData length in bytes
     */
    private int m_scanDataLengthInBytes;
    /**
     * Becomes 4 only when the polar data stream declares its start angle as FLOAT_32; any other
     * type logs an error and leaves the value unchanged.
     */
    private int m_startAngleSizeInBytes;
    /**
     * Becomes 4 only when the polar stream declares its angular resolution as FLOAT_32, and
     * otherwise stays unchanged, just like the start angle size.
     */
    private int m_angularResolutionSizeInBytes;
    /**
     * Size of one polar scan point: 4 for FLOAT_32, 2 for UINT_16, 1 for UINT_8. Other types leave
     * it unchanged, which is 0 on a new object.
     */
    private int m_scanDataBytesPerValue;
    /**
     * Size of the Cartesian length field, which becomes 4 only when that field is declared
     * UINT_32.
     */
    private int m_cartesianDataLengthNumBytes;
    /**
     * This field and the X, Y and Z sizes below each become 4 only when the matching channel is
     * present and declared FLOAT_32; otherwise they stay 0.
     */
    private int m_cartesianDataIntensityNumBytes;
    private int m_cartesianDataZNumBytes;
    private int m_cartesianDataYNumBytes;
    private int m_cartesianDataXNumBytes;

    /**
     * First data set of each kind found in the record, or null when the record has none. getData
     * checks these for null to decide which data objects to create.
     */
    private DataSetDepthMap m_dataSetDepthMap;
    private DataSetPolar2D m_dataSetPolarScan;
    private DataSetCartesian m_dataSetCartesian;

    /**
     * Set at the end of parse only when JAXB unmarshalling succeeded. It is passed unchanged into
     * each DepthMapData.
     */
    private boolean m_isParsed = false;

    /**
     * Parses the XML metadata and stores the information.
     *
     * @param xmlMetadata String that contains all metadata in XML format.
     */
    @Override
    public void parse(String xmlMetadata) {
        SickRecord sickRecord = null;
        try {
            // Both XML stream errors and JAXB errors arrive here as JAXBException, because
            // parseStringJAXB wraps the stream errors.
            sickRecord = parseStringJAXB(xmlMetadata);
        }
        catch (JAXBException e) {
            LOGGER.log(java.util.logging.Level.SEVERE, "Data parsing failed. Reason: " + e.getMessage());
            // The early return leaves every field as it was (0 or null on a new object) and
            // m_isParsed false.
            return;
        }

        SickRecord.DataSets dataSets = sickRecord.getDataSets();

        // Each lookup returns the first data set of its class. A missing set is logged only at
        // INFO level, since a record may hold any subset of the three kinds.
        m_dataSetDepthMap = getDataSetDepthMap(dataSets);
        if (m_dataSetDepthMap == null) {
            LOGGER.log(java.util.logging.Level.INFO, "Could not retrieve DataSetDepthMap from XML metadata.");
        }

        m_dataSetPolarScan = getDataSetPolar2D(dataSets);
        if (m_dataSetPolarScan == null) {
            LOGGER.log(java.util.logging.Level.INFO, "Could not retrieve DataSetPolar2D from XML metadata.");
        }

        m_dataSetCartesian = getDataSetCartesian(dataSets);
        if (m_dataSetCartesian == null) {
            LOGGER.log(java.util.logging.Level.INFO, "Could not retrieve DataSetCartesian from XML metadata.");
        }

        // The three handlers write separate groups of fields, so their order does not change the
        // result.
        if (m_dataSetPolarScan != null) {
            handleDataSetPolar2D();
        }
        if (m_dataSetDepthMap != null) {
            handleDataSetDepthMap();
        }
        if (m_dataSetCartesian != null) {
            handleDataSetCartesian();
        }

        // Set even when a handler logged a failure, so it only shows that the XML itself was
        // unmarshalled.
        m_isParsed = true;
    }

    /**
     * Parse DataSetDepthMap in order to extract all information interesting at startup
     */
    private void handleDataSetDepthMap() {
        FormatDescriptionDepthMap.DataStream dataStream = null;
        try {
            // Without a DataStream the handler returns here, so m_components and m_cameraParameter
            // keep their previous values (null on a new object).
            dataStream = getDataStream(m_dataSetDepthMap);
        }
        catch (Exception e) {
            LOGGER.log(java.util.logging.Level.SEVERE, "Data parsing failed. Reason: " + e.getMessage());
            return;
        }
        // getComponents also sets the per-value byte sizes for distance, intensity, confidence and
        // Z as a side effect. Sizes it does not meet keep their earlier values.
        m_components = getComponents(dataStream);
        LOGGER.log(java.util.logging.Level.INFO, "The data stream contains the following components: " + m_components);

        // Most camera values are read now and captured in the returned object. Only the
        // camera-to-world list is read again on each call.
        m_cameraParameter = getCameraParameter(dataStream);

        // These three sizes are 4, 1 and 1 only when the XML declares UINT_32, UINT_8 and UINT_8,
        // and 0 for any other type.
        m_numBytesOfFrameNumber = readFrameNumber(dataStream);
        m_numBytesOfDataQuality = readQualityType(dataStream);
        m_numBytesOfDataStatus = readStatusType(dataStream);
    }

    /**
     * Parse DataSetPolar2D in order to extract all information interesting at startup
     */
    private void handleDataSetPolar2D() {
        FormatDescription.DataStream dataStream = null;
        try {
            dataStream = getDataStream(m_dataSetPolarScan);
        } catch (Exception e) {
            LOGGER.log(java.util.logging.Level.SEVERE, "Data parsing failed. Reason: " + e.getMessage());
        }

        try {
            // Only a stream whose type is "distance", in any letter case, fills the scan fields.
            // Any other type logs an error and leaves the fields unchanged.
            if (dataStream.getType().equalsIgnoreCase("distance")) {
                // The point count arrives as a string. A value that is not numeric throws
                // NumberFormatException, which the catch below logs.
                int numOfScanPoints = Integer.parseInt(dataStream.getDatalength());

                // compareTo on enum constants returns 0 only for the same constant, so each test
                // is an identity check on the declared data type.
                if (dataStream.getData().getValue().compareTo(DataType.FLOAT_32) == 0) {
                    setScanDataBytesPerValue(4);
                } else if (dataStream.getData().getValue().compareTo(DataType.UINT_16) == 0) {
                    setScanDataBytesPerValue(2);
                } else if (dataStream.getData().getValue().compareTo(DataType.UINT_8) == 0) {
                    setScanDataBytesPerValue(1);
                }

                // For example, 541 points of FLOAT_32 give 4 * 541 = 2164 bytes. With an unknown
                // data type the bytes per value stay at their earlier value, which gives a length
                // of 0 on a new object.
                setScanDataLengthInBytes(getScanDataBytesPerValue() * numOfScanPoints);

                if(dataStream.getStartAngle().getValue().compareTo(DataType.FLOAT_32) == 0) {
                    setStartAngleSizeInBytes(4);
                } else {
                    LOGGER.severe("Unexpected data format for start angle.");
                }

                if(dataStream.getAngularResolution().getValue().compareTo(DataType.FLOAT_32) == 0) {
                    setAngularResolutionSizeInBytes(4);
                } else {
                    LOGGER.severe("Unexpected data format for start angle.");
                }

            } else {
                LOGGER.severe("Data type is not distance");
            }

        } catch (Exception e) {
            LOGGER.log(java.util.logging.Level.SEVERE, "Data parsing failed. Reason: " + e.getMessage());
        }
    }

    /**
     * Parse DataSetCartesian in order to extract all information interesting at startup
     */
    private void handleDataSetCartesian() {
        FormatDescriptionCartesian.DataStream dataStream   = null;
        try {
            dataStream = getDataStream(m_dataSetCartesian);
        } catch (Exception e) {
            LOGGER.log(java.util.logging.Level.SEVERE, "Data parsing failed. Reason: " + e.getMessage());
        }

        try {
            // A length type other than UINT_32 leaves the length size unchanged.
            if (dataStream.getLength().getValue().compareTo(DataType.UINT_32) == 0 ) {
                setCartesianDataLengthNumBytes(4);
            }
            // Channels come as JAXBElements in a mixed list. Each one is identified by the simple
            // name of its declared type, compared without case against X, Y, Z and Intensity;
            // channels with other names are skipped.
            List<JAXBElement<?>> dataChannelList = dataStream.getXOrYOrZ();

            for (JAXBElement<?> dataChannel : dataChannelList) {
                if(dataChannel.getDeclaredType().getSimpleName().equalsIgnoreCase("X")) {
                    // The cast to the nested X class depends on the declared type name matching
                    // above. A type other than FLOAT_32 leaves the X size unchanged.
                    if(((FormatDescriptionCartesian.DataStream.X) dataChannel.getValue()).getValue().compareTo(DataType.FLOAT_32) == 0 ) {
                        setCartesianDataXNumBytes(4);
                    }
                }
                else if(dataChannel.getDeclaredType().getSimpleName().equalsIgnoreCase("Y")) {
                    if(((FormatDescriptionCartesian.DataStream.Y) dataChannel.getValue()).getValue().compareTo(DataType.FLOAT_32) == 0) {
                        setCartesianDataYNumBytes(4);
                    }
                }
                else if(dataChannel.getDeclaredType().getSimpleName().equalsIgnoreCase("Z")) {
                    if(((FormatDescriptionCartesian.DataStream.Z) dataChannel.getValue()).getValue().compareTo(DataType.FLOAT_32) == 0) {
                        setCartesianDataZNumBytes(4);
                    }
                }
                else if(dataChannel.getDeclaredType().getSimpleName().equalsIgnoreCase("Intensity")) {
                    if(((FormatDescriptionCartesian.DataStream.Intensity) dataChannel.getValue()).getValue().compareTo(DataType.FLOAT_32) == 0) {
                        setCartesianDataIntensityNumBytes(4);
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.log(java.util.logging.Level.SEVERE, "Data parsing failed. Reason: " + e.getMessage());
        }
    }

    /**
     * Only handleDataSetCartesian calls these private setters. The public getters return 0 for a
     * channel that is missing or not declared as FLOAT_32.
     */
    private void setCartesianDataLengthNumBytes(int numBytes){
        m_cartesianDataLengthNumBytes =  numBytes;
    }

    public int getCartesianDataLengthNumBytes(){
        return m_cartesianDataLengthNumBytes;
    }

    private void setCartesianDataXNumBytes(int numBytes){
        m_cartesianDataXNumBytes = numBytes;
    }

    public int getCartesianDataXNumBytes() {
        return m_cartesianDataXNumBytes;
    }

    private void setCartesianDataYNumBytes(int numBytes){
        m_cartesianDataYNumBytes =  numBytes;
    }

    public int getCartesianDataYNumBytes() {
        return m_cartesianDataYNumBytes;
    }

    private void setCartesianDataZNumBytes(int numBytes){
        m_cartesianDataZNumBytes = numBytes;
    }

    public int getCartesianDataZNumBytes() {
        return m_cartesianDataZNumBytes;
    }

    private void setCartesianDataIntensityNumBytes(int numBytes){
        m_cartesianDataIntensityNumBytes = numBytes;
    }

    public int getCartesianDataIntensityNumBytes() {
        return m_cartesianDataIntensityNumBytes;
    }

    /**
     * Only handleDataSetPolar2D calls this setter, and it does so before it computes the scan data
     * length from the value.
     */
    private void setScanDataBytesPerValue(int value){
        m_scanDataBytesPerValue = value;
    }

    /**
     * Reads all known camera parameters.
     *
     * @param dataStream An interface for accessing information from the XML-metadata about the depth map format.
     * @return The camera parameters.
     */
    private ICameraParameters getCameraParameter(FormatDescriptionDepthMap.DataStream dataStream) {
        // Width becomes the column count and height the row count. All scalar values are copied
        // into final locals so the anonymous object below can capture them.
        final int numCols = dataStream.getWidth().intValue();
        final int numRows = dataStream.getHeight().intValue();
        final float k1 = dataStream.getCameraDistortionParams().getK1();
        final float k2 = dataStream.getCameraDistortionParams().getK2();
        final float k3 = dataStream.getCameraDistortionParams().getK3();
        final float p1 = dataStream.getCameraDistortionParams().getP1();
        final float p2 = dataStream.getCameraDistortionParams().getP2();
        final float f2rc = dataStream.getFocalToRayCross();
        final float fx = dataStream.getCameraMatrix().getFX();
        final float fy = dataStream.getCameraMatrix().getFY();
        final float cx = dataStream.getCameraMatrix().getCX();
        final float cy = dataStream.getCameraMatrix().getCY();
        // Only the reference is kept here. Its list is read on each call to
        // getCameraToWorldMatrix, so that matrix reflects the list's contents at call time.
        final FormatDescriptionDepthMap.DataStream.CameraToWorldTransform ctwt = dataStream.getCameraToWorldTransform();

        // The returned object holds no mutable state of its own. getFocalLength, getCorrection and
        // getCenter build a new small wrapper around the captured values on each call.
        return new ICameraParameters() {
            @Override
            public int getNumberOfColumns() {
                return numCols;
            }

            @Override
            public int getNumberOfRows() {
                return numRows;
            }

            @Override
            public float getFocalToRayCross() {
                return f2rc;
            }

            @Override
            public IVector2f getFocalLength() {
                return new IVector2f() {
                    @Override
                    public float x() {
                        return fx;
                    }

                    @Override
                    public float y() {
                        return fy;
                    }
                };
            }

            @Override
            public ILensCorrection getCorrection() {
                return new ILensCorrection() {
                    @Override
                    public float getK1() {
                        return k1;
                    }

                    @Override
                    public float getK2() {
                        return k2;
                    }

                    @Override
                    public float getK3() {
                        return k3;
                    }

                    @Override
                    public float getP1() {
                        return p1;
                    }

                    @Override
                    public float getP2() {
                        return p2;
                    }
                };
            }

            @Override
            public IVector2f getCenter() {
                return new IVector2f() {
                    @Override
                    public float x() {
                        return cx;
                    }

                    @Override
                    public float y() {
                        return cy;
                    }
                };
            }

            @Override
            public IMatrix4f getCameraToWorldMatrix() {
                // List element i is copied to ret[i] in list order, so a list of 16 floats is
                // handed to Matrix4f.rowMajor in the order the XML gives them.
                List<Float> list = ctwt.getValue();
                float[] ret = new float[list.size()];
                Iterator<Float> iter = list.iterator();
                int i = 0;
                while (iter.hasNext()) {
                    ret[i] = iter.next();
                    ++i;
                }
                return Matrix4f.rowMajor(ret);
            }
        };
    }

    /**
     * Parses the metadata given as an XML string.
     *
     * @param xmlString      String that contains all metadata in XML format.
     * @return The parsed metadata object.
     * @throws JAXBException Thrown if the parsing was unsuccessful.
     */
    private SickRecord parseStringJAXB(String xmlString) throws JAXBException {
        // A new JAXBContext and Unmarshaller are built on every call, so nothing is shared between
        // parses.
        JAXBContext jaxbContext = JAXBContext.newInstance(SickRecord.class);
        Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
        // External entities and DTDs are not resolved
        XMLInputFactory inputFactory = XMLInputFactory.newFactory();
        inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
        inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
        XMLStreamReader streamReader;
        try {
            // Each call reads the whole XML string through its own StringReader.
            streamReader = inputFactory.createXMLStreamReader(new StringReader(xmlString));
        } catch (XMLStreamException e) {
            // The stream error is wrapped so that callers handle one exception type; the cause is
            // kept.
            throw new JAXBException(e.getMessage(), e);
        }
        return (SickRecord) jaxbUnmarshaller.unmarshal(streamReader);
    }

    /**
     * Returns the DataSetDepthMap contained in the data sets.
     *
     * @param dataSets collection of the sick records.
     * @return The DataSetDepthMap, or null if none exists.
     */
    private DataSetDepthMap getDataSetDepthMap(SickRecord.DataSets dataSets) {
        // Matching uses getClass().equals, so only the exact class counts and subclasses are
        // skipped. The first match wins, and later sets of the same kind are ignored. The polar
        // and Cartesian lookups below follow the same rules.
        for (Object objectsFromDataSets : dataSets.getContent()) {
            if (objectsFromDataSets.getClass().equals(DataSetDepthMap.class)) {
                return (DataSetDepthMap) objectsFromDataSets;
            }
        }
        return null;
    }

    private DataSetPolar2D getDataSetPolar2D(SickRecord.DataSets dataSets) {
        for (Object objectsFromDataSets : dataSets.getContent()) {
            if (objectsFromDataSets.getClass().equals(DataSetPolar2D.class)) {
                return (DataSetPolar2D) objectsFromDataSets;
            }
        }
        return null;
    }

    private DataSetCartesian getDataSetCartesian(SickRecord.DataSets dataSets) {
        for (Object objectsFromDataSets : dataSets.getContent()) {
            if (objectsFromDataSets.getClass().equals(DataSetCartesian.class)) {
                return (DataSetCartesian) objectsFromDataSets;
            }
        }
        return null;
    }

    /**
     * Gets the DataStream object out of a DataSetDepthMap object, which can contain more then one record.
     *
     * @param dataSetDepthMap DataSetDepthMap, which holds the DataStream object.
     * @return DataStream object.
     */
    private FormatDescriptionDepthMap.DataStream getDataStream(DataSetDepthMap dataSetDepthMap) throws Exception {
        // The format description holds a mixed list of timestamp, version and stream entries. The
        // first entry whose exact class is DataStream is returned. If there is none, a plain
        // Exception is thrown, and handleDataSetDepthMap catches it.
        List<Object> listFromFormatDescriptionDepthMap = dataSetDepthMap.getFormatDescriptionDepthMap().getTimestampUTCOrVersionOrDataStream();
        for (Object objectsFromFormatDescriptionDepthMap : listFromFormatDescriptionDepthMap) {
            if (objectsFromFormatDescriptionDepthMap.getClass().equals(FormatDescriptionDepthMap.DataStream.class)) {
                return (FormatDescriptionDepthMap.DataStream) objectsFromFormatDescriptionDepthMap;
            }
        }

        throw new Exception("Could not retrieve DataStream from XML metadata.");
    }

    /**
     * Same search over the polar format description's encoder, stream and version list. The first
     * DataStream wins, and a plain Exception is thrown when none is present.
     */
    private FormatDescription.DataStream getDataStream(DataSetPolar2D dataSetPolar2D) throws Exception {
        List<Object> listFromFormatDescription = dataSetPolar2D.getFormatDescription().getEncoderOrDataStreamOrVersion();
        for (Object objectsFromFormatDescription : listFromFormatDescription) {
            if (objectsFromFormatDescription.getClass().equals(FormatDescription.DataStream.class)) {
                return (FormatDescription.DataStream) objectsFromFormatDescription;
            }
        }

        throw new Exception("Could not retrieve DataStream from XML metadata.");
    }

    /**
     * Same search over the Cartesian format description's mixed list.
     */
    private FormatDescriptionCartesian.DataStream getDataStream(DataSetCartesian dataSetCartesian) throws Exception {
        List<Object> listFromFormatDescriptionCartesian = dataSetCartesian.getFormatDescriptionCartesian().getTimestampUTCOrVersionOrDataStream();
        for (Object objectsFromFormatDescriptionCartesian : listFromFormatDescriptionCartesian) {
            if (objectsFromFormatDescriptionCartesian.getClass().equals(FormatDescriptionCartesian.DataStream.class)) {
                return (FormatDescriptionCartesian.DataStream) objectsFromFormatDescriptionCartesian;
            }
        }

        throw new Exception("Could not retrieve DataStream from XML metadata.");
    }

    /**
     * Returns the components defined in an objects of type DataStream.
     *
     * @param dataStream An interface for accessing information from the XML-metadata about the depth map format.
     * @return List of IDataComponent which represents the component which are stored for each pixel in the depth map.
     */
    private ArrayList<IDataComponent> getComponents(FormatDescriptionDepthMap.DataStream dataStream) {
        // Components keep the order of the XML elements. With only a Distance and a Confidence
        // element, for example, the list has two entries, and the intensity and Z sizes keep their
        // earlier values (0 on a new object).
        List<Object> listOfElements = dataStream.getZOrDistanceOrIntensity();

        ArrayList<IDataComponent> listOfComponents = new ArrayList<>();

        for (Object componentValue : listOfElements) {
            if (componentValue.getClass().equals(FormatDescriptionDepthMap.DataStream.Distance.class)) {
                FormatDescriptionDepthMap.DataStream.Distance distance = (FormatDescriptionDepthMap.DataStream.Distance) componentValue;
                // Each component's type string comes from the element's value via toString.
                // DataComponent turns that string into the byte size stored below.
                DataComponent l_component = new DataComponent(IDataComponent.Name.Distance, distance.getValue().toString());
                listOfComponents.add(l_component);
                // If Distance appears twice, the later element's size overwrites the earlier one,
                // but both components stay in the list.
                m_numBytesPerDistanceValue = l_component.getNumBytesFromType();
            } else if (componentValue.getClass().equals(FormatDescriptionDepthMap.DataStream.Intensity.class)) {
                FormatDescriptionDepthMap.DataStream.Intensity intensity = (FormatDescriptionDepthMap.DataStream.Intensity) componentValue;
                DataComponent l_component = new DataComponent(IDataComponent.Name.Intensity, intensity.getValue().toString());
                listOfComponents.add(l_component);
                m_numBytesPerIntensityValue = l_component.getNumBytesFromType();
            } else if (componentValue.getClass().equals(FormatDescriptionDepthMap.DataStream.Confidence.class)) {
                FormatDescriptionDepthMap.DataStream.Confidence confidence = (FormatDescriptionDepthMap.DataStream.Confidence) componentValue;
                DataComponent l_component = new DataComponent(IDataComponent.Name.Confidence, confidence.getValue().toString());
                listOfComponents.add(l_component);
                m_numBytesPerConfidenceValue = l_component.getNumBytesFromType();
            } else if (componentValue.getClass().equals(FormatDescriptionDepthMap.DataStream.Z.class)) {
                FormatDescriptionDepthMap.DataStream.Z z = (FormatDescriptionDepthMap.DataStream.Z) componentValue;
                DataComponent l_component = new DataComponent(IDataComponent.Name.Z, z.getValue().toString());
                listOfComponents.add(l_component);
                m_numBytesPerZValue = l_component.getNumBytesFromType();
            } else {
                // An element of an unrecognised class still adds an Invalid component named
                // "Unknown", so it counts in getNumberOfComponents but sets no byte size.
                DataComponent l_component = new DataComponent(IDataComponent.Name.Invalid, "Unknown");
                listOfComponents.add(l_component);
            }
        }

        return listOfComponents;
    }

    /**
     * Reads in the current framenumber type and returns its corresponding size.
     *
     * @param dataStream An interface for accessing information from the XML-metadata about the depth map format.
     * @return Size of the frame number in bytes
     */
    private int readFrameNumber(FormatDescriptionDepthMap.DataStream dataStream) {
        // The declared type string is compared without case against UINT_32's value string; a
        // match gives 4 bytes, and any other type gives 0.
        String l_type = dataStream.getFrameNumber().value();
        if (l_type != null) {
            if (l_type.equalsIgnoreCase(DataType.UINT_32.value())) {
                return 4;
            }
        }
        return 0;
    }

    /**
     * Reads in the current quality type and returns its corresponding size.
     *
     * @param dataStream An interface for accessing information from the XML-metadata about the depth map format.
     * @return Size of the quality value in bytes
     */
    private int readQualityType(FormatDescriptionDepthMap.DataStream dataStream) {
        // Only UINT_8 is recognised for quality and gives 1 byte; any other type gives 0.
        String l_type = dataStream.getQuality().value();
        if (l_type != null) {
            if (l_type.equalsIgnoreCase(DataType.UINT_8.value())) {
                return 1;
            }
        }
        return 0;
    }

    /**
     * Reads in the current status type and returns its corresponding size.
     *
     * @param dataStream An interface for accessing information from the XML-metadata about the depth map format.
     * @return Size of the status value in bytes
     */
    private int readStatusType(FormatDescriptionDepthMap.DataStream dataStream) {
        // Status follows the same rule as quality: 1 byte for UINT_8 and 0 otherwise.
        String l_statusType = dataStream.getStatus().value();
        if (l_statusType != null) {
            if (l_statusType.equalsIgnoreCase(DataType.UINT_8.value())) {
                return 1;
            }
        }
        return 0;
    }

    @Override
    public int getNumberOfComponents() {
        // The count includes Invalid entries added for unrecognised elements.
        return m_components.size();
    }

    @Override
    public IData getData() {
        // A new Data is built on each call. The depth-map part copies the field values current at
        // call time, so those values reflect only parses that ran before this call.
        IData data = new Data();
        // Components, byte sizes, the fixed 8-byte timestamp and m_isParsed are passed in one
        // constructor call, in this argument order.
        if (m_dataSetDepthMap != null) {
            ((Data) data).setDepthMapData(new DepthMapData(m_cameraParameter,
                    getNumberOfComponents(),
                    m_components,
                    m_numBytesPerDistanceValue,
                    m_numBytesPerIntensityValue,
                    m_numBytesPerConfidenceValue,
                    m_numBytesPerZValue,
                    NUM_BYTES_TIMESTAMP,
                    m_numBytesOfFrameNumber,
                    m_numBytesOfDataQuality,
                    m_numBytesOfDataStatus,
                    m_isParsed));

        }
        // The polar and Cartesian wrappers get this instance itself (the polar one through a
        // ScanBlobData), not a copy of the fields.
        if (m_dataSetPolarScan != null) {
            ((Data) data).setPolarScanData(new Polar2DData(new ScanBlobData(this)));
        }
        if (m_dataSetCartesian != null) {
            ((Data) data).setCartesianData(new CartesianData(this));
        }

        return data;
    }

    /**
     * Returns the raw data set from the last parse, or null when the record had none.
     */
    public DataSetDepthMap getDataSetDepthMap() {
        return m_dataSetDepthMap;
    }

    public DataSetPolar2D getDataSetPolarScan() {
        return m_dataSetPolarScan;
    }

    /**
     * These size getters return 0 when no component of that kind was present in the depth-map
     * stream.
     */
    @Override
    public int getNumBytesPerDistanceValue() {
        return m_numBytesPerDistanceValue;
    }

    @Override
    public int getNumBytesPerIntensityValue() {
        return m_numBytesPerIntensityValue;
    }

    @Override
    public int getNumBytesPerConfidenceValue() {
        return m_numBytesPerConfidenceValue;
    }

    @Override
    public int getNumBytesPerZValue() {
        return m_numBytesPerZValue;
    }

    @Override
    public ICameraParameters getCameraParameter() {
        return m_cameraParameter;
    }

    /**
     * Gives 4, or 1 for the next two getters, only for the types the read methods recognise, and 0
     * otherwise.
     */
    public int getNumBytesOfFrameNumber() {
        return m_numBytesOfFrameNumber;
    }

    public int getNumBytesOfQuality() {
        return m_numBytesOfDataQuality;
    }

    public int getNumBytesOfStatus() {
        return m_numBytesOfDataStatus;
    }

    /**
     * Equals scan point count times bytes per value when computed by handleDataSetPolar2D; the
     * public setter below can replace it.
     */
    public int getScanDataLengthInBytes() {
        return m_scanDataLengthInBytes;
    }

    public void setScanDataLengthInBytes(int len) { m_scanDataLengthInBytes = len; }

    /**
     * Gives 4 for a FLOAT_32 start angle and 0 when no recognised polar stream was parsed.
     */
    public int getStartAngleSizeInBytes() { return m_startAngleSizeInBytes; }

    public void setStartAngleSizeInBytes(int startAngleSizeInBytes) {
        this.m_startAngleSizeInBytes = startAngleSizeInBytes;
    }

    /**
     * Gives 4 for a FLOAT_32 angular resolution and 0 when no recognised polar stream was parsed.
     */
    public int getAngularResolutionSizeInBytes() {
        return m_angularResolutionSizeInBytes;
    }

    public void setAngularResolutionSizeInBytes(int angularResolutionSizeInBytes) {
        m_angularResolutionSizeInBytes = angularResolutionSizeInBytes;
    }

    /**
     * Gives 1, 2 or 4 for UINT_8, UINT_16 or FLOAT_32 scan points, and 0 when no type was
     * recognised.
     */
    public int getScanDataBytesPerValue() {
        return m_scanDataBytesPerValue;
    }
}
