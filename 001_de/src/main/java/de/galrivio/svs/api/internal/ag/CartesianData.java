package de.galrivio.svs.api.internal.ag;

import de.galrivio.svs.api.IData;
import de.galrivio.svs.api.ag.ICartesianData;
import de.galrivio.svs.api.geometry.IVector3f;
import de.galrivio.svs.api.internal.Data;
import de.galrivio.svs.api.internal.blobformat.BlobDataAG;
import de.galrivio.svs.api.internal.geometry.SimpleVector3f;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Point cloud and confidence values parsed from one binary Cartesian segment; after a parse both
 * lists have the same length.
 */
public class CartesianData extends Data implements ICartesianData, IData 
{

	// Set of logger functionalities
	private static final Logger LOGGER = Logger.getLogger(CartesianData.class.getName());

	// Set this value, if the meta information got parsed at least once
	private boolean m_isMetaDataParsed;

	private BlobDataAG m_blobData;
	
	/**
	 * 65535 is the largest unsigned 16-bit value, so a raw value of 65535 maps to 100 percent and
	 * 32767.5 maps to 50.
	 */
	private static final float MAX_CONFIDENCE = (float)((1<<16)-1);
	
	private List<IVector3f> m_pointCloud;
	private List<Float> m_confidenceValues;

	public CartesianData(BlobDataAG blobData) 
	{
		m_isMetaDataParsed = false;
		m_blobData = blobData;
		m_pointCloud = Collections.synchronizedList(new ArrayList<IVector3f>());
		m_confidenceValues = Collections.synchronizedList(new ArrayList<Float>());
	}

	public CartesianData(ICartesianData cartesianData)
	{
		// The argument must be a CartesianData or the cast throws. The new object shares its blob
		// data and lists rather than copying them.
		this(((CartesianData) cartesianData).m_blobData, ((CartesianData) cartesianData).m_pointCloud, ((CartesianData) cartesianData).m_confidenceValues);
	}

	public CartesianData(BlobDataAG blobData, List<IVector3f> points, List<Float> confidenceValues)
	{
		m_isMetaDataParsed = false;
		m_blobData = blobData;
		m_pointCloud = points;
		m_confidenceValues = confidenceValues;
	}

	public void extractDataFromBinarySegment(ByteBuffer blob) 
	{
		{
			LOGGER.log(Level.FINE,"Start reading binary data:");
			// read the length, compared with the length at the end
			int l_length = blob.order(ByteOrder.LITTLE_ENDIAN).getInt();
			LOGGER.log(Level.FINE,"Length = " + l_length);
			// read the timestamp, but we don't use it here
			long l_timestamp = blob.order(ByteOrder.LITTLE_ENDIAN).getLong();
			LOGGER.log(Level.FINE,"Timestamp = " + l_timestamp);
			// read the version, but we don't use it here
			short l_version = blob.order(ByteOrder.LITTLE_ENDIAN).getShort();
			LOGGER.log(Level.FINE,"Version = " + l_version);
			// read out the number of XYZI triplets
			int l_numberOfPoints = 0;
			// Only a 4-byte count is read. With any other size the count stays 0 and both lists
			// end up empty.
			if(m_blobData.getCartesianDataLengthNumBytes() == 4)
			{
			    l_numberOfPoints = blob.getInt();	
			    LOGGER.log(Level.FINE,"Number of points = " +l_numberOfPoints);
			}
					    
			int l_i;
			float l_x;
			float l_y;
			float l_z;
			float l_intensity;
			LOGGER.log(Level.FINE,"Reading " + l_numberOfPoints + " XYZI point values: ");
			// Clearing also empties any copy made by the copy constructor, since that copy shares
			// these lists.
			m_pointCloud.clear();
			m_confidenceValues.clear();
			// loop over the individual points
			for(l_i=0; l_i<l_numberOfPoints; ++l_i)
			{
				// Each point takes 16 bytes: x, y and z floats, then a raw intensity float.
				l_x=blob.getFloat();
				l_y=blob.getFloat();
				l_z=blob.getFloat();
				IVector3f l_p = new SimpleVector3f(l_x, l_y, l_z);
				m_pointCloud.add(l_p);
				LOGGER.log(Level.FINE,"Added point: " + l_p);
				l_intensity=blob.getFloat();
				float l_confidence = (l_intensity / MAX_CONFIDENCE) * 100; // map the confidence to [0,100]
				m_confidenceValues.add(l_confidence);
			}
			
			// Still got the extra value (unused)
			blob.getInt();
	
			// read the total number of bytes (for debugging)
			int l_lengthAtEnd = blob.order(ByteOrder.LITTLE_ENDIAN).getInt();
			// A mismatch is only logged; the parsed points are kept.
			if(l_lengthAtEnd != l_length)
			{
				LOGGER.log(Level.WARNING, "Length at end: " + l_lengthAtEnd + " != " + l_length + " (length)");
			}
		}

		super.setCartesianData(this);
	}
	
	@Override
	public void setMetaData(String metaData) 
	{
	}
	
	@Override
	public boolean isMetaDataParsed()
	{
		return m_isMetaDataParsed;
	}
	
	@Override
	public void setMetaDataParsed(boolean state) 
	{
		this.m_isMetaDataParsed = state;
	}

	@Override
	public List<IVector3f> getPointCloud()
	{
		return m_pointCloud;
	}

	@Override
	public List<Float> getConfidenceValues()
	{
		return m_confidenceValues;
	}
}
