package de.galrivio.sopas.div09.lpc.firmwareupdate.model;

import java.util.List;

/**
 * Summary of LD's status and information. 
 *
 */
public interface IDeviceStatus {
	public String getDevType();
	
	public String getSerialNumber();

	/**
	 * HW update number string accessor.
	 * @return updatenumber as string
	 */
	public String getHwUpdateNumber();

	public boolean getConsistentExt();
	
	public boolean getConsistentInt();
	
	/**
	 * isError is false for both FU_OK and FU_NOK_RUNNING.
	 */
	public Status getStatus();
	
	public List<IFwStored> getFwStored();
}
