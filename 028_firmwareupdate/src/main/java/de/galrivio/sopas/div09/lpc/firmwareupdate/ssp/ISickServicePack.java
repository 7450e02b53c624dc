/*
 * Read-only view of a parsed service pack: its header plus one firmware part per component.
 */
package de.galrivio.sopas.div09.lpc.firmwareupdate.ssp;

import java.util.List;

/**
 * By that, you can query all wanted information of your SSP (kind of).
 */
public interface ISickServicePack {

    ISSPHeader getHeader();

    List<IFirmware> getFirmware();
}
