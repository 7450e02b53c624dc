package de.galrivio.sopas.one.cloudservices.api.configcloud2;

import de.galrivio.sopas.one.cloudservices.api.assethub.IAsset;
import de.galrivio.sopas.one.cloudservices.api.error.CloudException;

import java.io.File;

/**
 * This provides support for uploading files to the given asset and put it on the cloud.
 */
public interface IConfigCloud2
{

	/**
	 * Upload a given file for the given asset to the config cloud.
	 *
	 * @param machineAsset
	 *            the asset to store the file for
	 * @param configFileName
	 *            the file name
	 * @param configFile
	 *            the file to upload
	 * @throws CloudException
	 *             if the upload fails
	 */
	void upload(IAsset machineAsset, String configFileName, File configFile) throws CloudException;

	/**
	 * Returns a boolean and declares no CloudException, unlike upload. Callers can check it before
	 * deciding to attempt an upload.
	 */
	boolean isReachable();
}
