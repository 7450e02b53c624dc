/*
 * Creates images by mapped name or as device and system defaults, and stores an image downloaded
 * from a URL.
 */
package de.galrivio.sopas.framework.sdd.update.repository;

import java.io.IOException;
import java.net.URL;

public interface IDeviceImageFactory<T> {

	public IDeviceImage<T> createDeviceImage(String imageName);

	public IDeviceImage<T> createDefaultDeviceImage();

	public IDeviceImage<T> createDefaultSystemImage();

	public void save(URL onlineImage) throws IOException;

}
