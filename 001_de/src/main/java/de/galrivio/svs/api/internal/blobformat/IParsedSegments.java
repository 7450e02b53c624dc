package de.galrivio.svs.api.internal.blobformat;

import java.util.List;

/**
 * The 2D and 3D constants reuse the same numbers, so a segment index means something different
 * depending on the format of the parsed blob.
 */
public interface IParsedSegments {

	/** The bitmap segment */
	public static final int SEGMENT_BITMAP_2D = 0;
	/** The overlay segment */
	public static final int SEGMENT_OVERLAY_2D = 1;
	/** The result segment */
	public static final int SEGMENT_RESULT_2D = 2;
	/** The image info segment */
	public static final int SEGMENT_IMAGE_INFO_2D = 3; 
	
	/* The segment IDs for the 3D segment format */
	/** Metadata segment - 0..1 times: xml meta data string. Comprises
	 * struct definitions and implicit constraints that are then
	 * defined in the binary data blob segments */
	public static final int SEGMENT_METADATA_3D = 0;
	/** DataRecord segment - 1..n times: Actual 3D data as binary data.*/
	public static final int SEGMENT_DATARECORD_3D = 1;
	/** OverlayData segment - 0..1 times: Duplicates 2D segment */
	public static final int SEGMENT_OVERLAY_3D = 2;
	/** ResultData segment - 0..1 times: Duplicates 2D segment */
	public static final int SEGMENT_RESULT_3D = 3;
	/** ImageTypeData segment - 0..n times: Duplicates 2D segment */
	public static final int SEGMENT_IMAGETYPE_3D = 4;
	

	public List<BlobSegment> getBlobSegments();
	/**
	 * Indexes the list from getBlobSegments, where empty segments for absent data still hold their
	 * place.
	 */
	public BlobSegment getBlobSegment(int number);
	public int getNumberOfSegments();
	
}
