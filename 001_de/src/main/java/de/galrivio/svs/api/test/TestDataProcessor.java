/*
 * Converts the distance, intensity and confidence channels of an IDepthMapData into int arrays
 * indexed [col][row], reading each buffer as little-endian unsigned 16-bit values in row order.
 * computeMinMaxValues builds all three maps and stores their extremes in the public static fields.
 * Those fields therefore hold the results of the most recent call and are shared by all callers.
 */
package de.galrivio.svs.api.test;

import de.galrivio.svs.api.ag.IDepthMapData;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

/**
 * Turns the depth map channels of received data into 2D maps indexed [col][row], and keeps the
 * minimum and maximum of each channel of the last data passed to computeMinMaxValues.
 */
public class TestDataProcessor {

	/**
	 * These are zero until computeMinMaxValues first runs, and each call overwrites all six
	 * values.
	 */
	public static int ms_minDistance;
	public static int ms_maxDistance;
	public static int ms_minIntensity;
	public static int ms_maxIntensity;
	public static int ms_minConfidence;
	public static int ms_maxConfidence;

	/**
	 * Extract a distance map from a data object
	 * 
	 * @param data
	 * @return 2D map of distance values
	 */
	public static int[][] getDistanceMapFromData(IDepthMapData data) {
		return getMapFromBuffer(data.getDistanceData(), data, data.getDistanceDataSizeInBytes());
	}

	/**
	 * Extract an intensity map from a data object
	 * 
	 * @param data
	 * @return 2D map of intensity values
	 */
	public static int[][] getIntensityMapFromData(IDepthMapData data) {
		return getMapFromBuffer(data.getIntensityData(), data, data.getIntensityDataSizeInBytes());
	}

	/**
	 * Extract a confidence map from a data object
	 * 
	 * @param data
	 * @return 2D map of confidence values
	 */
	public static int[][] getConfidenceMapFromData(IDepthMapData data) {
		return getMapFromBuffer(data.getConfidenceData(), data, data.getConfidenceDataSizeInBytes());
	}

	/**
	 * Compute minimum and maximum of distance, intensity and confidence of a data object.
	 * 
	 * @param data
	 */
	public static void computeMinMaxValues(IDepthMapData data) {
		int[][] distance = getDistanceMapFromData(data);
		ms_minDistance = min(distance);
		ms_maxDistance = max(distance);
		int[][] intensity = getIntensityMapFromData(data);
		ms_minIntensity = min(intensity);
		ms_maxIntensity = max(intensity);
		int[][] confidence = getConfidenceMapFromData(data);
		ms_minConfidence = min(confidence);
		ms_maxConfidence = max(confidence);
	}

	private static int min(int[][] map) {
		// An empty map, with zero columns or rows, returns Integer.MAX_VALUE unchanged.
		int min = Integer.MAX_VALUE;
		for (int[] column : map) {
			for (int value : column) {
				min = Math.min(min, value);
			}
		}
		return min;
	}

	private static int max(int[][] map) {
		// Likewise, an empty map yields Integer.MIN_VALUE.
		int max = Integer.MIN_VALUE;
		for (int[] column : map) {
			for (int value : column) {
				max = Math.max(max, value);
			}
		}
		return max;
	}

	private static int[][] getMapFromBuffer(ByteBuffer buffer, IDepthMapData data, int bytesPerPixel) {
		final int numCols = data.getCameraParameters().getNumberOfColumns();
		final int numRows = data.getCameraParameters().getNumberOfRows();
		// The third argument comes from the channel's size getter and must equal 2. Any other
		// value throws before the buffer is read.
		if (bytesPerPixel != 2) {
			throw new IllegalArgumentException("Expected 2 bytes per pixel but got " + bytesPerPixel);
		}
		// The pixels are little-endian 16 bit values, row after row.
		ShortBuffer pixels = buffer.duplicate().order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
		// The result is indexed [col][row] even though the buffer is read row by row.
		int[][] map = new int[numCols][numRows];
		// srcIdx counts pixels, not bytes, because each index of the short view covers 2 bytes.
		// With 3 columns, column 1 of row 2 is index 2*3+1 = 7, which is bytes 14 and 15 from the
		// buffer's position. Absolute get on a duplicate leaves the caller's buffer position
		// untouched, and masking turns a raw 0xFFFF into 65535 rather than -1.
		int srcIdx = 0;
		for (int row = 0; row < numRows; row++) {
			for (int col = 0; col < numCols; col++) {
				// treat the 16 bit values as unsigned
				map[col][row] = pixels.get(srcIdx) & 0xffff;
				srcIdx++;
			}
		}
		return map;
	}
}
