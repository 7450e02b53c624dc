/*
 * Holds one board's index and its non-empty, read-only list of components. SSPHeader.Builder opens
 * a Board.Builder on each board: line, appends every following component, and calls build() when
 * the next board starts or the header ends. The constructor is private, so every Board comes from
 * the builder, and build() throws if the index is negative or no component was appended.
 */
package de.galrivio.sopas.div09.lpc.firmwareupdate.ssp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Denotes one board. A board consists of a list of components.
 */
final class Board implements IBoard {
    private final int m_index;
    private final List<IComponent> m_components;

    private Board(int index, List<IComponent> components) {
        if (index < 0 || components.isEmpty())
            throw new IllegalArgumentException();

        m_index = index;
        m_components = components;
    }

    @Override
    public List<IComponent> getComponents() {
        return m_components;
    }

    @Override
    public int getIndex() {
        return m_index;
    }

    @Override
    public String toString() {
        return "Board{" + "index=" + getIndex() + "; components=" + getComponents() + '}';
    }

    /**
     * Used to build an instance of <tt>Board</tt>.
     * <code>Board</code> instances are immutable. To build one, do sth. like this:
     * <pre>
     * Board.Builder l_builder = new Board.Builder(0);
     * l_builder.append(new Component.Builder(...).build());
     * Board l_board = l_builder.build();
     * </pre>
     * The list of components is immutable.
     */
    static final class Builder {
        private final int m_index;
        private final ArrayList<IComponent> m_components = new ArrayList<IComponent>();

        Builder(int index) {
            m_index = index;
        }

        Builder append(IComponent component) {
            m_components.add(component);
            return this;
        }

        Board build() {
            // Wraps the builder's own list without copying it, so build() should be the builder's
            // last call. An empty list makes the constructor throw IllegalArgumentException.
            return new Board(m_index, Collections.unmodifiableList(m_components));
        }
    }
}
