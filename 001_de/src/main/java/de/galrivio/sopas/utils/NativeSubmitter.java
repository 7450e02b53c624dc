/*
 * Makes native libraries shipped as class path resources loadable. copyDllToTempDir writes the
 * stream into a folder under the temp directory and returns that folder. addPathToJavaLibraryPath
 * then adds it to the library path properties. Failures are logged and come back as an empty
 * string, never thrown, so callers check the result before adding it to a path.
 */
package de.galrivio.sopas.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Puts native libraries that ship as class path resources into a folder of the file system, where
 * the JVM can load them.
 */
public final class NativeSubmitter {

	private static final Logger LOG = Logger.getLogger(NativeSubmitter.class.getName());

	private NativeSubmitter() {
	}

	/**
	 * Copies a native library into the sub folder subDir of the temporary folder, replacing an
	 * older copy. The stream is closed.
	 *
	 * @param contents the library, may be null when the resource does not exist
	 * @param subDir the sub folder of the temporary folder
	 * @param fileName the file name of the library
	 * @return the folder the library was copied to, an empty string if there was nothing to copy or
	 *         copying failed
	 */
	public static String copyDllToTempDir(InputStream contents, String subDir, String fileName) {
		if (contents == null) {
			LOG.warning("Native library " + fileName + " not found in the class path.");
			return "";
		}
		final File l_dir = new File(System.getProperty("java.io.tmpdir"), subDir);
		try {
			// mkdirs also creates missing parent folders. If it fails, an IOException is thrown so
			// the failure is logged and returned like a failed copy.
			if (!l_dir.isDirectory() && !l_dir.mkdirs()) {
				throw new IOException("Can't create " + l_dir);
			}
			Files.copy(contents, new File(l_dir, fileName).toPath(), StandardCopyOption.REPLACE_EXISTING);
			return l_dir.getAbsolutePath();
		} catch (IOException e) {
			LOG.log(Level.WARNING, "Can't copy native library " + fileName + " to " + l_dir, e);
			return "";
		} finally {
			// The stream is closed on every path after the null check, failures included.
			Safely.close(contents);
		}
	}

	/**
	 * Adds a folder to the library paths used to look up native libraries (java.library.path, and
	 * jna.library.path for libraries loaded through JNA).
	 *
	 * @param path the folder to add
	 */
	public static void addPathToJavaLibraryPath(String path) {
		for (String l_property : new String[] {"java.library.path", "jna.library.path"}) {
			final String l_old = System.getProperty(l_property);
			if (l_old == null || l_old.isEmpty()) {
				System.setProperty(l_property, path);
			} else if (!(File.pathSeparator + l_old + File.pathSeparator).contains(File.pathSeparator + path + File.pathSeparator)) {
				System.setProperty(l_property, l_old + File.pathSeparator + path);
			}
		}
	}
}
