package de.galrivio.sopas.framework.sdd.update.repository;

import java.io.File;

/**
 * T is the image type the factory produces. Sizes are chosen only through ImageSize.
 */
public interface IDeviceImage<T> {
	
	/**
	 * Returns the IDeviceImage in the given ImageSize as instance of generic Type {@literal <T>}.
	 * 
	 * @param size size of the image
	 * @return image
	 */
	public T inSize(ImageSize size);
	
	/**
	 * Returns the IDeviceImage in the given ImageSize as byte array.
	 * 
	 * @param size size of the image
	 * @return image as bytes
	 */
	public byte[] inRaw(ImageSize size);
	
	/**
	 * Returns the file of the image.
	 * 
	 * @return image file
	 */
	public File getFile();

}
