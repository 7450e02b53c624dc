/*
 * Read-only entry for one stored firmware: board and component index, external and internal
 * versions, and checksum results.
 */
package de.galrivio.sopas.div09.lpc.firmwareupdate.model;

/**
 * One firmware statistic and status entry. 
 *
 */
public interface IFwStored {
	public short getIBoard();
	public short getIComponent();
	public String getVersionExt();
	public String getVersionInt();
	public boolean getChecksumOKExt();
	public boolean getChecksumOKInt();
}
