package de.galrivio.sopas.framework.sdd.database;

import com.google.common.base.Strings;

import de.galrivio.sopas.util.HexConverter;
import de.galrivio.sopas.zero.api.IZASddAccess;
import de.galrivio.sopas.zero.api.ZAException;
import de.galrivio.sopas.zero.api.ZASddAccessFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SoftSensorUtils {

	private static final Logger	LOG = Logger.getLogger(SoftSensorUtils.class.getName());
	private static final short MAX_DIRECTORY_TRIES = 100;
	private static final int BYTE_BUFFER_SIZE = 4092;

	private static final String HASHING_ALGORITHM = "SHA-256";

	/**
	 * <p>Creation of unique folder name for SoftSensor file extraction.</p>
	 *
	 * @param ident Device identification
	 * @return Unique folder name
	 */
	static String createUniqueFolderName(Ident ident) {
		// Example: name "X", version "1.0", build number 42 give "X_1.0_42_SoftSensor".
		StringBuffer l_ret = new StringBuffer();

		l_ret.append(ident.getName());
		l_ret.append(new StringBuilder().append("_").append(ident.getVersion()).toString());
		l_ret.append(new StringBuilder().append("_").append(ident.getBuildInfo().getNumber()).toString());
		l_ret.append("_SoftSensor");

		LOG.log(Level.FINEST, "Unique folder name created: {0}", l_ret);
		return l_ret.toString();
	}

	/**
	 * <p>Extract SoftSensor file from SDD file.</p>
	 *
	 * @param targetBaseFolder Target base folder where all SoftSensor are located
	 * @param files SoftSensor files
	 * @param sdd SDD file descriptor
	 * @param isMarkedForDeletion distinguish scenario of normal and scheduled 'folder cleanup' SoftSensor
	 * @throws IOException SoftSensor file cannot be opened properly
	 * @throws de.galrivio.sopas.zero.api.ZAException SoftSensor file cannot be accessed properly
	 */
	static void extractFilesFromJar(File targetBaseFolder, List<String> files, URL sdd, boolean isMarkedForDeletion) throws IOException, ZAException {
		try (URLClassLoader l_classloader = new URLClassLoader(new URL[] { sdd })) {
			IZASddAccess l_sddAccess = ZASddAccessFactory.getInstance().createSddAccess(l_classloader);

			// extract file
			InputStream l_in;
			for (Iterator<String> l_iter = files.iterator(); l_iter.hasNext();) {
				String l_filename = l_iter.next();

				LOG.log(Level.FINEST, "Extracting file {0}", l_filename);
				l_in = l_sddAccess.openFile(l_filename);

				LOG.log(Level.FINEST, "File {0} successfully extracted.", l_filename);
					
				// When marked for deletion the file is written under the name findInstallDir
				// picks, which may carry a counter suffix instead of the entry name.
				if (!isMarkedForDeletion) {
					copyFile(targetBaseFolder, l_filename, l_in);
				} else {
					copyFile(targetBaseFolder, findInstallDir(targetBaseFolder.getAbsolutePath(), l_filename), l_in);
				}
			}
		}
	}

	/**
	 * <p>Extracts all files below the softsensor folder of the SDD file.</p>
	 *
	 * @param targetFolder Target folder where all SoftSensor are located
	 * @param sddFile SDD file descriptor
	 * @param isMarkedForDeletion distinguish scenario of normal and scheduled 'folder cleanup' SoftSensor
	 * @return a list of all files that were extracted
	 * @throws IOException SoftSensor file cannot be opened properly
	 * @throws ZAException softsensor file cannot be accessed properly
	 */
	public static List<String> extractFilesFromJarInSoftsensorDir(File targetFolder, File sddFile, boolean isMarkedForDeletion) throws IOException, ZAException {
		List<String> l_files = new ArrayList<>();
		List<String> l_directories = new ArrayList<>();
		try (URLClassLoader l_classloader = new URLClassLoader(new URL[] { sddFile.toURI().toURL() })) {
			IZASddAccess l_sddAccess = ZASddAccessFactory.getInstance().createSddAccess(l_classloader);
			// JAR entry names always use '/', whatever the platform.
			String l_softsensorDirName = "softsensor/"; // LINUX-style path, always try to use forward slashes as path separators
			JarFile l_sddJar = new JarFile(sddFile);
			Enumeration<JarEntry> l_entries = l_sddJar.entries();
			// find entries
			while (l_entries.hasMoreElements()) {
				JarEntry l_element = l_entries.nextElement();
				String l_fileName = l_element.getName();
				// The length check drops the "softsensor/" entry itself and keeps only what lies
				// below it.
				if (l_fileName.startsWith(l_softsensorDirName) && l_fileName.length() > l_softsensorDirName.length()) {
					if (l_element.isDirectory()) {
						l_directories.add(l_fileName);
					} else {
						l_files.add(l_fileName);
					}
				}
			}
			// The entry names are already in the lists, so the JAR can be closed before
			// extracting.
			l_sddJar.close();
			// create directories
			for (String l_dir : l_directories) {
				File l_directory = new File(targetFolder, l_dir);
				if (!isInsideFolder(targetFolder, l_directory)) {
					throw new IOException("Directory " + l_dir + " is located outside of the target folder.");
				}
				l_directory.mkdirs();
			}
			// extract file
			InputStream l_in;
			for (Iterator<String> l_iter = l_files.iterator(); l_iter.hasNext();) {
				String l_filename = l_iter.next();

				LOG.log(Level.FINEST, "Extracting file {0}", l_filename);
				l_in = l_sddAccess.openFile(l_filename);
				LOG.log(Level.FINEST, "File {0} successfully extracted.", l_filename);
				if (!isMarkedForDeletion) {
					copyFile(targetFolder, l_filename, l_in);
				} else {
					copyFile(targetFolder, findInstallDir(targetFolder.getAbsolutePath(), l_filename), l_in);
				}
			}
		}
		// Returns the JAR entry names, e.g. "softsensor/a.exe", not the paths written to disk.
		return l_files;
	}

	/**
	 * <p>Check if all SoftSensor files already exist.</p>
	 *
	 * @param targetBaseFolder Parent folder of the unique SoftSensor folder
	 * @param files Files to be checked
	 * @return True if all files exist
	 */
	static boolean checkFiles(File targetBaseFolder, List<String> files) {
		File l_target;
		LOG.log(Level.FINEST, "Start checking existing files");
		for (Iterator<String> l_iter = files.iterator(); l_iter.hasNext();) {
			String l_filename = l_iter.next();
			// Builds the path the same way as copyFile, so the check looks at the files copyFile
			// writes.
			l_target = new File(targetBaseFolder, l_filename);

			LOG.log(Level.FINEST, "Check file {0}", l_target.getAbsolutePath());
			if (!l_target.exists()) {
				LOG.log(Level.FINE, "File {0} does not exist.", l_target.getAbsolutePath());
				return false;
			}
		}
		LOG.log(Level.FINEST, "All required files exist.");
		return true;
	}

	/**
	 * <p>Copy SoftSensor file.</p>
	 *
	 * @param targetBaseFolder Parent folder of the unique SoftSensor folder
	 * @param filename SoftSensor file name
	 * @param in Used inputstream
	 * @throws IOException SoftSensor file cannot be accessed properly
	 */
	private static void copyFile(File targetBaseFolder, String filename, InputStream in) throws IOException {
		// A missing entry is only logged. The remaining files are still copied.
		if (in == null) {
			LOG.log(Level.SEVERE, "The SoftSensor file {0} was not found in the JAR file.", filename);
			return;
		}

		File l_target = new File(targetBaseFolder, filename);
		// The canonical path resolves "..", so an entry like "../x" is rejected. The stream is
		// closed before throwing.
		if (!isInsideFolder(targetBaseFolder, l_target)) {
			in.close();
			throw new IOException("The SoftSensor file " + filename + " is located outside of the target folder.");
		}
		File l_targetFolder = l_target.getParentFile();
		l_targetFolder.mkdirs();

		// check if exists
		if (l_target.exists()) {
			LOG.log(Level.FINEST, "File {0} already exists, delete it.", l_target.getAbsolutePath());
			l_target.delete();
		}

		l_target.createNewFile();
		OutputStream l_out = new FileOutputStream(l_target);

		byte[] l_buf = new byte[1024];
		int l_len;
		// read returns -1 at the end and never 0 for a non-empty buffer, so "> 0" ends the loop
		// exactly at the end of the stream.
		while ((l_len = in.read(l_buf)) > 0) {
			l_out.write(l_buf, 0, l_len);
		}

		in.close();
		l_out.close();
		// A JAR keeps no file modes: without this the emulator executable could not be started
		// where files are not executable by default (Linux).
		l_target.setExecutable(true);

		LOG.log(Level.FINEST, "File {0} extracted to {1}", new String[] {filename, l_target.getAbsolutePath()});
	}

	/**
	 * The separator is appended so that "/a/bc/file" is not taken as inside "/a/b". The folder
	 * itself does not count as inside.
	 */
	private static boolean isInsideFolder(File folder, File file) throws IOException {
		String l_base = folder.getCanonicalPath();
		String l_path = file.getCanonicalPath();
		return l_path.startsWith(l_base.endsWith(File.separator) ? l_base : l_base + File.separator);
	}

	/**
	 * <p>Find install directory for a specific SoftSensor firmware.</p>
	 *
	 * @param baseFolder Base folder for searching the install dir
	 * @param executable executable
	 * @return install directory
	 */
	public static String findInstallDir(String baseFolder, String executable) {
		/*Reject paths that step out of the base folder.*/
		String l_softSensorPathSegment[] = executable.split("/");
		if (Arrays.stream(l_softSensorPathSegment).anyMatch(pathSegment -> pathSegment.equals(".."))) {
			return null;
		}
		String l_installDir = executable;
		File l_file = new File(baseFolder, l_installDir);
		/*Ensure that the task to find the absolute path does not accidentally lead to an infinite loop.*/
		for (int l_counter = 0; l_file.exists() && (l_counter < MAX_DIRECTORY_TRIES); l_counter++) {
			String l_SoftSensorPath = l_softSensorPathSegment[0];
			// Each candidate is built from the original executable, so suffixes are never stacked.
			l_installDir = new StringBuilder().append(l_SoftSensorPath).append("_").append(l_counter).append(executable.substring(l_SoftSensorPath.length())).toString();
			l_file = new File(baseFolder, l_installDir);
		}
		return l_installDir;
	}

	/**
	 * <p>Creates a hexadecimal fingerprint of the Softsensor executable taken from the given driver package of the given name.</p>
	 *
	 * @param driver SDD file descriptor
	 * @param executable A relative path to the location of the executable within the package
	 * @return String containing the Fingerprint of the Softsensor executable
	 */
	static String createFingerprintforSoftsensorExecutable(File driver, String executable) {
		// Every failure is logged and returns "", so callers get "" rather than an exception.
		URL l_sdd = null;
		try {
			l_sdd = driver.toURI().toURL();
		} catch (MalformedURLException e) {
			LOG.log(Level.WARNING, "Fingerprint calculation not triggered, due to invalid URL: ", e);
			return "";
		}

		try (URLClassLoader l_classloader = new URLClassLoader(new URL[] { l_sdd })) {
			IZASddAccess l_sddAccess = ZASddAccessFactory.getInstance().createSddAccess(l_classloader);
			InputStream l_in;

			// extract file
			LOG.log(Level.FINEST, "Extracting file {0}", executable);
			l_in = l_sddAccess.openFile(executable);
			if (l_in == null) {
				LOG.log(Level.WARNING, "Fingerprint calculation failed because file {0} was not found in the driver.", executable);
				return "";
			}

			LOG.log(Level.FINEST, "File {0} successfully extracted.", executable);

			return calculateFingerprintforSoftsensorExecutable(l_in, HASHING_ALGORITHM);

		} catch (IOException | ZAException e) {
			LOG.log(Level.WARNING, "Fingerprint calculation failed because driver cannot be accessed properly: ", e);
			return "";
		}
	}

	/**
	 * <p>Utility method to calculate a given input streams fingerprint using the given algorithm.</p>
	 *
	 * @param in InputStream which fingerprint ought to be calculated
	 * @param algorithm String determining which algorithm should be used
	 * @return String containing the Fingerprint of given InputStream
	 */
	public static String calculateFingerprintforSoftsensorExecutable(InputStream in, String algorithm) {

		// A null stream and a null or empty algorithm both throw NullPointerException. They are
		// not caught below.
		Objects.requireNonNull( in );

		if( Strings.isNullOrEmpty( algorithm ) ) {
			throw new NullPointerException( "Algorithm not given." );
		}

		try {
			MessageDigest l_messageDigest = MessageDigest.getInstance(algorithm);
			
			// The digest is updated as the stream is read. Closing the DigestInputStream also
			// closes in.
			try( final DigestInputStream ds = new DigestInputStream(in, l_messageDigest)){
				final byte[] l_buffer = new byte[BYTE_BUFFER_SIZE];
	            while( ds.read( l_buffer ) != -1 ) {
	                // read through the stream to update the digest
	            }
			}
			
			// For SHA-256 the digest is 32 bytes.
			byte[] l_raw = l_messageDigest.digest();
			return HexConverter.bytesToHexString(l_raw);
		} catch (NoSuchAlgorithmException | IOException e) {
			LOG.log(Level.WARNING, "Fingerprint calculation failed: ", e);
			LOG.log(Level.WARNING, "Failed to create valid fingerprint for input stream and algorithm {0}, returning empty string.", algorithm);
			return "";
		}
	}
}
