/*
 * Read-only view of the top SSP header: device type, versions, accepted hardware ranges and board
 * layout.
 */
package de.galrivio.sopas.div09.lpc.firmwareupdate.ssp;

import java.util.List;

/**
 * Represents the topmost header of the SSP file.
 */
public interface ISSPHeader {

    Version getDownloaderVersion();

    Version getVersion();

    String getDeviceType();

    List<IHwRange> getHwUpdateNumber();

    List<IBoard> getBoards();
}
