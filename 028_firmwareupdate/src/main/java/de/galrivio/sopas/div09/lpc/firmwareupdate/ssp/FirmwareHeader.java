/*
 * Parses and holds the part: line that comes before each firmware image: board index, component
 * index and image length. SickServicePack builds one after seeking to a component's offset and
 * checks both indices against the header's board and component. It then uses the length to know
 * how many image bytes to read before the 4-byte checksum.
 */
package de.galrivio.sopas.div09.lpc.firmwareupdate.ssp;

import java.util.List;

/**
 * Denotes the header of a firmware part.
 */
final class FirmwareHeader implements IFirmwareHeader {
    private static final int IDX_KEYWORD = 0;
    private static final int IDX_BOARD_INDEX = 1;
    private static final int IDX_COMPONENT_INDEX = 2;
    /**
     * Example: the line [part:, 1, 2, 1000] names board 1, component 2 and a 1000-byte image.
     */
    private static final int IDX_IMAGE_LENGTH = 3;

    private final int m_boardIndex;
    private final int m_componentIndex;
    private final int m_imageLength;

    private FirmwareHeader(int boardIndex, int componentIndex, int imageLength) {
        // Negative values are rejected, but zero is allowed, so an empty image followed only by
        // its checksum is accepted.
        if (boardIndex < 0 || componentIndex < 0 || imageLength < 0)
            throw new IllegalArgumentException();

        m_boardIndex = boardIndex;
        m_componentIndex = componentIndex;
        m_imageLength = imageLength;
    }

    @Override
    public int getBoardIndex() {
        return m_boardIndex;
    }

    @Override
    public int getComponentIndex() {
        return m_componentIndex;
    }

    @Override
    public int getImageLength() {
        return m_imageLength;
    }

    @Override
    public String toString() {
        return "FirmwareHeader{" +
                "boardIndex=" + getBoardIndex() + "; " +
                "componentIndex=" + getComponentIndex() + "; " +
                "imageLength=" + getImageLength() + '}';
    }

    /**
     * Used to build an instance of <tt>FirmwareHeader</tt>.
     * <code>FirmwareHeader</code> instances are immutable. To build one, do sth. like this:
     * <pre>
     * FirmwareHeader.Builder l_builder = new FirmwareHeader.Builder(line);
     * FirmwareHeader l_header = l_builder.build();
     * </pre>
     */
    static final class Builder {
        private final int m_boardIndex;
        private final int m_componentIndex;
        private final int m_imageLength;

        Builder(List<String> line) {
            // The keyword is checked first and then the exact count of four tokens, so a line with
            // extra trailing tokens is refused.
            if (!Constants.KEYWORD_PART.equals(line.get(IDX_KEYWORD)) || line.size() != 4)
                throw new IllegalArgumentException("Can't build from line: " + line);

            m_boardIndex = Integer.parseInt(line.get(IDX_BOARD_INDEX));
            m_componentIndex = Integer.parseInt(line.get(IDX_COMPONENT_INDEX));
            m_imageLength = Integer.parseInt(line.get(IDX_IMAGE_LENGTH));
        }

        FirmwareHeader build() {
            return new FirmwareHeader(m_boardIndex, m_componentIndex, m_imageLength);
        }
    }
}
