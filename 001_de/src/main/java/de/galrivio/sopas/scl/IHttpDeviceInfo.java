package de.galrivio.sopas.scl;

/**
 * {@link IDeviceInfo} implementation for the JSON based SOPAS air 
 * {@link Connector} extensions
 *
 */
public interface IHttpDeviceInfo extends IDeviceInfo
{
	/**
	 * Capability flags reported by a device reached through the HTTP connector.
	 */
	String getOrderNumber();
	boolean hasMsddDownload();
	boolean hasMsddUpload();
	boolean hasBackupRestore();
	boolean hasConfigurationPersistence();
	boolean hasFactoryReset();
	boolean hasApplicationReset();
}
