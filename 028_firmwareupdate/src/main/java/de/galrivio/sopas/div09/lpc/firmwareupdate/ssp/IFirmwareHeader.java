/*
 * Read-only view of a part line's board index, component index and image length.
 */
package de.galrivio.sopas.div09.lpc.firmwareupdate.ssp;

/**
 * Represents the header of one board/component couple.
 */
public interface IFirmwareHeader {

    int getBoardIndex();

    int getComponentIndex();

    int getImageLength();
}
