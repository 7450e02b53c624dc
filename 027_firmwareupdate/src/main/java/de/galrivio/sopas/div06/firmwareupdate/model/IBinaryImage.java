package de.galrivio.sopas.div06.firmwareupdate.model;

/**
 * Image of the Binary Data which can be transferred to the SSP device. The Image must not be necessarily represented
 * in Java bytes. But the getData function gives byte support to transfer the Blocks to the remote device.
 */
public interface IBinaryImage {
    
    /**
     * @return the number of bytes in this image
     */
    int getLength();

    /**
     * Copies <code>length</code> bytes of the image into the given byte[] buffer. Outer Conditions must ensure that the
     * given Buffer is large enough.
     * 
     * @param aBuffer
     *            a destination buffer. Can be modified from <code>bufferOffset</code> to
     *            <code>bufferOffset + length</code>.
     * @param imageOffset
     *            the offset in the binary image to start from.
     * @param bufferOffset
     *            the offset in <code>aBuffer</code> where to put bytes.
     * @param length
     *            the number of bytes to copy.
     */
    void getData(byte[] aBuffer, int imageOffset, int bufferOffset, int length);

}
