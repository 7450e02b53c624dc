package de.galrivio.sopas.framework.sdd.update.repository;

/**
 * This Listener will be informed if new images are available in the repository.
 */
public interface IDeviceImageRepositoryListener {

	/**
	 * This method will be called whenever a new image is available in the repository.
	 */
	public void repositoryUpdated();

}
