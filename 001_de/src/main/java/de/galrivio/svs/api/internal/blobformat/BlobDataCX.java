/*
 * Turns an XML metadata string that describes one depth-map data segment into a component layout,
 * byte widths per value, camera parameters, a frame number and quality and status strings, then
 * packs them into a data object. Call parse first. It unmarshals the XML with JAXB through a SAX
 * reader, then looks up the depth-map data set, its data stream and its device info, and fills the
 * instance fields. getData and the getters only read those fields. A failure before the components
 * are read leaves an empty component list and the parsed flag unchanged, while a missing device
 * info only sets the status to "INVALID".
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
import de.galrivio.svs.api.internal.geometry.Matrix4f;
import de.galrivio.svs.api.internal.sickrecord.DataSetDepthMap;
import de.galrivio.svs.api.internal.sickrecord.FormatDescriptionDepthMap;
import de.galrivio.svs.api.internal.sickrecord.SickRecord;

import java.io.StringReader;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.sax.SAXSource;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/** 
* Class representing one (arbitrary) data segment of a BLOB payload 
* 
*/
public class BlobDataCX implements IBlobData {
	private static final Logger LOGGER = Logger.getLogger(BlobDataCX.class.getName() );
	
	/**
	 * Fixed timestamp width that getData passes to DepthMapData; it is not read from the XML.
	 */
	private static final int NUM_BYTES_TIMESTAMP = 8;

	/**
	 * Null until parse runs, and empty after a parse that stopped early. The order follows the XML
	 * elements, and unknown elements stay in the list as Invalid entries.
	 */
	private ArrayList<IDataComponent> m_components;
	/**
	 * Only getComponents assigns these widths, so each stays 0 when the stream has no component of
	 * that kind. If a kind appears twice, the last one found sets the width.
	 */
	private int m_numBytesPerDistanceValue;
	private int m_numBytesPerIntensityValue;
	private int m_numBytesPerConfidenceValue;
	private int m_numBytesPerZValue;
    private ICameraParameters m_cameraParameter;
    /**
     * -1 means no frame number, both before parsing and when the XML has none.
     */
    private long m_frameNumber = -1;
    private String m_dataQuality;
    private String m_deviceStatus;
	/**
	 * parse only ever sets this to true, at its very end, and getData passes it on as the validity
	 * flag.
	 */
	private boolean m_isParsed = false;

	/**
	 * Parse meta data 
	 */
	@Override
	public void parse(String xmlMetadata) {
		
		SickRecord sickRecord = null;
		
		// Parse data from XML
		try {
			// Each failure below is logged and not rethrown; parse then returns early and the
			// data stays marked as not parsed.
			sickRecord = parseStringJAXB( xmlMetadata );
		} catch (JAXBException e) {
			LOGGER.log( Level.SEVERE, "Data parsing failed. Reason: " + e.getMessage() );   
			m_components = new ArrayList<>();
			return;
		}

		// The data-set and data-stream lookups below each throw when their element is missing.
		// Each exception is caught here, so a partial record ends parsing instead of propagating.
		SickRecord.DataSets dataSets = sickRecord.getDataSets();
		DataSetDepthMap dataSetDepthMap = null;
		try {
			dataSetDepthMap = getDataSetDepthMap( dataSets );
		} catch (Exception e) {
			LOGGER.log( Level.SEVERE, "Data parsing failed. Reason: " + e.getMessage() );  
			m_components = new ArrayList<>();
			return;
		}
		
		FormatDescriptionDepthMap.DataStream dataStream = null;
		try {
			dataStream = getDataStream( dataSetDepthMap );
		} catch (Exception e) {
			LOGGER.log( Level.SEVERE, "Data parsing failed. Reason: " + e.getMessage() );  
			m_components = new ArrayList<>();
			return;
		}
		
		//
		// get information about data stream, assign components etc.
		//
		
		m_components = getComponents( dataStream );
		
		LOGGER.log( Level.INFO, "The data stream contains the following components: " + m_components );
		
		// Width, height, distortion, focal and center values are copied into the returned object
		// now. The camera-to-world list is read again on each matrix request.
		m_cameraParameter = getCameraParameter( dataStream );
		
		m_frameNumber = readFrameNumber( dataStream );
		
		// The result is normalised to GOOD, WARNING, ERROR or INVALID; a missing value also gives
		// INVALID.
		m_dataQuality = readQualityFlag( dataStream );
                
        FormatDescriptionDepthMap.DeviceInfo deviceInfo = null;
		try 
		{
		    // Both the lookup and the status read sit in one try. A record without device info
		    // still finishes parsing, but with status "INVALID".
		    deviceInfo = getDeviceInfo( dataSetDepthMap );
            m_deviceStatus = readStatusFlag( deviceInfo );
		} 
		catch( Exception e )
		{
		    // if there is no device status available, we at least return an invalid state
		    LOGGER.log( Level.WARNING, "There is no status available");
		    m_deviceStatus = "INVALID";
		}
                
		// Parsing successful
		m_isParsed = true;
	}
	
	
	//-------------------------------------------------------------------------

	private ICameraParameters getCameraParameter( FormatDescriptionDepthMap.DataStream dataStream )
	{
	    // Width is taken as the column count and height as the row count.
	    final int numCols = dataStream.getWidth().intValue();
	    final int numRows = dataStream.getHeight().intValue();

        // The distortion terms are copied into final locals so the anonymous classes below can
        // capture them.
        final float k1 = dataStream.getCameraDistortionParams().getK1();
        final float k2 = dataStream.getCameraDistortionParams().getK2();
        final float k3 = dataStream.getCameraDistortionParams().getK3();
        final float p1 = dataStream.getCameraDistortionParams().getP1();
        final float p2 = dataStream.getCameraDistortionParams().getP2();

        // Copied like the values above and returned as it stands by getFocalToRayCross.
        final float f2rc = dataStream.getFocalToRayCross();

        // fx and fy become the focal-length vector, and cx and cy become the center vector.
        final float fx = dataStream.getCameraMatrix().getFX();
        final float fy = dataStream.getCameraMatrix().getFY();
        final float cx = dataStream.getCameraMatrix().getCX();
        final float cy = dataStream.getCameraMatrix().getCY();
        
		// the List<Float> containing data of the CameraToWorldTransform field 
		// is converted into a flat float[] array which is used by the interface class
		final FormatDescriptionDepthMap.DataStream.CameraToWorldTransform ctwt =
		    dataStream.getCameraToWorldTransform();
         
		//
		// return anonymous class instance implementing the ICameraParameter interface
		//
		
		return new ICameraParameters() {
		    // NOTE: members from the enclosing method scope may only be accessed when they are declared final
		    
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
                // Each call builds a new vector over the captured fx and fy.
                return new IVector2f() 
                {
                    @Override
                    public float x() { return fx; }
                    
                    @Override
                    public float y() { return fy; }
                };
            }

            @Override
            public ILensCorrection getCorrection() {
                return new ILensCorrection() 
                {
                    @Override
                    public float getK1() { return k1; }
                    
                    @Override
                    public float getK2() { return k2; }
                    
                    @Override
                    public float getK3() { return k3; }
                    
                    @Override
                    public float getP1() { return p1; }
                    
                    @Override
                    public float getP2() { return p2; }
                };
            }

            @Override
            public IVector2f getCenter() {
                return new IVector2f() 
                {
                    @Override
                    public float x() { return cx; }
                    
                    @Override
                    public float y() { return cy; }
                };
            }

            @Override
            public IMatrix4f getCameraToWorldMatrix() 
            {
                // decode CameraToWorldMatrix
                List<Float> list = ctwt.getValue();
                
                // The array takes the list's length, so every value in the transform is copied in
                // list order.
                final float[] ret = new float[ list.size() ];
                int i = 0;
                Iterator<Float> iter = list.iterator();
                while( iter.hasNext() )
                {
                    ret[i] = iter.next().floatValue();
                    i++;
                }
        		
        		// The flat values go to Matrix4f.rowMajor, and each call builds a new matrix.
        		return Matrix4f.rowMajor( ret );
            }
        };
	}
		
	//-------------------------------------------------------------------------
	
	private SickRecord parseStringJAXB( String xmlString ) throws JAXBException {
		// JAXB annotated class representing the XML data 
		JAXBContext jaxbContext = JAXBContext.newInstance(SickRecord.class);
		Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
		
		InputSource inputSource = new InputSource();
		// A character stream means the parser gets characters directly and does not decode bytes
		// by an encoding declaration in the XML prolog.
		inputSource.setCharacterStream( new StringReader( xmlString ) );
		
		// parser that does not resolve external entities or DTDs
		XMLReader xmlReader;
		try {
			SAXParserFactory parserFactory = SAXParserFactory.newInstance();
			// Namespace awareness gives JAXB the qualified element names it needs to map onto the
			// annotated classes.
			parserFactory.setNamespaceAware( true );
			// These three features turn off external general entities, external parameter entities
			// and loading of an external DTD. setFeature throws when a feature is not supported,
			// which ends up below.
			parserFactory.setFeature( "http://xml.org/sax/features/external-general-entities", false );
			parserFactory.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
			parserFactory.setFeature( "http://apache.org/xml/features/nonvalidating/load-external-dtd", false );
			xmlReader = parserFactory.newSAXParser().getXMLReader();
		} catch (ParserConfigurationException | SAXException e) {
			// Wrapping configuration failures as JAXBException lets parse handle them in its
			// single catch.
			throw new JAXBException( e );
		}
		
		// The configured reader is used instead of the unmarshaller's default input handling. The
		// cast expects the root element to map to SickRecord.
		return (SickRecord) jaxbUnmarshaller.unmarshal( new SAXSource( xmlReader, inputSource ) );
	}
	
	private DataSetDepthMap getDataSetDepthMap( SickRecord.DataSets dataSets ) throws Exception {
		// Matching uses exact class equality, not instanceof, so subclasses are not matched. The
		// first match is returned and any other object is skipped.
		for ( Object objectsFromDataSets : dataSets.getContent() ) {
			if ( objectsFromDataSets.getClass().equals(DataSetDepthMap.class) ) {
				return (DataSetDepthMap) objectsFromDataSets;
			}
		}
		throw new Exception( "Could not retrieve DataSetDepthMap from XML metadata." );
	}
	
   	private FormatDescriptionDepthMap.DataStream getDataStream( DataSetDepthMap dataSetDepthMap ) throws Exception {
		// This one list holds the timestamp, version, data stream and device info entries, and
		// getDeviceInfo scans the same list.
		List<Object> listFromFormatDescriptionDepthMap = dataSetDepthMap.getFormatDescriptionDepthMap().getTimestampUTCOrVersionOrDataStream();
		for ( Object objectsFromFormatDescriptionDepthMap : listFromFormatDescriptionDepthMap ) {
			if ( objectsFromFormatDescriptionDepthMap.getClass().equals(FormatDescriptionDepthMap.DataStream.class) ) {
				return (FormatDescriptionDepthMap.DataStream) objectsFromFormatDescriptionDepthMap;
			}
		}
		throw new Exception( "Could not retrieve DataStream from XML metadata." );
	}

	/**
	 * Same scan as getDataStream, but for DeviceInfo. parse treats its exception as a warning and
	 * does not abort.
	 */
	private FormatDescriptionDepthMap.DeviceInfo getDeviceInfo( DataSetDepthMap dataSetDepthMap ) throws Exception {
		List<Object> listFromFormatDescriptionDepthMap = dataSetDepthMap.getFormatDescriptionDepthMap().getTimestampUTCOrVersionOrDataStream();
		for ( Object objectsFromFormatDescriptionDepthMap : listFromFormatDescriptionDepthMap ) {
			if ( objectsFromFormatDescriptionDepthMap.getClass().equals(FormatDescriptionDepthMap.DeviceInfo.class) ) {
				return (FormatDescriptionDepthMap.DeviceInfo) objectsFromFormatDescriptionDepthMap;
			}
		}
		throw new Exception( "Could not retrieve DeviceInfo from XML metadata." );
	}

	private ArrayList<IDataComponent> getComponents (FormatDescriptionDepthMap.DataStream dataStream)
	{
		// The components keep the element order of this list.
		List<Object> listOfElements = dataStream.getZOrDistanceOrIntensity();
		ArrayList<IDataComponent> listOfComponents = new ArrayList<>();

		for ( Object componentValue : listOfElements ) 
		{
			// prepare reading the component
			DataComponent l_component;
			
			if ( componentValue.getClass().equals(FormatDescriptionDepthMap.DataStream.Distance.class ) ) 
			{
			    FormatDescriptionDepthMap.DataStream.Distance distance = (FormatDescriptionDepthMap.DataStream.Distance) componentValue;
				
				// The type string comes from the element value's toString. DataComponent derives
				// the byte count from it, and that count becomes this kind's width.
				l_component = new DataComponent( IDataComponent.Name.Distance, distance.getValue().toString() );
				listOfComponents.add( l_component );
				m_numBytesPerDistanceValue = l_component.getNumBytesFromType();
			} 
			else if ( componentValue.getClass().equals(FormatDescriptionDepthMap.DataStream.Intensity.class) ) 
			{
			    FormatDescriptionDepthMap.DataStream.Intensity intensity = (FormatDescriptionDepthMap.DataStream.Intensity) componentValue;

				l_component = new DataComponent( IDataComponent.Name.Intensity, intensity.getValue().toString() );
				listOfComponents.add( l_component );
				m_numBytesPerIntensityValue = l_component.getNumBytesFromType();
			} 
			else if ( componentValue.getClass().equals(FormatDescriptionDepthMap.DataStream.Confidence.class) ) 
			{
			    FormatDescriptionDepthMap.DataStream.Confidence confidence = (FormatDescriptionDepthMap.DataStream.Confidence) componentValue;

                l_component = new DataComponent( IDataComponent.Name.Confidence, confidence.getValue().toString() );
				listOfComponents.add( l_component );
				m_numBytesPerConfidenceValue = l_component.getNumBytesFromType();
			} 
			else if ( componentValue.getClass().equals(FormatDescriptionDepthMap.DataStream.Z.class) ) 
			{
			    FormatDescriptionDepthMap.DataStream.Z z = (FormatDescriptionDepthMap.DataStream.Z) componentValue;

				l_component = new DataComponent( IDataComponent.Name.Z, z.getValue().toString() );
				listOfComponents.add( l_component );
				m_numBytesPerZValue = l_component.getNumBytesFromType();
			} 
			else 
			{
			    // unsupported components are added as invalid
				l_component = new DataComponent( IDataComponent.Name.Invalid, "Unknown" );
				// The Invalid entry keeps a place in the list but sets no byte width.
				listOfComponents.add( l_component );
			}
		}

		return listOfComponents;
	}
	
	//-------------------------------------------------------------------------
	
    // read frame number (may be null)
    
	private long readFrameNumber( FormatDescriptionDepthMap.DataStream dataStream )
	{
	    // Null when the XML has no frame number element.
	    BigInteger l_frameNumber = dataStream.getFrameNumber();
	    if( l_frameNumber != null )
	    {
	        return l_frameNumber.longValue();
	    }

	    LOGGER.info( "Frame number not available." );
	    
	    return -1;
	}
	
    //-------------------------------------------------------------------------
    
    // read data quality flag (as string representation) (may be null)
    
    private String readQualityFlag( FormatDescriptionDepthMap.DataStream dataStream )
    {
        // Matching ignores case, so "good" returns "GOOD". Null or an unlisted value such as "OK"
        // returns "INVALID".
        String l_quality = dataStream.getQuality();
        if ( l_quality != null ) 
        {
            if( l_quality.equalsIgnoreCase( "GOOD" ) )
            {
                return "GOOD";
            }
            if( l_quality.equalsIgnoreCase( "WARNING" ) )
            {
                return "WARNING";
            }
            if( l_quality.equalsIgnoreCase( "ERROR" ) )
            {
                return "ERROR";
            }
            
            // invalid quality flag received
            return "INVALID";
        }

        // no quality flag available
        return "INVALID";
    }
    
    //-------------------------------------------------------------------------
    
    // read status flag from XML MetaData
        
	private String readStatusFlag( FormatDescriptionDepthMap.DeviceInfo deviceInfo )
	{
	    // The accepted set differs from the quality flag: OK and INFO are accepted here and GOOD
	    // is not. So "info" returns "INFO", while "GOOD" returns "INVALID".
	    String l_status = deviceInfo.getStatus();
	    if ( l_status != null ) 
	    {
	        if( l_status.equalsIgnoreCase( "OK" ) )
	        {
	            return "OK";
	        }
	        if( l_status.equalsIgnoreCase( "INFO" ) )
	        {
	            return "INFO";
	        }
	        if( l_status.equalsIgnoreCase( "WARNING" ) )
	        {
	            return "WARNING";
	        }
	        if( l_status.equalsIgnoreCase( "ERROR" ) )
	        {
	            return "ERROR";
	        }
	        
	        // invalid status flag received
	        return "INVALID";
        }
      
	    // no status flag available
	    return "INVALID";
	}
    
    //-------------------------------------------------------------------------
    
	public int getNumberOfComponents() {
		// The count includes Invalid placeholder entries, which keeps it equal to the list length
		// passed along in getData.
		return m_components.size();
	}
	
	/**
	 * Each call builds a new Data from the current fields. After a parse that stopped early, the
	 * camera parameters may be null and the byte widths 0. The three -1 arguments are fixed values
	 * that this class does not derive.
	 */
	@Override
	public IData getData() {
		// create new IData object from the parsed Blob data
		// and return IData object 
		// Note: ownership of IData object is transferred to the caller
		IData data = new Data();
		((Data) data).setDepthMapData(
		    new DepthMapData( m_cameraParameter,
							  getNumberOfComponents(), 
		                      m_components, 
		                      m_numBytesPerDistanceValue, 
		                      m_numBytesPerIntensityValue, 
		                      m_numBytesPerConfidenceValue,
		                      m_numBytesPerZValue, 
		                      NUM_BYTES_TIMESTAMP, 
		                      -1,
		                      -1,
		                      -1,
		                      m_isParsed // if parsing was unsuccessful we return no valid data
		                      ));
		return data;
	}
	
    /**
     * 0 before parse, or when the stream has no Distance component; the other width getters follow
     * the same rule for their kinds.
     */
    public int getNumBytesPerDistanceValue() { return m_numBytesPerDistanceValue; }

    public int getNumBytesPerIntensityValue() { return m_numBytesPerIntensityValue; }

    public int getNumBytesPerConfidenceValue() { return m_numBytesPerConfidenceValue; }
    
    public int getNumBytesPerZValue() { return m_numBytesPerZValue; }
	
    /**
     * Null until a parse reaches the data stream.
     */
    public ICameraParameters getCameraParameter() { return m_cameraParameter; }

    /**
     * Get frame number (returns -1 when not available).
     */
    public long getFrameNumber() { return m_frameNumber; }
    
    /**
     * Null if parse stopped before the data stream. Otherwise it is GOOD, WARNING, ERROR or
     * INVALID.
     */
    public String getQuality() { return m_dataQuality; }
    
	/**
	 * Null if parse stopped before this point. Otherwise it is OK, INFO, WARNING, ERROR or
	 * INVALID.
	 */
	public String getStatus() { return m_deviceStatus; }
}
