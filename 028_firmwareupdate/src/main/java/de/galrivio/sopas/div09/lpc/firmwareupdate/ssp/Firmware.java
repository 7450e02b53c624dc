/*
 * Pairs one part's parsed header with its in-memory data, which SickServicePack fills with the
 * image bytes followed by their 4-byte checksum. Callers get slices of the data through getData
 * and never receive the buffer itself.
 */
package de.galrivio.sopas.div09.lpc.firmwareupdate.ssp;

import de.galrivio.sopas.utils.ByteBuffer;

/**
 * This is the representation of the firmware data. The data is hold in memory.
 * TODO: What to do with huge firmware SSP files?
 */
final class Firmware implements IFirmware {
    private final IFirmwareHeader m_header;
    private final ByteBuffer m_data;

    private Firmware(IFirmwareHeader header, ByteBuffer data) {
        m_header = header;
        m_data = data;
    }

    @Override
    public IFirmwareHeader getHeader() {
        return m_header;
    }

    @Override
    public void getData(ByteBuffer buf, int srcPos, int len) {
        // Passes the held data, srcPos and len to buf.append, so a caller can send an image in
        // pieces by moving srcPos forward.
        buf.append(m_data, srcPos, len);
    }

    @Override
    public String toString() {
        return "Firmware{" + "header=" + getHeader() + "; data=" + m_data + '}';
    }

    /**
     * Used to build an instance of <tt>Firmware</tt>.
     * <code>Firmware</code> instances are immutable. To build one, do sth. like this:
     * <pre>
     * Firmware.Builder l_builder = new Firmware.Builder(header, buf);
     * Firmware l_firmware = l_builder.build();
     * </pre> 
     */
    static final class Builder {
        private final IFirmwareHeader m_header;
        private final ByteBuffer m_data;

        Builder(IFirmwareHeader header, ByteBuffer data) {
            m_header = header;
            m_data = data;
        }

        Firmware build() {
            return new Firmware(m_header, m_data);
        }
    }
}
