/*
 * Collects the tokenized lines of the SSP text header into device type, version, downloader
 * version, hardware ranges and boards, then freezes them into an immutable header. SickServicePack
 * feeds each non-empty line to Builder.appendLine until the end-of-header marker and then calls
 * build(). Board and component lines depend on order: each board: line opens a board that receives
 * the component: lines after it, up to the next board: line or build().
 */
package de.galrivio.sopas.div09.lpc.firmwareupdate.ssp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Is the representation of the topmost SSP header.
 */
final class SSPHeader implements ISSPHeader {

    private final String m_deviceType;
    private final Version m_downloaderVersion;
    private final Version m_version;
    private final List<IHwRange> m_hwNumber;
    private final List<IBoard> m_boards;

    /**
     * All three single-value keywords must have appeared, and there must be at least one
     * hwUpdateNumber: line and at least one board; otherwise IllegalArgumentException is thrown.
     */
    private SSPHeader(String deviceType, Version version, Version downloaderVersion, List<IHwRange> hwNumber, List<IBoard> boards) {
        // sanity check
        if (deviceType == null || version == null || downloaderVersion == null || hwNumber.isEmpty() || boards.isEmpty())
            throw new IllegalArgumentException();

        m_deviceType = deviceType;
        m_version = version;
        m_downloaderVersion = downloaderVersion;
        m_hwNumber = hwNumber;
        m_boards = boards;
    }

    @Override
    public String getDeviceType() {
        return m_deviceType;
    }

    @Override
    public Version getVersion() {
        return m_version;
    }

    @Override
    public Version getDownloaderVersion() {
        return m_downloaderVersion;
    }

    @Override
    public List<IHwRange> getHwUpdateNumber() {
        return m_hwNumber;
    }

    @Override
    public List<IBoard> getBoards() {
        return m_boards;
    }

    /**
     * Sock in an SSP-header, line by line ("splitted" by the <tt>LineParser</tt>.
     * You can have as many whitespaces as you want after or before the keywords/values.
     * Everything behind the # sign is ignored.
     * After that, please call {@link SSPHeader.Builder#build()} to get an immutable reference
     * to an SSPHeader class.
     */
    static final class Builder {
        private String m_deviceType = null;
        private Version m_version = null;
        private Version m_downloaderVersion = null;
        private final ArrayList<IHwRange> m_hwNumber = new ArrayList<IHwRange>();

        private final ArrayList<IBoard> m_boards = new ArrayList<IBoard>();
        /**
         * The board currently being filled. It is null before the first board: line and right
         * after finishBoard().
         */
        private Board.Builder m_boardBuilder = null;

        /**
         * Append one line to the builder.
         * You must make sure that you put valid values to the keywords.
         */
        SSPHeader.Builder appendLine(List<String> line) {
            String l_keyword = line.get(0);

            // deviceType:, version: and downloaderVersion: may each appear only once; a second
            // line with the same keyword throws. Only the first value token is kept, so
            // "deviceType: A B" stores A.
            if (l_keyword.equals(Constants.KEYWORD_DEVICE_TYPE)) { // fill in deviceType
                if (m_deviceType != null)
                    throw new IllegalArgumentException();

                m_deviceType = line.get(1);
            } else if (l_keyword.equals(Constants.KEYWORD_VERSION)) { // fill in version
                if (m_version != null)
                    throw new IllegalArgumentException();

                m_version = Version.parse(line.get(1));
            } else if (l_keyword.equals(Constants.KEYWORD_DOWNLOADER_VERSION)) { // fill in downloaderVersion
                if (m_downloaderVersion != null)
                    throw new IllegalArgumentException();

                m_downloaderVersion = Version.parse(line.get(1));
            } else if (l_keyword.equals(Constants.KEYWORD_HW_UPDATE_NUMBER)) { // fill in hwUpdateNumber
                // Each hwUpdateNumber: line adds one more range, so several lines add up rather
                // than replace each other.
                m_hwNumber.add(new HwRange.Builder(line).build());
            } else if (l_keyword.equals(Constants.KEYWORD_BOARD)) { // fill in boards (new board)
                // Closing the previous board first keeps the boards in file order. A board with no
                // components makes Board's constructor throw at this point.
                this.finishBoard();
                m_boardBuilder = new Board.Builder(Integer.parseInt(line.get(1)));
            } else if (l_keyword.equals(Constants.KEYWORD_COMPONENT)) { // fill in boards (new component)
                if (m_boardBuilder != null) // components before any board are ignored
                    m_boardBuilder.append(new Component.Builder(line).build());
            } // else don't care

            // Returns the builder so that calls can be chained.
            return this;
        }

        /**
         * Call this if you appended all lines, it gives you an immutable instance of <code>SSPHeader</code> back.
         */
        SSPHeader build() {
            // don't forget the last one
            this.finishBoard();

            // must pass the test
            return new SSPHeader(m_deviceType, m_version, m_downloaderVersion, Collections.unmodifiableList(m_hwNumber), Collections.unmodifiableList(m_boards));
        }

        /**
         * Moves the open board into m_boards and clears the builder so the same board is never
         * added twice. It runs on every board: line and once more in build() for the last board.
         */
        private void finishBoard() {
            if (m_boardBuilder != null) {
                m_boards.add(m_boardBuilder.build());
                m_boardBuilder = null;
            }
        }
    }

    @Override
    public String toString() {
        return "SSPHeader{" + "deviceType=" + getDeviceType() + "; version=" + getVersion() + "; downloaderVersion=" + getDownloaderVersion() + "; hwUpdateNumber=" + getHwUpdateNumber() + "; boards=" + getBoards() + '}';
    }
}
