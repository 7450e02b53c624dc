package de.galrivio.sopas.framework.frontend.util;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.plugins.jpeg.JPEGImageWriteParam;
import javax.imageio.stream.ImageOutputStream;

/**
 * Static helpers that write java.awt.Image content to JPEG files.
 */
public final class ImageUtil {

    /**
     * The LOG of this class
     */
    private static final Logger LOG = Logger.getLogger(ImageUtil.class.getName());
    
    /**
     * Private constructor that will disable any instantiation of this class
     */
    private ImageUtil() {
    }
    
    /**
     * Saves the given a_img to the temp directory and deleted it automatically at vm exit time.<br/>
     * Attention: The image will always be saved as jpeg! See
     * {@link File#createTempFile(String, String)}.
     *
     * @param a_img that shall be stored to the temp directory with the suffix '.jpg'
     * @return the complete path of the stored image.
     * @throws IOException if any exception occurs while saving the image
     */
    public static String saveTempImage(Image a_img) throws IOException {
        try {
            // Created in the default temp directory with a generated name starting with "IMG".
            // deleteOnExit removes it only when the JVM terminates normally.
            File lb_tempFile = File.createTempFile("IMG", ".jpg", null);
            lb_tempFile.deleteOnExit();
            // Quality 1 is the upper bound accepted by MyImageWriteParam.
            saveJPEGImage(lb_tempFile, a_img, 1);
            return lb_tempFile.getAbsolutePath();
        } catch (IOException a_ex) {
            // Logged and rethrown unchanged, so the caller still sees the failure.
            LOG.log(Level.INFO,
                "i/o exception while trying to save an image to the disc: " + a_ex);
            throw a_ex;
        }
    }

	/**
	 * Saves the given image as jpg to the given file.
	 * 
	 * @param a_file
	 *            the destination file
	 * @param a_img
	 *            the image to write
	 * @param a_compressionQuality
	 *            the image compression, inside [0..1]
	 * @throws IOException
	 *             if a problem occurs
	 */
	public static void saveJPEGImage(File a_file, Image a_img, float a_compressionQuality)
			throws IOException {
        // Image.getWidth and getHeight return -1 while the size is not yet known. With that size
        // the BufferedImage constructor throws IllegalArgumentException, so a_img must be fully
        // loaded.
        int li_imageWidth = a_img.getWidth(null);
        int li_imageHeight = a_img.getHeight(null);
		// Create an empty RGB BufferedImage of the same size.
        BufferedImage lb_thumbImage = new BufferedImage(li_imageWidth, li_imageHeight, BufferedImage.TYPE_INT_RGB);

        // Fill the BufferedImage with the original.
        Graphics2D lb_graphics2D = lb_thumbImage.createGraphics();
		// Copying into a TYPE_INT_RGB buffer drops any alpha channel, since JPEG has none.
		// Transparent areas end up black, the buffer's initial color.
		lb_graphics2D.drawImage(a_img, 0, 0, li_imageWidth, li_imageHeight, null);

		// Set up parameters for writing the compressed image.
		java.util.Iterator<ImageWriter> lb_iter = ImageIO.getImageWritersByFormatName("jpg");
		// Takes the first writer registered for "jpg" and throws NoSuchElementException if none
		// exists.
		ImageWriter lb_writer = lb_iter.next();
		ImageWriteParam lb_param = new MyImageWriteParam();
        // Explicit mode makes the writer use the quality set on the next line instead of its
        // default.
        lb_param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        lb_param.setCompressionQuality(a_compressionQuality);
        lb_param.setProgressiveMode(ImageWriteParam.MODE_DISABLED);
		ImageOutputStream lb_output = ImageIO.createImageOutputStream(a_file);
		try {
			lb_writer.setOutput(lb_output);
	        // Null metadata and thumbnails let the writer use its defaults.
	        lb_writer.write(null, new IIOImage(lb_thumbImage, null, null), lb_param);
		} finally {
	        lb_writer.dispose();
			lb_output.close();
		}
    }

	/**
	 * A {@link JPEGImageWriteParam} that stores the compression quality scaled by 256.
	 */
    private static class MyImageWriteParam extends JPEGImageWriteParam {

        public MyImageWriteParam() {
            super(Locale.getDefault());
        }

		/**
		 * Accepts only [0, 1], and values outside this range throw IllegalArgumentException. This
		 * override does not check the compression mode, so the caller sets MODE_EXPLICIT itself.
		 */
		public void setCompressionQuality(float a_quality) {
			if (a_quality < 0.0F || a_quality > 1.0F) {
				throw new IllegalArgumentException("Quality out-of-bounds!");
			}
			compressionQuality = 256 * a_quality;
        }
    }
}
