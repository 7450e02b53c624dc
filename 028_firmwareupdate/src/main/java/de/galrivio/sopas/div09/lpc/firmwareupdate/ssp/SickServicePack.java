/*
 * Parses a whole SSP stream into its header and one firmware part per component, checking CRC32
 * checksums along the way. The Builder constructor does all the reading. First come the header
 * lines up to the end-of-header marker, then the marker and the header checksum. Then, for every
 * board and component in header order, it seeks to the component's offset and reads the part line,
 * the image and the image checksum. build() wraps the results and refuses a pack that has no
 * header or no firmware.
 */
package de.galrivio.sopas.div09.lpc.firmwareupdate.ssp;

import de.galrivio.sopas.div09.lpc.firmwareupdate.Util;
import de.galrivio.sopas.utils.ByteBuffer;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Representation of SickServicePack.
 * TODO: Somehow, store the MD5 sum, so no SSP is entered twice.
 * Set up information on the internals of the SSP (like version number, hw numbers, ...).
 * Pass the firmware data along, load it into memory or not?
 * Relocatable to other datatypes to get it passed to the DSPs.
 */
public final class SickServicePack implements ISickServicePack {
    /**
     * Each stored checksum is four bytes long; it is read as little-endian and compared with the
     * CRC32 value.
     */
    private static final int CHECKSUM_LENGTH = 4; // in byte

    private final ISSPHeader m_header;
    private final List<IFirmware> m_firmware;

    private SickServicePack(ISSPHeader header, List<IFirmware> firmware) {
        if (header == null || firmware.isEmpty())
            throw new IllegalArgumentException();

        m_header = header;
        m_firmware = firmware;
    }

    @Override
    public ISSPHeader getHeader() {
        return m_header;
    }

    @Override
    public List<IFirmware> getFirmware() {
        return m_firmware;
    }

    @Override
    public String toString() {
        return "SickServicePack{" + "header=" + getHeader() + "; firmware=" + getFirmware() + '}';
    }

    /**
     * Used to build an instance of <tt>SickServicePack</tt>.
     * <code>SickServicePack</code> instances are immutable. To build one, do sth. like this:
     * <pre>
     * SickServicePack.Builder l_builder = new SickServicePack.Builder(is);
     * SickServicePack l_pack = l_builder.build();
     * </pre>
     * If you use this constructor, it will parse <em>all</em> the stream (SSP).
     * On checksum errors an <tt>IOException</tt> is thrown, on other parsing problems
     * an <tt>IllegalArgumentException</tt>.
     */
    public static final class Builder {
        private ISSPHeader m_header = null;
        private final ArrayList<IFirmware> m_firmware = new ArrayList<IFirmware>();

        public Builder(InputStream is) throws IOException {
            SSPReader l_sspReader = new SSPReader(is);
            LineParser l_lineParser = new LineParser();

            // read ssp header line by line
            SSPHeader.Builder l_headerBuilder = new SSPHeader.Builder();
            // Checking for the marker before each line lets the last header line end with CR LF
            // and the marker follow it directly.
            while (!l_sspReader.reachedEndOfHeader()) {
                // A line holding only a comment, such as "# note", also parses to an empty list
                // and is skipped below.
                List<String> l_line = l_lineParser.parse(l_sspReader.readLine());
                if (l_line.isEmpty()) // just skipping empty lines
                    continue;

                l_headerBuilder.appendLine(l_line);
            }

            // this is the internal representation of the header
            m_header = l_headerBuilder.build();

            // read two byte end of header marker
            {
                byte[] l_eof = new byte[2];
                // The marker is actually read through the reader here, not just peeked at, so its
                // two bytes join the header CRC and m_pos moves past it.
                l_sspReader.readBytes(l_eof, 0, l_eof.length);
            }

            // verify header checksum
            {
                // Taken before the stored checksum is read, so the CRC covers exactly the bytes
                // from the start of the stream through the marker.
                long l_calculatedChecksum = l_sspReader.getChecksum();

                byte[] l_checksum = new byte[CHECKSUM_LENGTH];
                if (l_checksum.length != l_sspReader.readBytes(l_checksum, 0, l_checksum.length))
                    throw new IllegalArgumentException();

                // A mismatch throws IOException, while a short checksum read just above throws
                // IllegalArgumentException.
                if (l_calculatedChecksum != Util.bytesToLong(l_checksum, Util.ByteOrder.LITTLE_ENDIAN))
                    throw new IOException("Checksum error.");
            }

            // read all boards
            for (IBoard l_board : m_header.getBoards()) {
                // read all components of one board
                for (IComponent l_component : l_board.getComponents()) {
                    // goto component position
                    l_sspReader.gotoPos(l_component.getOffset());

                    // read component header (part/board/component - mingled)
                    List<String> l_line = l_lineParser.parse(l_sspReader.readLine());
                    // The part line found at the offset must carry this board's and this
                    // component's indices, which is checked just below.
                    IFirmwareHeader l_header = new FirmwareHeader.Builder(l_line).build();

                    // verify header
                    if (l_header.getBoardIndex() != l_board.getIndex() || l_header.getComponentIndex() != l_component.getIndex())
                        throw new IllegalArgumentException();

                    // setup for checksum calculation
                    l_sspReader.resetChecksum();

                    // read image into buffer
                    ByteBuffer l_data = new ByteBuffer();
                    // The CRC was reset just before this, so it now covers only the image bytes,
                    // not the part line or any skipped gap. A stream that ends early returns -1
                    // here, and the length check after the checksum catches it.
                    int l_numberOfBytes = l_sspReader.readInto(l_data, l_header.getImageLength());

                    // verify image checksum
                    byte[] l_checksum = new byte[CHECKSUM_LENGTH];
                    {
                        // Taken before the four checksum bytes are read, so those bytes are not
                        // part of the compared value.
                        long l_calculatedChecksum = l_sspReader.getChecksum();

                        if (l_checksum.length != l_sspReader.readBytes(l_checksum, 0, l_checksum.length))
                            throw new IllegalArgumentException();

                        if (l_calculatedChecksum != Util.bytesToLong(l_checksum, Util.ByteOrder.LITTLE_ENDIAN))
                            throw new IOException("Checksum error.");
                    }

                    // the image must have been read completely
                    if (l_numberOfBytes != l_header.getImageLength())
                        throw new IllegalArgumentException();

                    // the checksum is passed along with the image
                    l_data.append(l_checksum);

                    // build immutable-firmware-part
                    IFirmware l_firmware = new Firmware.Builder(l_header, l_data).build();
                    // Parts are added in header order, board by board and component by component.
                    // Each buffer holds imageLength plus 4 bytes, so a 1000-byte image is stored
                    // as 1004 bytes with its checksum last.
                    m_firmware.add(l_firmware);
                }
            }
        }

        public SickServicePack build() {
            return new SickServicePack(m_header, m_firmware);
        }
    }
}
