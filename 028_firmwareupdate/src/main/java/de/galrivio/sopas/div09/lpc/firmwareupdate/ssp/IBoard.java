/*
 * Read-only view of one board: its index and its components in order.
 */
package de.galrivio.sopas.div09.lpc.firmwareupdate.ssp;

import java.util.List;

/**
 * Represents a board.
 */
public interface IBoard {

    int getIndex();

    List<IComponent> getComponents();
}
