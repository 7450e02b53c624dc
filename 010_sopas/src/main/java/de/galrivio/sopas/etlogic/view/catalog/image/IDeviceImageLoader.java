package de.galrivio.sopas.etlogic.view.catalog.image;

import de.galrivio.sopas.framework.sdd.update.repository.IDeviceImage;

import java.io.IOException;

import javafx.scene.image.Image;

/**
 * Loads a device image.
 */
@FunctionalInterface
public interface IDeviceImageLoader {
  /**
   * Loads a device image.
   * 
   * @return a device image, else null if no image could be loaded.
   * @throws IOException
   *           error occurs during communication.
   */
  public IDeviceImage<Image> loadImage() throws IOException;
}
