package de.galrivio.svs.api.internal.blobformat;

import com.google.common.base.Preconditions;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * A segment parser that allows to parse blobs with arbitrary segment
 * formats with no guarantees
 */
public class CommonSegmentParser {

	/**
	 * Blob IDs are read from the first two bytes. ID 0 selects the offset-only layout; any other
	 * ID selects the layout with change counters.
	 */
	public static final short DEFAULT_2D_BLOB_ID = 0;
	public static final short DEFAULT_3D_BLOB_ID = 1;
	
	/**
	 * An offset of 0 marks a segment as absent rather than a real start.
	 */
	private final static int DATA_NOT_AVAILABLE = 0;
	private final static int SIZEOF_SHORT = 2;
	private final static short MIN_NUM_SEGMENTS_2D = 1;
	private final static short MIN_NUM_SEGMENTS_3D = 2;
	/**
	 * Sentinel meaning any blob ID is accepted.
	 */
	private final static int DONT_CARE_SEGMENT_FORMAT = -1;
	
	/** Blob ID */
	private short m_blobId;
	/** Blob format */
	private final int m_segmentFormat;
	/** mother blob */
	private ByteBuffer m_blob;
	
	
	
	/**
	 * Constructor
	 * 
	 * @param segmentFormat Format the blob must have
	 */
	public CommonSegmentParser(int segmentFormat) {
		m_segmentFormat = segmentFormat;
	}
	
	/**
	 * Constructor
	 * 
	 * The parsed blobs will have arbitrary segmentFormats
	 */
	public CommonSegmentParser() {
		m_segmentFormat = DONT_CARE_SEGMENT_FORMAT;
	}

	/**
	 * Parses the blob and creates a list of blob segments
	 * 
	 * @param blob
	 * @return list of blob segments
	 * @throws BlobSegmentParserException 
	 */
	public IParsedSegments parse(ByteBuffer blob) throws BlobSegmentParserException{

		// The buffer is kept so setupBlob can slice views of it. checkNotNull throws
		// NullPointerException for a null blob.
		m_blob = blob;
		
		Preconditions.checkNotNull(blob,"Received BLOB cannot be null");
		
		// Byte order and position are changed on the caller's own buffer. After parsing, its
		// position rests just past the header.
		blob.order(ByteOrder.BIG_ENDIAN);
		blob.rewind();
		
		// first two bytes are blob id, rest is segment depending.
		if (blob.capacity() >= SIZEOF_SHORT){
			// A blob shorter than two bytes is rejected before any ID is read.
			m_blobId = blob.getShort();
			
			if ((m_segmentFormat == DONT_CARE_SEGMENT_FORMAT) ||
			    (m_blobId == m_segmentFormat))  {
				// All good, move on and parse the segments
			} else {
				throw new BlobSegmentParserException(
						"Received blob is of incorrect segment format");
			}
		} else {
			// not enough data in blob.
			throw	new BlobSegmentParserException("Received blob is too short.");
		}
		
		List<BlobSegment> blobSegments;
		
		if (m_blobId == DEFAULT_2D_BLOB_ID){
			blobSegments = handleOldFormat(blob);
		} else {
			blobSegments = handleNewFormat(blob);
		}

		return new ParsedSegments(blobSegments);
	}
	

	/**
	 * Handles the old segment format
	 * 
	 * Byte[0..1]: Number of segments as uint_16
	 * Byte[2..m]: uint_32 offsets that define the start and end of
	 * each segment relative to the beginning of the blob.
	 * 
	 * @param blob
	 * @return list of blob segments
	 * @throws BlobSegmentParserException if the blob has too few segments
	 */
	private List<BlobSegment> handleOldFormat(ByteBuffer blob) throws BlobSegmentParserException {
		// get number of segments:
		short numSegments = blob.getShort();
		
		// numSegments is a signed short, so counts above 32767 read as negative (0x8000 gives
		// -32768) and are rejected here as too few.
		if (numSegments < MIN_NUM_SEGMENTS_2D){
			throw new BlobSegmentParserException("Received blob with too few segments: " +
										numSegments +
										", but "+ MIN_NUM_SEGMENTS_2D +" is required");
		}
		
		// create the resulst array
		List<BlobSegment> blobSegments = new ArrayList<BlobSegment>();
		
		// Reading offsets past the end of the buffer throws BufferUnderflowException, not
		// BlobSegmentParserException.
		List<Integer> l_offsets = new ArrayList<Integer>();			
						
		// read offsets
		for (int i = 0; i < numSegments; i++){
			// read offset
			l_offsets.add(blob.getInt());
		}
				
		for (int i = 0; i < numSegments; i++){
			// read next offset to get capacity of this segment
			int offset = l_offsets.get(i);
			if (offset == DATA_NOT_AVAILABLE) {
				blobSegments.add(createBlobSegment(0, 0));
			} else {
				// A segment ends where the next present segment starts, and the last one runs to
				// the end of the blob. Offsets [10, 0, 40] in a 100-byte blob give 10..40, empty,
				// and 40..100.
				int end = firstNonZero(l_offsets, blob.limit(), i + 1);
				checkSegmentBounds(offset, end, blob.limit());
				blobSegments.add(createBlobSegment(offset, end));
			}
		}
		
		return blobSegments;
	}

	
	private BlobSegment createBlobSegment(int start, int end) {
		// allocate same blob with same position and limit, as a separate view.
		ByteBuffer blob = setupBlob(start, end);
		
		return new BlobSegment(blob);
	}

	/**
	 * Creates and configures a blob segment. The segment is a view
	 * to the original blob, so modifications to the bytes (not
	 * the positions and limits) will affect the original
	 * blob. The changedCounter is stored, and can be accessed later.
	 * 
	 * @param start position 
	 * @param end position
	 * @param changedCounter change counter of the segment as read from the blob
	 * @return configured blob segment
	 */
	private BlobSegment createBlobSegment(int start, int end, int changedCounter) {
		// allocate same blob with same position and limit, as a separate view.
		ByteBuffer blob = setupBlob(start, end);
		
		return new BlobSegment(blob, changedCounter);
	}

	/**
	 * Returns a view sharing the blob's bytes, with position 0 and covering [start, end). For
	 * example, start 10 and end 40 give 30 bytes. m_blob's position is restored afterwards.
	 */
	private ByteBuffer setupBlob(int start, int end) {
		// allocate same blob with same position and limit, as a separate view.
		int l_position = m_blob.position();
		m_blob.position(start);
		ByteBuffer blob = m_blob.slice();
		blob.limit(end - start);
		m_blob.position(l_position);
		return blob;
	}
	
	/**
	 * Handles the new segment format
	 * 
	 * Byte[0..1]: Number of segments as uint_16
	 * Byte[2..m]: pairs of uint_32: <offset, changedCounter> to define the
	 * start and end of the segment relative to the beginning of the blob.
	 * 
	 * @param blob
	 * @return list of blob segments
	 * @throws BlobSegmentParserException if the blob has too few segments
	 */
	private List<BlobSegment> handleNewFormat(ByteBuffer blob) throws BlobSegmentParserException {
		// get number of segments:
		short numSegments = blob.getShort();
		
		// A blob in this layout needs at least two segments; counts above 32767 read as negative
		// and fail here too.
		if (numSegments < MIN_NUM_SEGMENTS_3D){
			throw new BlobSegmentParserException("Received blob with too few segments: " +
										numSegments +
										", but "+ MIN_NUM_SEGMENTS_3D +" is required");
		}
		
		// create the resulst array
		List<BlobSegment> blobSegments = new ArrayList<BlobSegment>();
		
		List<Integer> l_offsets = new ArrayList<Integer>();
		List<Integer> l_changedCounter = new ArrayList<Integer>();
						
		// read offsets
		for (int i = 0; i < numSegments; i++){
			// read offset
			l_offsets.add(blob.getInt());
			// Each entry is 8 bytes: a 4-byte offset followed by a 4-byte change counter.
			l_changedCounter.add(blob.getInt());
		}
				
		for (int i = 0; i < numSegments; i++){
			// read next offset to get capacity of this segment
			int offset = l_offsets.get(i);
			if (offset == DATA_NOT_AVAILABLE) {
				// Absent segments keep their change counter and their index in the list.
				blobSegments.add(createBlobSegment(0, 0, l_changedCounter.get(i)));
			} else {
				int end = firstNonZero(l_offsets, blob.limit(), i + 1);
				checkSegmentBounds(offset, end, blob.limit());
				blobSegments.add(createBlobSegment(offset,
							   end,
							   l_changedCounter.get(i)));
			}
		}
		
		return blobSegments;
	}
	
	private void checkSegmentBounds(int start, int end, int limit) throws BlobSegmentParserException {
		// Rejects negative starts, descending offsets and ends past the limit. An offset whose
		// uint_32 value exceeds 2^31-1 reads as negative and fails here.
		if (start < 0 || end < start || end > limit) {
			throw new BlobSegmentParserException("Received blob with invalid segment offsets.");
		}
	}
	
	/**
	 * Returns the first non-zero offset at or after beginElement, or capacity when none follows.
	 */
	private int firstNonZero(List<Integer> list, int capacity, int beginElement) {
		// A zero offset marks a segment as not available, so it is skipped.
		if(beginElement >= list.size()) {
			return capacity;
		}
		for (int i = beginElement; i < list.size(); i++) {
			int integer = list.get(i);
			if (integer != DATA_NOT_AVAILABLE) {
				return integer;
			}
		}
		return capacity;
	}
	
	
	/**
	 * Holds a list of BlobSegment's that were extracted from 
	 * the blob. 
	 */
	public class ParsedSegments implements IParsedSegments{
		
		/** The blob segments */
		private List<BlobSegment> m_blobSegments;

		/**
		 * Constructor
		 * @param segments Extracted from the blob
		 */
		public ParsedSegments(List<BlobSegment> segments){
			m_blobSegments = segments;
		}
		
		/**
		 * @return The blob segments
		 */
		@Override
		public List<BlobSegment> getBlobSegments(){
			return m_blobSegments;
		}
		
		/**
		 * @param number Number of the desired blob segment
		 * @return Blob segment at specified position
		 */
		@Override
		public BlobSegment getBlobSegment(int number){
			// Indices at or past the count give null; negative indices still throw from List.get.
			if(number < getNumberOfSegments()){
				return m_blobSegments.get(number);
			}
			return null;
		}
		
		/**
		 * @return The size of the list of blob segments
		 */
		@Override
		public int getNumberOfSegments(){
			return m_blobSegments.size();			
		}
		
	}
}
