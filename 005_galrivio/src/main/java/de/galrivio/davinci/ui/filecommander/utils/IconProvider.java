package de.galrivio.davinci.ui.filecommander.utils;

import de.galrivio.davinci.core.PathUtils;

import java.awt.image.BufferedImage;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import javafx.embed.swing.SwingFXUtils;
import javafx.scene.Node;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.image.WritableImage;

import javax.swing.filechooser.FileSystemView;

/**
 * Supplies the icon node shown for a path, using system icons where available and packaged
 * defaults otherwise.
 */
public class IconProvider {

	/**
	 * reads the system icon of a file and converts it to a JavaFX image.
	 *
	 * @param path the path of the file for that the icon is needed
	 * @return the icon image, or null if the system has none
	 */
	private static Image getSystemIconImage(Path path) {
		// toFile ties this lookup to the default file system. getIcon only calls it there.
		javax.swing.Icon icon = FileSystemView.getFileSystemView().getSystemIcon(path.toFile());
		if (icon == null) {
			return null;
		}
		// transform it: the icon is painted into a buffered image (the look and feel's icon image need not be one)
		BufferedImage image = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
		icon.paintIcon(null, image.getGraphics(), 0, 0);
		// The Swing icon's pixels are copied into an FX image of the icon's own size.
		WritableImage wimage = new WritableImage(icon.getIconWidth(), icon.getIconHeight());

		return SwingFXUtils.toFXImage(image, wimage);
	}

	/**
	 * extension -> icon image
	 */
	private static Map<String, Image> _iconCache = new HashMap<>();
	/**
	 * This instance only provides getClass() for resource lookups from static code.
	 */
	private static IconProvider _iconProvider = new IconProvider();
	
	public static void forceIconToCache(String extension, Image image) {
		if (isCachable(extension)) {
			_iconCache.put(extension, image);
		}
	}

	/**
	 * indicates whether the icon for the extension may be kept in the cache.
	 * Only the "exe" extension is cachable.
	 *
	 * @param extension of the file
	 * @return true if extension is cachable, otherwise false
	 */
	private static boolean isCachable(String extension) {
		if (extension.isEmpty())
			return false;

		// Only "exe" icons are cached, so every other extension is looked up again on each call.
		if (extension.equalsIgnoreCase("exe"))
			return true;

		return false;
	}

	public static Node getIcon(Path path) {

		String ext = PathUtils.getExtension(path);

		Image resImg;
		
		// preset default icons for directory and file
		if (Files.isDirectory(path)) {
			// This default is rebuilt on every call and is replaced by a cached or system icon
			// when one exists.
			resImg = new Image(_iconProvider.getClass().getResource("folder.png").toString());
		} else {
			resImg = new Image(_iconProvider.getClass().getResource("file.png").toString());
		}

		if (_iconCache.containsKey(ext)) {
			resImg = _iconCache.get(ext);
		} else {
			// Paths on other file systems, such as archives, keep the default icon.
			if(path.getFileSystem().equals(FileSystems.getDefault())) {
				Image image = getSystemIconImage(path);
				forceIconToCache(ext, image);
				resImg = image;
			}
		}
		return new ImageView(resImg);

	}	
}
