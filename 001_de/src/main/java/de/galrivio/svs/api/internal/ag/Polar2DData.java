package de.galrivio.svs.api.internal.ag;

import de.galrivio.svs.api.IData;
import de.galrivio.svs.api.ag.IPolar2DData;
import de.galrivio.svs.api.internal.Data;
import de.galrivio.svs.api.internal.blobformat.ScanBlobData;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 2D polar scan data.
 * 
 * Class to store polar scan data.
 *  
 */
public class Polar2DData  extends Data implements IPolar2DData, IData{
  
  private static final Logger LOGGER = Logger.getLogger(Polar2DData.class.getName());
    
  /**
   * Defines if meta data was parsed. 
   */
  private boolean m_isMetaDataParsed = false;
  
  /**
   * Holds the scan blob data.
   */
  private ScanBlobData m_scanBlobData;
  
  /**
   * Start angle of first polar point.
   */
  private float m_startAngle;
  
  /**
   * Angle between two neighboring points (and also between last and first point).
   */
  private float m_angularResolution;
  
  /**
   * Needed for accessing the list.
   */
  private final ReentrantLock m_lock = new ReentrantLock();

  /**
   * List to hold the polar data as short.
   */
  private List<Short>  m_shortData      = Collections.synchronizedList(new ArrayList<Short>());

  /**
   * List to hold the polar data as Byte.
   */
  private List<Byte>   m_byteData       = Collections.synchronizedList(new ArrayList<Byte>());
  
  /**
   * List to hold the polar data as float.
   */
  private List<Float>  m_floatData      = Collections.synchronizedList(new ArrayList<Float>());

  /**
   * List to hold the polar confidence data.
   * Confidence of each point (from 0.0 to 100.0)
   */
  private List<Float>  m_confidenceData = Collections.synchronizedList(new ArrayList<Float>());

  
  /**
   * Constructor. 
   */
  public Polar2DData(ScanBlobData scanBlobData) {
    // Angles stay 0 and the lists start empty until extractDataFromBinarySegment fills them.
    // scanBlobData must be non-null before that call.
    m_scanBlobData = scanBlobData;
    m_floatData = Collections.synchronizedList(new ArrayList<Float>());
    m_shortData = Collections.synchronizedList(new ArrayList<Short>());
    m_byteData  = Collections.synchronizedList(new ArrayList<Byte>());
    m_confidenceData = Collections.synchronizedList(new ArrayList<Float>());
    
  }
  
  /**
   * Constructor.
   * @param angleOfFirstDataPoint Angle of first data point.
   * @param angularResolution Angular resolution
   * @param floatData   Data.
   * @param confidenceData Confidence data.
   */
  public Polar2DData(float angleOfFirstDataPoint, float angularResolution, 
      List<Float> floatData, List<Float> confidenceData){
    // The given lists are stored, not copied, so changes through either reference are seen by
    // both. m_scanBlobData stays null here, so setBlobData must be called before extracting from a
    // blob.
    m_floatData = floatData;
    m_startAngle = angleOfFirstDataPoint;
    m_angularResolution = angularResolution;
    m_confidenceData = confidenceData;    
  }
  
  /**
   * Constructor. 
   * @param other the other Polar2DData object which shall be 
   * copied to a new object.
   */
  public Polar2DData(IPolar2DData other) {
    // other must be a Polar2DData or the cast throws ClassCastException. The new object shares
    // other's float and confidence lists rather than holding copies of them.
    this(((Polar2DData)other).m_startAngle, 
         ((Polar2DData)other).m_angularResolution, 
         ((Polar2DData)other).m_floatData, 
         ((Polar2DData)other).m_confidenceData);
  }
  
  
  /**
   * Set blob data.
   * 
   * @param scanBlobData blob data
   */
  public void setBlobData(ScanBlobData scanBlobData){
    m_scanBlobData = scanBlobData;
  }
  
  
  /**
   * Extracts polar point data from the given binary polar segment.
   * @param blob The polar blob data.
   */
  public void extractDataFromBinarySegment(ByteBuffer blob){
    int numBytesPerScanValue;
    int numBytesScanData;
    int length;
    long timeStamp;
    float scale;
    float offset;
    int scanCounter;
    int syscountScan;
    short deviceID;
    float scanFrequency;
    float measFrequency;
    float startAngle;
    float angularResolution;
    
    LOGGER.log(Level.FINE, "Start reading binary data:");
    
    // ByteBuffer.order changes the order of blob itself, so this and every later read, including
    // those without an explicit order, are little-endian. The caller's buffer is left
    // little-endian after return.
    length = blob.order(ByteOrder.LITTLE_ENDIAN).getInt();
    LOGGER.log(Level.FINE, "Length = " + length);
    
    timeStamp = blob.order(ByteOrder.LITTLE_ENDIAN).getLong();
    LOGGER.log(Level.FINE, "Timestamp = " + timeStamp);
    
    // The reads follow the blob layout field by field. Each get advances the position, so removing
    // or reordering a read shifts every later field, even for values that are only logged.
    deviceID = blob.getShort();
    LOGGER.log(Level.FINE, "Device ID = " + deviceID + " --> scanLine2D.SetDeviceID( 0 );");
    
    scanCounter = blob.getInt();
    LOGGER.log(Level.FINE, "ScanCounter = " + scanCounter + " --> ??");
    
    syscountScan = blob.getInt();
    LOGGER.log(Level.FINE, "SyscountScan = " + syscountScan + " --> ??");
    
    scanFrequency = blob.getFloat();
    LOGGER.log(Level.FINE, "ScanFrequency = " + scanFrequency + " --> scanLine2D.SetScanFrequencyHZ( 30 )");
    
    measFrequency = blob.getFloat();
    LOGGER.log(Level.FINE, "MeasFrequency = " + measFrequency + " --> ??");
    
    // The start angle is in the blob only when the scan blob reports 4 bytes for it. Otherwise
    // nothing is consumed and the current start angle is kept.
    int startAngleSizeInBytes = m_scanBlobData.getStartAngleSizeInBytes();
    if(startAngleSizeInBytes == 4) {
      startAngle = blob.order(ByteOrder.LITTLE_ENDIAN).getFloat();
      LOGGER.log(Level.FINE, "StartAngle = " + startAngle);
      setStartAngle(startAngle);
    }
    
    // Same rule for the angular resolution.
    int angularResolutionSizeInBytes = m_scanBlobData.getAngularResolutionSizeInBytes();
    if(angularResolutionSizeInBytes == 4) {
      angularResolution = blob.order(ByteOrder.LITTLE_ENDIAN).getFloat();
      LOGGER.log(Level.FINE, "AngularResolution = " + angularResolution);
      setAngularResolution(angularResolution);
    }
    
    scale = blob.getFloat();
    LOGGER.log(Level.FINE, "Scale = " + scale + " --> 1 seems OK as default");
    
    offset = blob.getFloat();
    LOGGER.log(Level.FINE, "Offset = " + offset + " --> 0 seems OK as default");
    
    numBytesPerScanValue = m_scanBlobData.getScanDataBytesPerValue();
    numBytesScanData = m_scanBlobData.getScanDataLengthInBytes();
    // Number of scan values: for example, 1000 bytes at 4 bytes per value gives 250. The same
    // count drives the confidence loop below. A per-value size of 0 throws ArithmeticException.
    int len = numBytesScanData / numBytesPerScanValue;
    int index = 0;
    
    if(numBytesPerScanValue == 4) {

      /* update data in sync block to avoid corruption */
      m_lock.lock();
      try{
        // Clearing and refilling under m_lock keeps two concurrent extractions from interleaving
        // on this list. The getters do not take the lock.
        m_floatData.clear();
        
        LOGGER.log(Level.FINE, "Reading " + len + " float values: ");
        for (index = 0; index < len; ++index) {
          final float value = blob.getFloat();
          m_floatData.add(value);

          LOGGER.log(Level.FINE, String.valueOf(value));
        }
        
      } finally {
        m_lock.unlock();
      }
      
    } else if(numBytesPerScanValue == 2) {
      // Short and byte values are stored without m_lock, and a warning is logged for every value
      // read.
      getShortData().clear();
      for (index = 0; index < len; ++index){ 
        m_shortData.add(blob.getShort()); 
        LOGGER.log(Level.WARNING, "Unexpected data format");
      }
      
    } else if(numBytesPerScanValue == 1) { 
      getByteData().clear();
      for (index = 0; index < len; ++index) {
        m_byteData.add(blob.get());
        LOGGER.log(Level.WARNING, "Unexpected data format");
      }
    }
    
    /* RSSI start angle and angular resolution */
    float rssi_startAngle = blob.getFloat();
    // These RSSI values overwrite the start angle and angular resolution read from the header, so
    // the getters report the RSSI ones.
    setStartAngle(rssi_startAngle);
    
    float rssi_angularResolution = blob.getFloat();
    setAngularResolution(rssi_angularResolution);
    
    /* reflectivity */
    blob.getFloat(); //reflectivityScaleFactor
    // This read and the previous one only step over the reflectivity fields, so the confidence
    // block starts at the right position.
    blob.getFloat(); //reflectivityScaleOffset
    
    
    /* update data in sync block to avoid corruption */
    m_lock.lock();
    try {
      /* read confidence, scaled from 0..65535 to 0.0 to 100.0. */
      index = 0;
      m_confidenceData.clear();
      final float maxConfidence = 65535.0f;
      for (; index < len; ++index) {
        final float value = blob.getFloat();
        // Example: a raw value of 13107 becomes 13107 / 65535 * 100 = 20.0, and 65535 becomes
        // 100.0.
        m_confidenceData.add(value / maxConfidence * 100.0f);
      }
    } finally {
      m_lock.unlock();
    }
    
    // The value is dropped, but the read is needed to reach the trailing length.
    blob.getInt();//numOverlappingScans
    
    int lengthAtEnd = blob.order(ByteOrder.LITTLE_ENDIAN).getInt();
    // The trailing length should match the leading one. A mismatch is only logged and the parsed
    // data is kept.
    if(lengthAtEnd != length) {
      LOGGER.log(Level.WARNING, "Length at end: " + lengthAtEnd + " != " + length + " (length)");
    }
    // Called last, after every list and angle has been updated.
    super.setPolarScanData(this);
  }
  
 
  @Override
  public void setMetaData(String lastMetaData) {
  }

  
  @Override
  public boolean isMetaDataParsed() {
    // False until setMetaDataParsed(true) is called.
    return m_isMetaDataParsed;
  }

  
  @Override
  public void setMetaDataParsed(boolean isMetaDataParsed) {
    m_isMetaDataParsed = isMetaDataParsed;
  }
  
  @Override
  public float getAngleOfFirstDataPoint() {
    return m_startAngle;
  }
  
  /**
   * Set m_startAngle.
   * 
   * @param startAngle the startAngle to set
   */
  public void setStartAngle(float startAngle) {
    m_startAngle = startAngle;
  }
  
  @Override
  public float getAngularResolution() {
    return m_angularResolution;
  }
  
  /**
   * Set m_angularResolution.
   * @param angularResolution the angularResolution to set
   */
  public void setAngularResolution(float angularResolution) {
    this.m_angularResolution = angularResolution;
  }
  
  /**
   * Return the short scan data list. 
   */
  public List<Short> getShortData() {
    return m_shortData;
  }

  /**
   * Return the byte scan data list. 
   */
  public List<Byte> getByteData() {
    return m_byteData;
  }
  
  @Override
  public  List<Float> getFloatData() {
    // Returns the live list, not a copy. Its contents are replaced on the next extraction.
    return m_floatData;
  }
  
  @Override
  public List<Float> getConfidenceData() {
    return m_confidenceData;
  }
}
