package de.galrivio.svs.api.ag;

import de.galrivio.svs.api.camera.ICameraParameters;
import de.galrivio.svs.api.data.IDataComponent;

import java.nio.ByteBuffer;
import java.sql.Timestamp;
import java.util.ArrayList;

/**
 * A Data-Package Interface for the VisionaryT classes
 *
 */
public interface IDepthMapData {

    /**
     * Get all available Components within 
     * the DataPackage
     * @return ArrayList<IDataComponent> of the Components
     */
    public ArrayList<IDataComponent> getAvailableComponents();

    /**
     * Get Distance Component ByteBuffer
     * @return ByteBuffer of Distance Data.
     */
    public ByteBuffer getDistanceData();
    
    /**
     * Returns the raw Distance Data length
     * @return size of raw distance ByteBuffer
     */
    public int getDistanceDataSizeInBytes();

    /**
     * Get the Intensity Component ByteBuffer
     * @return ByteBuffer of Intensity Data.
     */
    public ByteBuffer getIntensityData();

    /**
     * Returns the raw Intensity Data length
     * @return size of raw Intensity ByteBuffer
     */
    public int getIntensityDataSizeInBytes();
    
    /**
     * Get the Confidence Component ByteBuffer
     * @return ByteBuffer of Confidence Data.
     */
    public ByteBuffer getConfidenceData();

    /**
     * Returns the raw Confidence Data length
     * @return size of raw Confidence ByteBuffer
     */
    public int getConfidenceDataSizeInBytes();

    /**
     * Get Z Component Data
     * @return ByteBuffer of Z Data.
     */
    public ByteBuffer getZData();

    /**
     * Returns the raw Z Data Data length
     * @return size of Z ByteBuffer
     */
    public int getZDataSizeInBytes();

    /**
     * Get the Frame Number of this Data set
     * @return Frame Number of type long.
     */
    public long getFrameNumber();

    /**
     * Get the Acq Info of this Data set
     * @return AcqInfo as a String.
     */
    public String getDataQuality();

    /**
     * Get Status of this Data set
     * @return Status as a String.
     */
    public String getStatus();

    /** Get the Timestamp of this Data Set.
     * 
     * @return SOPAS TimeStamp
     */
    public Timestamp getTimestamp();

    /**
     * Returns the Number of Components within the Data Package
     *
     * @return integer of the number of Components
     */
    public int getNumComponents();

    /**
     * Returns the IntegratedTransformationParams (camera parameter) used for
     * calculation of the Depth Map of this data set.
     *
     * @return IntegratedTransformationParams (camera parameter)
     */
    public ICameraParameters getCameraParameters();

    /**
     * Sets the IntegratedTransformationParams (camera parameter) used for
     * calculation of the Depth Map of this data set.
     *
     * @param cameraParameters camera parameter
     */
    public void setCameraParameters(ICameraParameters cameraParameters);

}
