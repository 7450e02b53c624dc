package de.galrivio.sopas.div06.firmwareupdate.model;

import de.galrivio.sopas.div06.firmwareupdate.Util;
import de.galrivio.sopas.div06.firmwareupdate.ssp.AbstractVersion;
import de.galrivio.sopas.div06.firmwareupdate.ssp.IFirmware;
import de.galrivio.sopas.utils.ByteBuffer;

/**
 * This class generates the image for transferring it to the device. This class uses the ByteBuffer data structure
 * for storing the data.
 */
final class DefaultImageBuilder implements IBinaryImageBuilder
{
    private static final byte[] GAP = new byte[1]; // Nullbyte delimiter between the version and the data of the firmware
    private static final int CHECKSUM_LENGTH = 4;
    
    /**
     * @see de.galrivio.sopas.div06.firmwareupdate.model.IBinaryImageBuilder#build(IFirmware, AbstractVersion)
     */
    public IBinaryImage build(IFirmware firmware, AbstractVersion version)
    {
        return new DefaultImage(firmware, version);
    }
    
    private static final class DefaultImage implements IBinaryImage
    {
        private final ByteBuffer m_image = new ByteBuffer();
        
        public DefaultImage(IFirmware firmware, AbstractVersion version)
        {
            // Image layout: version string bytes in the platform default charset, one zero byte,
            // image length as 4 little-endian bytes, then the image data plus its 4-byte checksum.
            // Example: length 1000 gives E8 03 00 00 followed by 1004 data bytes.
            m_image.append(version.toLongString().getBytes());
            m_image.append(GAP); // delimiter between the version and the data
            m_image.append(Util.longToBytes(firmware.getHeader().getImageLength(), Util.ByteOrder.LITTLE_ENDIAN));
            firmware.getData(m_image, 0, firmware.getHeader().getImageLength() + CHECKSUM_LENGTH);
        }
        
        /**
         * @see de.galrivio.sopas.div06.firmwareupdate.model.IBinaryImage#getData(byte[], int, int, int)
         */
        public void getData(byte[] buf, int srcPos, int dstPos, int len)
        {
            m_image.copyInto(buf, srcPos, dstPos, len);
        }
        
        /**
         * @see de.galrivio.sopas.div06.firmwareupdate.model.IBinaryImage#getLength()
         */
        public int getLength()
        {
            // Equals version bytes + 1 + 4 + image length + 4.
            return m_image.getSize();
        }
    }
}
