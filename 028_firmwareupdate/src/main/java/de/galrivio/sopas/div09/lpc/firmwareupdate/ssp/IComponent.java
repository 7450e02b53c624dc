/*
 * Read-only view of one component's index, version and stream offset.
 */
package de.galrivio.sopas.div09.lpc.firmwareupdate.ssp;

/**
 * Represents one component.
 */
public interface IComponent {

    int getIndex();

    Version getVersion();

    int getOffset();
}
