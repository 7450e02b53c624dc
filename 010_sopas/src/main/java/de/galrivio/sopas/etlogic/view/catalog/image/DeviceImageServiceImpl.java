package de.galrivio.sopas.etlogic.view.catalog.image;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.framework.device.view.SopasAirDevice;
import de.galrivio.sopas.framework.sdd.update.repository.DeviceImageRepository;
import de.galrivio.sopas.framework.sdd.update.repository.IDeviceImage;
import de.galrivio.sopas.scl.IDeviceIdent;
import de.galrivio.sopas.zero.utils.GlobalExecutor;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.scene.image.Image;

/**
 * This service class handles all request for images for IDeviceIdents. On the one hand this service
 * handles requests for loading images from a device (build-in webserver extract image from msdd).
 * On the other hand the service handles request for using default images coming from the
 * DeviceImageRepository.
 * <p>
 * This service handles multiple requests for one device image at the same time by using only one
 * request for loading. All other responses are bundled with this one request.
 * </p>
 * <p>
 * Furthermore, this service stores all loaded images for reuse.
 * </p>
 */
class DeviceImageServiceImpl implements IDeviceImageService {
  /**
   * Sharing one static logger keeps all service output under a single logger name.
   */
  private static final Logger LOG = Logger.getLogger(DeviceImageServiceImpl.class.getName());

  private final DeviceImageRepository<Image> m_imageRepository;
  /**
   * Loads that are still running, keyed by ident, so that concurrent requests for one device share
   * a single load.
   */
  private final Map<IDeviceIdent, Future<IDeviceImage<Image>>> m_imagesLoading = new HashMap<>();
  /**
   * Finished images, kept for the life of the service. The shown code never removes an entry, so a
   * device is loaded at most once.
   */
  private final Map<IDeviceIdent, IDeviceImage<Image>> m_imageStore = new HashMap<>();

  /**
   * Creates a device image service using the default image loader and the image repository coming
   * from the AppContext.
   */
  @SuppressWarnings("unchecked")
  public DeviceImageServiceImpl() {
    this((DeviceImageRepository<Image>) AppContext.getBean("DeviceImageRepository"));
  }

  /**
   * Creates a device image service using the default image loader and the specified image
   * repository.
   *
   * @param repository
   *          a image repository, which holds default device images.
   */
  public DeviceImageServiceImpl(final DeviceImageRepository<Image> repository) {
    m_imageRepository = repository;
  }

  /**
   * Loads the image of the given device ident asynchronously and calls the given consumer. If an
   * image of the given device has been loaded before, the image will not be reloaded during this
   * session.
   *
   * @param ident
   *          identifies the device, of which we want to load an image
   * @param consumer
   *          calls this method if the image loading has been completed incl. default images if no
   *          device image can be loaded.
   */
  @Override
  public void getImage(final IDeviceIdent ident, final Consumer<IDeviceImage<Image>> consumer) {
    getImage(ident, consumer, null);
  }

  /**
   * Loads the image of the given device using the given loader asynchronously and calls the given
   * consumer. If an image of the given device has been loaded before, the image will not be
   * reloaded during this session.
   *
   * @param ident
   *          identifies the device, of which we want to load an image
   * @param consumer
   *          calls this method if the image loading has been completed incl. default images if no
   *          device image can be loaded.
   * @param loader
   *          loads the image from the device, or null to use the default image.
   */
  @Override
  public synchronized void getImage(final IDeviceIdent ident, final Consumer<IDeviceImage<Image>> consumer,
      final IDeviceImageLoader loader) {
    // A null ident, or one the repository already covers, is answered at once from the repository
    // and never starts a load.
    if (ident == null || m_imageRepository.hasImageFor(ident)) {
      consumer.accept(m_imageRepository.getImage(ident));
      return;
    }

    // A stored image answers the request synchronously, on the caller's thread.
    final IDeviceImage<Image> l_deviceImage = m_imageStore.get(ident);
    if (l_deviceImage != null) {
      consumer.accept(l_deviceImage);
      return;
    }

    // Without a loader there is nothing to fetch, so the caller gets the repository's default
    // image.
    if (loader == null) {
      consumer.accept(m_imageRepository.getImage(ident));
      return;
    }

    // Only the first request for an ident starts a load. Requests that arrive while it runs take
    // the else branch.
    if (!m_imagesLoading.containsKey(ident)) {
      final Future<IDeviceImage<Image>> l_futureImage = loadDeviceImage(ident, loader);

      // Only this first caller's callback stores the result. Because waitForImage also passes the
      // default image here on timeout or failure, that default is stored too, and the device is
      // not retried.
      GlobalExecutor.submitAsDaemon(() -> waitForImage(l_futureImage, ident, image -> {
        synchronized (DeviceImageServiceImpl.this) {
          m_imagesLoading.remove(ident);
          m_imageStore.put(ident, image);
        }
        consumer.accept(image);
      }));

      m_imagesLoading.put(ident, l_futureImage);
    } else {
      // Later callers wait on the same future but do not store anything. The first caller's
      // callback does that.
      final Future<IDeviceImage<Image>> l_futureImage = m_imagesLoading.get(ident);
      GlobalExecutor.submitAsDaemon(() -> waitForImage(l_futureImage, ident, consumer));
    }
  }

  /**
   * Loads the image of the given device asynchronously. If an image of the given device has been
   * loaded before, the image will not be reloaded during this session.
   *
   * @param device
   *          device, for which a image should be loaded.
   * @param consumer
   *          calls this method if the image loading has been completed incl. default images, if no
   *          device image can be loaded.
   */
  @Override
  public void getImage(final IETDevice device, final Consumer<IDeviceImage<Image>> consumer) {
    // A null device yields a null ident, which takes the repository path.
    getImage(device != null ? device.getIdent() : null, consumer, createDeviceImageLoader(device));
  }

  /**
   * Loads the image of the given device asynchronously. If an image of the given device has been
   * loaded before, the image will not be reloaded during this session.
   *
   * @param device
   *          device, for which a image should be loaded.
   */
  @Override
  public Future<IDeviceImage<Image>> getImage(final IETDevice device) {
    // Blocks a pool thread for up to 30 seconds inside getDeviceImage.
    return CompletableFuture.supplyAsync(() -> getDeviceImage(device != null ? device.getIdent() : null, createDeviceImageLoader(device)));
  }

  @Override
  public Future<IDeviceImage<Image>> getImage(final IDeviceIdent ident) {
    // No loader is given, so this only ever returns repository or stored images.
    return CompletableFuture.supplyAsync(() -> getDeviceImage(ident, null));
  }

  /**
   * A loader is built only for SOPAS air devices that have settings and whose ident is not the
   * generic air ident. It reads the image from the device's HTTP web server; any other device gets
   * null.
   */
  private IDeviceImageLoader createDeviceImageLoader(final IETDevice device) {
    if (device != null && device.isSopasAirDevice() && device.getSettings() != null
        && !SopasAirDevice.isSopasAirIdent(device.getIdent())) {
      return new MsddDeviceImageLoader(device.getSettings().toHttpVariant().getWebserverAddress(),
          device.getSettings().toHttpVariant().getWebserverPort());
    }

    return null;
  }

  /**
   * Turns the callback form into a blocking call. On the synchronous paths the latch is counted
   * down before the await.
   */
  private IDeviceImage<Image> getDeviceImage(final IDeviceIdent ident, final IDeviceImageLoader loader) {
    final CountDownLatch l_latch = new CountDownLatch(1);
    final AtomicReference<IDeviceImage<Image>> l_deviceImage = new AtomicReference<>();

    getImage(ident, image -> {
      l_deviceImage.set(image);
      l_latch.countDown();
    }, loader);

    try {
      // We just wait for 30 seconds for the image loading. If we have
      // not loaded the image after this time, the default image is used.
      if (l_latch.await(30l, TimeUnit.SECONDS)) {
        return l_deviceImage.get();
      }
    }
    catch (final InterruptedException e) {
      // log the event and return a default image for given ident
      LOG.log(Level.WARNING, new StringBuilder().append("Interrupted while waiting for image: ").append(e.getMessage()).toString());
    }

    // Reached on timeout or interrupt; the caller still gets a default image.
    return m_imageRepository.getImage(ident);
  }

  /**
   * Loads the image of a device asynchronously.
   *
   * @param ident
   *          identifies the device, of which we want to load an image
   * @param loader
   *          loads the image from the device
   * @return future delivering the loaded image or the default image for the given ident
   */
  private Future<IDeviceImage<Image>> loadDeviceImage(final IDeviceIdent ident, final IDeviceImageLoader loader) {
    // An IOException or a null result becomes the repository default, so the future completes
    // normally in those cases. Other exceptions still fail the future.
    return CompletableFuture.supplyAsync(() -> {
      IDeviceImage<Image> l_loadedDeviceImage = null;

      try {
        // Load device image from device/external source
        l_loadedDeviceImage = loader.loadImage();
      }
      catch (final IOException e) {
        // if we have a communication problem, just give the default
        // image for given ident (message in log).
        LOG.log(Level.INFO, new StringBuilder().append("Failed to load device image: ").append(e.getMessage()).toString());
        LOG.log(Level.FINE, "Failed to load device image!", e);
      }

      if (l_loadedDeviceImage == null) {
        LOG.log(Level.FINE, new StringBuilder().append("Loading device image has not delivered an image. Therefore we use")
            .append(" the default image for device ").append(ident.getName()).toString());

        // load default image from the image repository
        l_loadedDeviceImage = m_imageRepository.getImage(ident);
      }

      return l_loadedDeviceImage;
    });
  }

  /**
   * Waits at most 15 seconds. Any failure, including a timeout or a failed future, still reaches
   * the consumer as the repository default, so every consumer is called exactly once.
   */
  private void waitForImage(final Future<IDeviceImage<Image>> future, final IDeviceIdent ident,
      final Consumer<IDeviceImage<Image>> consumer) {
    try {
      consumer.accept(future.get(15l, TimeUnit.SECONDS));
    }
    catch (final Exception e) {
      LOG.log(Level.INFO, new StringBuilder().append("Failed to wait for image of ").append(ident.getName()).append(": ").append(e.getMessage())
          .toString());
      LOG.log(Level.FINER, "Failed to wait for image!", e);
      consumer.accept(m_imageRepository.getImage(ident));
    }
  }
}
