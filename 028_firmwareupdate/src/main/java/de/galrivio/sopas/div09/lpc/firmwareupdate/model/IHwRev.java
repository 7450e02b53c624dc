package de.galrivio.sopas.div09.lpc.firmwareupdate.model;

/**
 * Interface for HW revision.
 */
public interface IHwRev {
	/**
	 * 
	 * @return HW revision value
	 */
	public short getHwRev();
	
	/**
	 * @return last operation status
	 */
	public Status getStatus();
}
