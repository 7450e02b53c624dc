package de.galrivio.sopas.etlogic.view.catalog.image;

import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.framework.sdd.update.repository.IDeviceImage;
import de.galrivio.sopas.scl.IDeviceIdent;

import java.util.concurrent.Future;
import java.util.function.Consumer;

import javafx.scene.image.Image;

/**
 * Asynchronous service to load images for a given device model. The default picture of sought model
 * is returned if no corresponding image could be found.
 */
public interface IDeviceImageService {

  /**
   * Loads the device image of a given device model. The image loading is executed asynchronously.
   * The image is provided by the returned future.
   *
   * @param ident
   *          model, for which a device image should be loaded
   * @return future delivering the device image
   */
  public Future<IDeviceImage<Image>> getImage(IDeviceIdent ident);

  /**
   * Loads the device image of a given device model. The image loading is executed asynchronously.
   * The image is provided using the given consumer.
   *
   * @param ident
   *          model, for which a device image should be loaded
   * @param consumer
   *          callback method, which receives the device image
   */
  public void getImage(IDeviceIdent ident, Consumer<IDeviceImage<Image>> consumer);

  /**
   * Loads the device image of a given device model using the given image loader. The image loading
   * is executed asynchronously. The image is provided using the given consumer.
   *
   * @param ident
   *          model, for which a device image should be loaded
   * @param consumer
   *          callback method, which receives the device image
   * @param loader
   *          loads a device image for the given ident.
   */
  public void getImage(IDeviceIdent ident, Consumer<IDeviceImage<Image>> consumer,
      IDeviceImageLoader loader);

  /**
   * Loads the device image of a given device model. The image loading is executed asynchronously.
   * The image is provided by the returned future.
   *
   * @param device
   *          representation of model stored in the database
   * @return future delivering the device image
   */
  public Future<IDeviceImage<Image>> getImage(IETDevice device);

  /**
   * Loads the device image of a given device model. The image loading is executed asynchronously.
   * The image is provided using the given consumer.
   *
   * @param device
   *          representation of model stored in the database
   * @param consumer
   *          callback method, which receives the device image
   */
  public void getImage(IETDevice device, Consumer<IDeviceImage<Image>> consumer);
}
