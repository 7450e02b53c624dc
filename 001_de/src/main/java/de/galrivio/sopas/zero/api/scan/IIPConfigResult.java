package de.galrivio.sopas.zero.api.scan;

public interface IIPConfigResult {
	/**
	 * Both codes are negative, so they never collide with the positive device count returned on
	 * success.
	 */
	public static final int NO_RESPONSE_ERRORCODE  = -1;
	public static final int NOT_ACCEPTED_ERRORCODE = -2;
	
	/**
	 * If the return value is bigger 0 the config was ok.
	 * The value gives the number of device found.
	 * If the return value is negative config failed.
	 * Use {@link #NO_RESPONSE_ERRORCODE} or {@link #NOT_ACCEPTED_ERRORCODE} to know what has happened.
	 */
	public int getErrorCode();
	
	public int getConfigDuration();
	public void setConfigDuration(int time);
	
	/**
	 * The custom message which is contained in the changed IPadresse-request
	 */
	public String getCustomText();
}
