/*
 * Holds one depth-map frame and parses it from the binary segment in a device data stream. The
 * data comes in through one of four constructors or through extractDataFromBinarySegment. That
 * method reads the header, picks the header layout from its version argument and copies the
 * distance or Z region, then the intensity and confidence regions, into separate rewound buffers.
 * The component list and the byte widths set beforehand decide which regions are copied and how
 * large each is. For a blob whose own version field is below 2, frame number, quality and status
 * are parsed lazily from the metadata string the first time a getter asks for them.
 */
package de.galrivio.svs.api.internal;

import de.galrivio.svs.api.ag.IDepthMapData;
import de.galrivio.svs.api.camera.ICameraParameters;
import de.galrivio.svs.api.data.IDataComponent;
import de.galrivio.svs.api.internal.blobformat.BlobDataCX;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class holds data.
 *
 */
public class DepthMapData extends Data implements IDepthMapData {

    private static final Logger LOGGER = Logger.getLogger(DepthMapData.class.getName());

    /**
     * Each buffer is null until filled by a constructor or, except the point cloud, by
     * extractDataFromBinarySegment, which stores a private copy positioned at 0.
     */
    private ICameraParameters m_cameraParameters;
    private ByteBuffer m_distanceBuffer;
    private ByteBuffer m_intensityBuffer;
    private ByteBuffer m_confidenceBuffer;
    private ByteBuffer m_zBuffer;
    private ByteBuffer m_pointCloudBuffer;

    /**
     * Format version read from the blob itself; values below 2 make the frame, quality, status and
     * timestamp getters parse m_metaData on first use.
     */
    private short m_version;
    private int m_numItems;
    private int m_numComponents;
    
    /**
     * Bytes per pixel for each image component; multiplied by m_numItems to size the copied
     * regions.
     */
    private int m_numBytesPerDistanceValue;
    private int m_numBytesPerIntensityValue;
    private int m_numBytesPerConfidenceValue;
    private int m_numBytesPerZValue;
    /**
     * Widths of the header fields; extractDataFromBinarySegment reads a field only when its width
     * has the one value it supports. These four are set only by the twelve-argument constructor.
     */
    private int m_numBytesTimeStamp;
    private int m_numBytesOfFrameNumber;
    private int m_numBytesOfQuality;
    private int m_numBytesOfStatus;
    
    private long m_frameNumber;
    private String m_quality;
    private long m_timeStamp;
    private String m_status;
    private String m_metaData;
    private boolean m_isMetaDataParsed = false;
    
    private ArrayList<IDataComponent> m_components;

    /**
     * Leaves frame number -1 and quality and status "INVALID" as markers for a frame not yet read.
     * The component list stays null, so extractDataFromBinarySegment cannot run on such an object.
     */
    public DepthMapData() {

        m_numItems = 0;
        m_numComponents = 0;
        m_frameNumber = -1;
        m_quality = "INVALID";
        m_status = "INVALID";
        m_timeStamp = 0;

    }

    /**
     * Stores every argument by reference, so the buffers and component list are shared with the
     * caller; the header field widths stay 0.
     */
    public DepthMapData(ICameraParameters cameraParameters,
            ByteBuffer distanceBuffer, ByteBuffer intensityBuffer, ByteBuffer confidenceBuffer,
            ByteBuffer zBuffer, ByteBuffer pointCloudBuffer, 
            int numItems, int numComponents,
            int numBytesPerDistanceValue, int numBytesPerIntensityValue, int numBytesPerConfidenceValue,
            int numBytesPerZValue, long frameNumber, String dataQuality, String status, long timeStamp, String metaData, boolean isMetaDataParsed,
            short version, ArrayList<IDataComponent> components) {

        m_cameraParameters = cameraParameters;
        m_distanceBuffer = distanceBuffer;
        m_intensityBuffer = intensityBuffer;
        m_confidenceBuffer = confidenceBuffer;
        m_zBuffer = zBuffer;
        m_pointCloudBuffer = pointCloudBuffer;

        m_numItems = numItems;
        m_numComponents = numComponents;

        m_numBytesPerDistanceValue = numBytesPerDistanceValue;
        m_numBytesPerIntensityValue = numBytesPerIntensityValue;
        m_numBytesPerConfidenceValue = numBytesPerConfidenceValue;
        m_numBytesPerZValue = numBytesPerZValue;

        m_version = version;
        m_components = components;
        
        m_frameNumber = frameNumber;
        m_quality = dataQuality;
        m_status = status;
        m_timeStamp = timeStamp;
        m_metaData = metaData;
        m_isMetaDataParsed = isMetaDataParsed;

    }

    /**
     * Prepares an object for extractDataFromBinarySegment: buffers stay null until then, and
     * cameraParams must not be null because its size is read here. Frame number stays 0 and
     * quality, status and metadata stay null until parsed.
     */
    public DepthMapData(ICameraParameters cameraParams,
            int numberOfComponents, ArrayList<IDataComponent> components,
            int numBytesPerDistanceValue, int numBytesPerIntensityValue, 
            int numBytesPerConfidenceValue, int numBytesPerZValue,
            int numBytesTimestamp, int numBytesOfFrameNumber, int numBytesOfDataQuality,
            int numBytesOfDataStatus, boolean isParsed) {
        
        m_cameraParameters = cameraParams;
        m_numComponents = numberOfComponents;
        m_components = components;

        m_numBytesPerDistanceValue = numBytesPerDistanceValue;
        m_numBytesPerIntensityValue = numBytesPerIntensityValue;
        m_numBytesPerConfidenceValue = numBytesPerConfidenceValue;
        m_numBytesPerZValue = numBytesPerZValue;

        m_numBytesTimeStamp = numBytesTimestamp;
        m_numBytesOfFrameNumber = numBytesOfFrameNumber;
        m_numBytesOfQuality = numBytesOfDataQuality;
        m_numBytesOfStatus = numBytesOfDataStatus;
        int cols = cameraParams.getNumberOfColumns();
        int rows = cameraParams.getNumberOfRows();

        // One item per pixel, so a 176 by 144 image gives 25344 items.
        m_numItems = cols * rows;

        m_isMetaDataParsed = isParsed;
    }

    /**
     * Throws ClassCastException unless d is a DepthMapData. Buffers and the component list are
     * shared, not copied, and the header field widths are not passed, so they are 0 in the new
     * object.
     */
    public DepthMapData(IDepthMapData d) {
        
        this(((DepthMapData) d).m_cameraParameters, ((DepthMapData) d).m_distanceBuffer, 
                ((DepthMapData) d).m_intensityBuffer, ((DepthMapData) d).m_confidenceBuffer, ((DepthMapData) d).m_zBuffer,
                ((DepthMapData) d).m_pointCloudBuffer, ((DepthMapData) d).m_numItems, 
                d.getNumComponents(), ((DepthMapData) d).m_numBytesPerDistanceValue, ((DepthMapData) d).m_numBytesPerIntensityValue,
                ((DepthMapData) d).m_numBytesPerConfidenceValue, ((DepthMapData) d).m_numBytesPerZValue,
                ((DepthMapData) d).m_frameNumber, ((DepthMapData) d).m_quality, ((DepthMapData) d).m_status,
                ((DepthMapData) d).m_timeStamp, ((DepthMapData) d).m_metaData, ((DepthMapData) d).m_isMetaDataParsed,
                ((DepthMapData) d).m_version, ((DepthMapData) d).m_components);
    }

    @Override
    public ICameraParameters getCameraParameters() {

        return m_cameraParameters;
    }


    /**
     * Read data from binary format ByteBuffer into Data object.
     *
     * @param blob - ByteBuffer with data to be processed.
     * @param version - version of the API compatible with the device.
     */
    
    public void extractDataFromBinarySegment(ByteBuffer blob, int version) {

        // Leading length, read in the buffer's current byte order and checked against the trailing
        // length at the end.
        int l_lengthAtStart = blob.getInt();
        // ByteBuffer.order changes the order of blob itself, so every later multi-byte read from
        // it is little-endian too.
        if (m_numBytesTimeStamp == 8) {
            m_timeStamp = blob.order(ByteOrder.LITTLE_ENDIAN).getLong();
        } else {
            LOGGER.severe("Unknown timestamp format. Expecting 8 bytes anyway.");
            // Any other width is skipped byte by byte and the timestamp stays 0, which
            // getTimestamp reports as null.
            for (int i = 0; i < m_numBytesTimeStamp; i++) {
                blob.get();
            }
            m_timeStamp = 0;
        }
        
        // This version comes from the data and governs lazy parsing; the version argument only
        // selects which header fields follow.
        m_version = blob.getShort();

        // Version 1 and unknown versions read no further header fields, so the image regions start
        // right after the version short.
        switch (version) {
            
            case 1:
                break;
                             
            case 2:
                
                if (m_numBytesOfFrameNumber == 4) {
                    // The mask reads the four bytes as unsigned, so a raw int of -1 becomes
                    // 4294967295 instead of a negative frame number.
                    m_frameNumber = ((blob.getInt() & 0xffffffffL));
                }
                
                if (m_numBytesOfQuality == 1) {
                    // Bytes 0 to 2 map to named levels; every other value, including negative
                    // bytes, falls to the default and counts as "GOOD".
                    byte l_qualityEnum = blob.get();
                    switch (l_qualityEnum) {
                        
                        case 0:
                            m_quality = "INVALID";
                            break;
                            
                        case 1:
                            m_quality = "ERROR";
                            break;

                        case 2:
                            m_quality = "WARNING";
                            break;

                        default:
                            m_quality = "GOOD";
                            break;
                    }
                }

                if (m_numBytesOfStatus == 1) {
                    // Codes 0 to 5 map to named states; anything else is treated as "INVALID".
                    byte l_statusEnum = blob.get();
                    switch (l_statusEnum) {
                        case 0x00:
                            m_status = "INVALID";
                            break;
                        case 0x01:
                            m_status = "OK";
                            break;
                        case 0x02:
                            m_status = "INFO";
                            break;
                        case 0x03:
                            m_status = "WARNING";
                            break;
                        case 0x04:
                            m_status = "ERROR";
                            break;
                        case 0x05:
                            m_status = "FATAL";
                            break;
                        default:
                            m_status = "INVALID";
                    }
                }

                break;
                
            default:
                break;

        }

        /*
         * Check presence of components
         */
        boolean containsDistance = false;
        boolean containsIntensity = false;
        boolean containsConfidence = false;
        boolean containsZ = false;

        // Matching uses the enum constant name, ignoring case; names other than the four listed
        // here are ignored and their bytes are not read.
        for (int i = 0; i < m_components.size(); i++) {

            IDataComponent l_component = m_components.get(i);

            if (l_component.getName().name().equalsIgnoreCase("Distance")) {
                containsDistance = true;
            } else if (l_component.getName().name().equalsIgnoreCase("Intensity")) {
                containsIntensity = true;
            } else if (l_component.getName().name().equalsIgnoreCase("Confidence")) {
                containsConfidence = true;
            } else if (l_component.getName().name().equalsIgnoreCase("Z")) {
                containsZ = true;
            }
        }

        /*
         * Distance information
         */

        if (containsDistance) {

            // Region size is bytes per value times items, for example 2 bytes times 25344 items
            // gives 50688 bytes; if blob has fewer bytes left than that, limit throws
            // IllegalArgumentException.
            int numBytesToCopy = m_numBytesPerDistanceValue * m_numItems;
            m_distanceBuffer = ByteBuffer.allocate(numBytesToCopy);
            m_distanceBuffer.rewind();
            // The duplicate shares blob's content but has its own position and limit, so narrowing
            // it bounds the copy without touching blob.
            ByteBuffer bbuf_tmp = blob.duplicate();
            bbuf_tmp.limit(bbuf_tmp.position() + numBytesToCopy);
            m_distanceBuffer.put(bbuf_tmp);
            // The copy advanced only the duplicate, so blob is moved past the region by hand to
            // reach the next one.
            blob.position(blob.position() + numBytesToCopy);
            m_distanceBuffer.rewind();

        } else if (containsZ) {

            // Z is read only when no Distance component is listed; with both listed, only the
            // distance region is consumed.
            int numBytesToCopy = m_numBytesPerZValue * m_numItems;
            m_zBuffer = ByteBuffer.allocate(numBytesToCopy);
            m_zBuffer.rewind();
            ByteBuffer bbuf_tmp = blob.duplicate();
            bbuf_tmp.limit(bbuf_tmp.position() + numBytesToCopy);
            m_zBuffer.put(bbuf_tmp);
            blob.position(blob.position() + numBytesToCopy);
            m_zBuffer.rewind();
        }

        /*
         * Intensity information
         */
        
        if (containsIntensity) {

            // Regions are read back to back in a fixed order, distance or Z first, then intensity,
            // then confidence, so the data must arrive in that order.
            int numBytesToCopy = m_numBytesPerIntensityValue * m_numItems;
            m_intensityBuffer = ByteBuffer.allocate(numBytesToCopy);
            m_intensityBuffer.rewind();
            ByteBuffer bbuf_tmp = blob.duplicate();
            bbuf_tmp.limit(bbuf_tmp.position() + numBytesToCopy);
            m_intensityBuffer.put(bbuf_tmp);
            blob.position(blob.position() + numBytesToCopy);
            m_intensityBuffer.rewind();
        }

        /*
         * Confidence information
         */
        
        if (containsConfidence) {

            // Same copy pattern as distance; a confidence width of 0 gives an empty buffer and
            // consumes nothing.
            int numBytesToCopy = m_numBytesPerConfidenceValue * m_numItems;
            m_confidenceBuffer = ByteBuffer.allocate(numBytesToCopy);
            m_confidenceBuffer.rewind();
            ByteBuffer bbuf_tmp = blob.duplicate();
            bbuf_tmp.limit(bbuf_tmp.position() + numBytesToCopy);
            m_confidenceBuffer.put(bbuf_tmp);
            blob.position(blob.position() + numBytesToCopy);
            m_confidenceBuffer.rewind();
        }
                

        /*
         * Obtain the length at the end and compare the values
         */
        
        blob.getInt();
        
        // The int just before it is skipped; this trailing length is read little-endian regardless
        // of the earlier timestamp branch.
        int l_lengthAtEnd = blob.order(ByteOrder.LITTLE_ENDIAN).getInt();

        // A mismatch is only logged; the buffers already copied are kept.
        if (l_lengthAtEnd != l_lengthAtStart) {
            LOGGER.log(Level.WARNING, "Length at end: " + l_lengthAtEnd + " != " + l_lengthAtStart + " (lengthAtStart)");
        }
        
        // Passes the fully parsed object to the Data base class only after all regions are read.
        super.setDepthMapData(this);

    }

    @Override
    public int getNumComponents() {

        return m_numComponents;

    }

    @Override
    public ByteBuffer getDistanceData() {

        return m_distanceBuffer;

    }

    /**
     * Returns the width of one value in bytes, not the size of the whole distance buffer.
     */
    @Override
    public int getDistanceDataSizeInBytes() {
        return m_numBytesPerDistanceValue;
    }

    @Override
    public ByteBuffer getIntensityData() {
        return m_intensityBuffer;

    }

    @Override
    public int getIntensityDataSizeInBytes() {
        return m_numBytesPerIntensityValue;
    }

    @Override
    public ByteBuffer getConfidenceData() {

        return m_confidenceBuffer;
    }

    @Override
    public int getConfidenceDataSizeInBytes() {

        return m_numBytesPerConfidenceValue;

    }

    @Override
    public ByteBuffer getZData() {

        return m_zBuffer;

    }

    @Override
    public int getZDataSizeInBytes() {
        return m_numBytesPerZValue;
    }    
    
    /**
     * Set only by the full constructor and the copy constructor; extractDataFromBinarySegment
     * never fills it.
     */
    public ByteBuffer getPointCloudData() {

        return m_pointCloudBuffer;
    }    

    @Override
    public long getFrameNumber() {
        
        /**
         * Versions below 2 parse the metadata on demand
         */

        if (!isMetaDataParsed()) {
            // The lazy path depends on the version read from the data, so a parsed version 2 blob
            // returns the value already read from the header.
            if (m_version < 2) {
                parseOnDemand();
            }
        }        

        return m_frameNumber;
    }

    /**
     * Replaces frame number, quality and status with values parsed from m_metaData, then sets the
     * parsed flag so later getters skip the work; the timestamp is not changed here.
     */
    private void parseOnDemand() {
                
        BlobDataCX l_blobData = new BlobDataCX();
        l_blobData.parse(m_metaData);
        m_frameNumber = l_blobData.getFrameNumber();
        m_quality = l_blobData.getQuality();
        m_status = l_blobData.getStatus();
        
        setMetaDataParsed(true);
        
    }
    
    @Override
    public String getDataQuality() {
        
        /**
         * Versions below 2 parse the metadata on demand
         */

        if (!isMetaDataParsed()) {
            if (m_version < 2) {
                parseOnDemand();
            }
        }        

        return m_quality;
    }

    @Override
    public String getStatus() {
                
        /**
         * Versions below 2 parse the metadata on demand
         */

        if (!isMetaDataParsed()) {
            if (m_version < 2) {
                parseOnDemand();
            }
        }        

        return m_status;
    }

    /**
     * This read the timestamp from camera.
     *
     * @return timestamp, or null when no timestamp was read
     */
    @Override
    public Timestamp getTimestamp() {

        /**
         * Versions below 2 parse the metadata on demand
         */
        if (!isMetaDataParsed()) {
            // The lazy parse may run here for its side effects, but the timestamp itself only ever
            // comes from extractDataFromBinarySegment or a constructor.
            if (m_version < 2) {
                parseOnDemand();
            }
        }

        // Zero means no timestamp was read; its month and day of zero make no valid Timestamp.
        if (m_timeStamp == 0) {
            return null;
        }

        // 12 bits for year, 4 bits for month, 5 bits for day,
        // 5 bits for hours, 6 bits for minutes,
        // 6 bits for seconds, 10 bits for milliseconds

        long l_yearMask = Long.parseLong("0000011111111111100000000000000000000000000000000000000000000000", 2);
        long l_monthMask = Long.parseLong("0000000000000000011110000000000000000000000000000000000000000000", 2);
        long l_dayMask = Long.parseLong("0000000000000000000001111100000000000000000000000000000000000000", 2);
        long l_hourMask = Long.parseLong("0000000000000000000000000000000000000111110000000000000000000000", 2);
        long l_minuteMask = Long.parseLong("0000000000000000000000000000000000000000001111110000000000000000", 2);
        long l_secondsMask = Long.parseLong("0000000000000000000000000000000000000000000000001111110000000000", 2);
        long l_millisecondsMask = Long.parseLong("0000000000000000000000000000000000000000000000000000001111111111", 2);

        // Each field is masked and shifted down to bit 0: year from bits 47 to 58, month 43 to 46,
        // day 38 to 42, hour 22 to 26, minute 16 to 21, seconds 10 to 15; bits 27 to 37 are never
        // read.
        long l_year = (m_timeStamp & l_yearMask) >> 47;
        long l_month = (m_timeStamp & l_monthMask) >> 43;
        long l_day = (m_timeStamp & l_dayMask) >> 38;
        long l_hour = (m_timeStamp & l_hourMask) >> 22;
        long l_minute = (m_timeStamp & l_minuteMask) >> 16;
        long l_seconds = (m_timeStamp & l_secondsMask) >> 10;
        // Milliseconds use the low 10 bits unshifted, so low bits of 5 print as ".005".
        long l_milliseconds = m_timeStamp & l_millisecondsMask;

        // The pattern matches the text form Timestamp.valueOf expects, with zero padding such as
        // "2021-03-07 09:05:02.005".
        String l_timestampString = String.format("%1$04d-%2$02d-%3$02d %4$02d:%5$02d:%6$02d.%7$03d",
                l_year, l_month, l_day, l_hour, l_minute, l_seconds, l_milliseconds);
        
        // A zero month or day makes valueOf throw IllegalArgumentException, which is why a zero
        // m_timeStamp returns null above.
        return Timestamp.valueOf(l_timestampString);
    }

    public int getNumBytesPerDistanceValue() {
        return m_numBytesPerDistanceValue;
    }

    public int getNumBytesPerIntensityValue() {
        return m_numBytesPerIntensityValue;
    }

    public int getNumBytesPerConfidenceValue() {
        return m_numBytesPerConfidenceValue;
    }

    public int getNumBytesPerZValue() {
        return m_numBytesPerZValue;
    }    
    
    public int getNumBytesTimeStamp() {
        return m_numBytesTimeStamp;
    }

    public int getNumBytesOfFrameNumber() {
        return m_numBytesOfFrameNumber;
    }

    public int getNumBytesOfQuality() {
        return m_numBytesOfQuality;
    }

    public int getNumBytesOfStatus() {
        return m_numBytesOfStatus;
    }

    /**
     *
     * @param numItems - number of pixels in the 2d depthmap.
     */
    public void setNumItems(int numItems) {

        // Takes effect on the next extractDataFromBinarySegment call, where it sets the size of
        // every copied region.
        m_numItems = numItems;

    }

    /**
     * Changing a width after extraction does not resize buffers already copied; it affects only
     * the next extraction.
     */
    public void setNumBytesPerDistanceValue(int numBytesPerDistanceValue) {
                
        m_numBytesPerDistanceValue = numBytesPerDistanceValue;
    }

    public void setNumBytesPerIntensityValue(int numBytesPerIntensityValue) {
        
        m_numBytesPerIntensityValue = numBytesPerIntensityValue;
    }

    public void setNumBytesPerConfidenceValue(int numBytesPerConfidenceValue) {
        
        m_numBytesPerConfidenceValue = numBytesPerConfidenceValue;
    }
    
    public void setNumBytesPerZValue(int numBytesPerZValue) {
        
        m_numBytesPerZValue = numBytesPerZValue;
    }    

    /**
     *
     * @param numberOfComponents - number of depthmap data components.
     */
    public void setNumComponents(int numberOfComponents) {

        // Only stored and returned; the regions extracted depend on the component list, not on
        // this count.
        m_numComponents = numberOfComponents;

    }

    /**
     * Only a value of 4 makes a version 2 header carry a frame number; any other value means no
     * frame number bytes are read.
     */
    public void setNumBytesOfFrameNumber(int numBytesOfFrameNumber) {

        m_numBytesOfFrameNumber = numBytesOfFrameNumber;
    }

    /**
     * Only a value of 1 makes the quality byte get read; the status width works the same way.
     */
    public void setNumBytesOfQuality(int numBytesOfQuality) {

        m_numBytesOfQuality = numBytesOfQuality;
    }

    public void setNumBytesOfStatus(int numBytesOfStatus) {

        m_numBytesOfStatus = numBytesOfStatus;
    }


    /**
     * Replacing the parameters does not recompute m_numItems, which the twelve-argument
     * constructor derived from the old ones.
     */
    @Override
    public void setCameraParameters(ICameraParameters cameraParameters) {

        m_cameraParameters = cameraParameters;

    }

    /**
     * @return is MetaData parsed
     */
    @Override
    public boolean isMetaDataParsed() {
        return m_isMetaDataParsed;
    }

    /**
     * Raw text that parseOnDemand reads for blobs of version below 2; it is null unless a
     * constructor supplied it.
     */
    @Override
    public String getMetaData() {
        return m_metaData;
    }

    @Override
    public ArrayList<IDataComponent> getAvailableComponents() {

        /**
         * Returns the component list itself, not a copy
         */
        return m_components;
    }


}
