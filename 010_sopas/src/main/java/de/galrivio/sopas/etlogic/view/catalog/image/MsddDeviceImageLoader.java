package de.galrivio.sopas.etlogic.view.catalog.image;

import de.galrivio.sopas.framework.sdd.update.repository.IDeviceImage;
import de.galrivio.sopas.framework.sdd.update.repository.ImageSize;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URL;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javafx.scene.image.Image;

import org.apache.commons.io.IOUtils;

/**
 * Loads the sensor image from the msdd provided by a device's web server.
 */
public class MsddDeviceImageLoader implements IDeviceImageLoader {
  private static final Logger LOG = Logger.getLogger(MsddDeviceImageLoader.class.getName());

  /**
   * Only these two entry names are taken as the sensor image.
   */
  private final static String FILENAME_PNG_SENSORIMAGE = "resources/sensor.png";
  private final static String FILENAME_JPG_SENSORIMAGE = "resources/sensor.jpg";

  private final String m_msddUrl;

  /**
   * Creates an msdd image loader which loads the image from the msdd of a connected device.
   *
   * @param ip
   *          Address of the device's web server.
   */
  public MsddDeviceImageLoader(final InetAddress ip) {
    this(ip, 80);
  }

  /**
   * Creates an msdd image loader which loads the image from the msdd of a connected device.
   *
   * @param ip
   *          Address of the device's web server.
   * @param port
   *          Port of the device's web server
   */
  public MsddDeviceImageLoader(final InetAddress ip, final int port) {
    this(ip.getHostAddress(), port);
  }

  /**
   * Creates an msdd image loader which loads the image from the msdd of a connected device.
   *
   * @param ip
   *          Address of the device's web server.
   * @param port
   *          Port of the device's web server
   */
  public MsddDeviceImageLoader(final String ip, final int port) {
    this(new StringBuilder("http://").append(ip).append(":").append(port).append("/current.msdd?msdd=current.msdd").toString());
  }

  /**
   * Creates an msdd image loader which loads the image from the msdd of a connected device.
   *
   * @param msddUrl
   *          url to msdd
   */
  public MsddDeviceImageLoader(final String msddUrl) {
    // An empty URL is rejected with IllegalArgumentException.
    if (msddUrl.isEmpty()) {
      throw new IllegalArgumentException();
    }
    m_msddUrl = Objects.requireNonNull(msddUrl, "URL for MsddDeviceImageLoader must not be null!");
  }

  @Override
  public IDeviceImage<Image> loadImage() throws IOException {
    DeviceImage l_deviceImage = null;

    // Receive the entire msdd via http get and look for the sensor image
    try (ZipInputStream l_is = new ZipInputStream(new URL(m_msddUrl).openStream())) {
      ZipEntry l_entry = null;
      while ((l_entry = l_is.getNextEntry()) != null) {
        // The first entry with either name wins, whichever comes first in the archive.
        if (l_entry.getName().equals(FILENAME_PNG_SENSORIMAGE) || l_entry.getName().equals(FILENAME_JPG_SENSORIMAGE)) {
          final ByteArrayOutputStream l_out = new ByteArrayOutputStream();
          // Copies only the current entry, because ZipInputStream reports end of stream at the end
          // of each entry.
          IOUtils.copy(l_is, l_out);

          l_deviceImage = new DeviceImage(new Image(new ByteArrayInputStream(l_out.toByteArray())));
          break;
        }
      }
    }
    catch (final FileNotFoundException e) {
      // A missing MSDD returns null so that the service falls back to the default image. Other
      // IOExceptions reach the caller.
      LOG.log(Level.WARNING, "Unable to locate MSDD");
    }

    // Null when the archive holds no sensor image.
    return l_deviceImage;
  }

  /**
   * Wrapper for image coming from the msdd.
   */
  private class DeviceImage extends BaseDeviceImage {
    private final Image m_image;

    public DeviceImage(final Image image) {
      m_image = image;
    }

    public File getFile() {
      return null;
    }

    @Override
    protected void loadImage(final ImageSize inSize) {
      addToCache(inSize, m_image);
    }
  }
}
