package de.galrivio.sopas.div09.lpc.firmwareupdate.model;

import de.galrivio.sopas.div09.lpc.firmwareupdate.ssp.IFirmware;
import de.galrivio.sopas.div09.lpc.firmwareupdate.ssp.Version;
import de.galrivio.sopas.utils.ByteBuffer;

/**
 * LPC binary image builder. The image includes the LPC specific checksum.
 * 
 */
final class LPCImageBuilder implements IBinaryImageBuilder {
	/** LPC specific checksum size */
	private static final int CHECKSUM_LENGTH = 4;
	
	/**
	 * Builds binary image.
	 * 
	 * @param firmware image to build binary from
	 * @param version image version
	 * @return binary image
	 */
	public IBinaryImage build(IFirmware firmware, Version version) {
		return new LPCImage(firmware);
	}
	
	/**
	 * Binary image implementation.
	 *
	 */
	private static final class LPCImage implements IBinaryImage {
		/** associated binary data buffer */
		private final ByteBuffer m_image;

		/**
		 * Constructs new image and fills its buffer with image data from firmware instance.
		 * 
		 * @param firmware to get image data from
		 */
		LPCImage(IFirmware firmware) {
			m_image = new ByteBuffer();
			// Requests the header image length plus the 4 checksum bytes, so a header length of
			// 1300 asks for 1304 bytes.
			firmware.getData(m_image, 0, firmware.getHeader().getImageLength() + CHECKSUM_LENGTH);
		}
		
		/**
		 * Copies binary data from source to destination.
		 * 
		 * @param dst destination buffer
		 * @param srcPosition zero based position in source
		 * @param dstPosition zero based position in destination
		 * @param length how much bytes to copy
		 */
		public void getData(byte[] dst, int srcPosition, int dstPosition, int length) {
			m_image.copyInto(dst, srcPosition, dstPosition, length);
		}

		public int getLength(){
			// Size of the filled buffer, checksum bytes included.
			return m_image.getSize();
		}
	}
}
