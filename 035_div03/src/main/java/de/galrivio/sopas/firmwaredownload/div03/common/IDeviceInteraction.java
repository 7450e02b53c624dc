package de.galrivio.sopas.firmwaredownload.div03.common;

public interface IDeviceInteraction
{
	/**
	 * Hook names for aMethodName in invokeMethod, forming one pre and post pair each for get, put
	 * and delete.
	 */
	String PRE_GET = "PreGet";
	String POST_GET = "PostGet";
	String PRE_PUT = "PrePut";
	String POST_PUT = "PostPut";
	String PRE_DEL = "PreDel";
	String POST_DEL = "PostDel";

	/**
	 * The method is to be called as a hook into the device specific code when ever
	 * the MS transfer mechanism should be invoked
	 * @param aMethodName the name of the method to be invoked
	 * @param aFileName the filename
	 */
	void invokeMethod(String aMethodName, String aFileName);
}
