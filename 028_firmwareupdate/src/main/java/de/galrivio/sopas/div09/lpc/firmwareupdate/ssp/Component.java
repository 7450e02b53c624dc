/*
 * Turns one tokenized component: header line into an immutable record of the component index,
 * version and byte offset. The builder parses the tokens and the private constructor checks their
 * ranges. SickServicePack later seeks to the offset to find the component's part in the stream,
 * and it matches the index against that part line.
 */
package de.galrivio.sopas.div09.lpc.firmwareupdate.ssp;

import java.util.List;

/**
 * Stores information on one component.
 */
final class Component implements IComponent {
    /**
     * Token positions in a line such as [component:, 2, <version>, 4096], where 2 is the index and
     * 4096 is the absolute byte offset in the stream.
     */
    private static final int IDX_KEYWORD = 0;
    private static final int IDX_INDEX = 1;
    private static final int IDX_VERSION = 2;
    private static final int IDX_OFFSET = 3;

    private final int m_index;
    private final Version m_version;
    private final int m_offset;

    private Component(int index, Version version, int offset) {
        // Rejects a negative index or offset and a null version. Non-numeric tokens never get this
        // far, because Integer.parseInt in the builder has already thrown NumberFormatException.
        if (index < 0 || offset < 0 || version == null)
            throw new IllegalArgumentException();

        m_index = index;
        m_offset = offset;
        m_version = version;
    }

    @Override
    public int getIndex() {
        return m_index;
    }

    @Override
    public int getOffset() {
        return m_offset;
    }

    @Override
    public Version getVersion() {
        return m_version;
    }

    @Override
    public String toString() {
        return "Component{" + "index=" + getIndex() + "; version=" + getVersion() + "; offset=" + getOffset() + '}';
    }

    /**
     * Used to build an instance of <tt>Component</tt>.
     * <code>Component</code> instances are immutable. To build one, do sth. like this:
     * <pre>
     * Component.Builder l_builder = new Component.Builder(line);
     * Component l_component = l_builder.build();
     * </pre>
     */
    static final class Builder {
        private final int m_index;
        private final Version m_version;
        private final int m_offset;

        Builder(List<String> line) {
            if (!Constants.KEYWORD_COMPONENT.equals(line.get(IDX_KEYWORD)) || line.size() != 4)
                throw new IllegalArgumentException("Can't build from line: " + line);

            m_index = Integer.parseInt(line.get(IDX_INDEX));
            m_version = Version.parse(line.get(IDX_VERSION));
            m_offset = Integer.parseInt(line.get(IDX_OFFSET));
        }

        Component build() {
            return new Component(m_index, m_version, m_offset);
        }
    }
}
