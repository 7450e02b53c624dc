package de.galrivio.davinci.core;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.NotDirectoryException;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class PathUtils {

	/**
	 * Returns the file extension of a path
	 * 
	 * @param path
	 *            A path to a file
	 * @return The extension from the file or an empty string if there is no
	 *         extension
	 */
	public static String getExtension(Path path) {
		String fileName = path.toString();
		// Greater than 0, not at least 0: a path like ".profile" whose only dot is its first
		// character has no extension. The search covers the whole path string, not only the file
		// name.
		if (fileName.lastIndexOf(".") > 0) {
			return fileName.substring(fileName.lastIndexOf(".") + 1);
		}
		return "";
	}

	/**
	 * Returns the last modification date of a path
	 * 
	 * @param path
	 *            A path to a file
	 * @param format
	 *            The format of the date string as a SimpleDateFormat pattern
	 * @return A string representation of the last modified date or an empty
	 *         string if there was an error
	 */
	public static String getLastModified(Path path, String format) {
		// An invalid pattern throws IllegalArgumentException here, before the try, so it is not
		// turned into "".
		DateFormat df = new SimpleDateFormat(format);
		try {
			if (!Files.exists(path)) {
				return "";
			}
			FileTime filetime = Files.getLastModifiedTime(path);
			// DateFormat.format(Object) accepts a Number as milliseconds since the epoch, so the
			// boxed long works.
			return df.format(filetime.toMillis());
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Returns the last modification date of a path with the format dependent on
	 * the current locale
	 * 
	 * @param path
	 *            A path to a file
	 * @return A string representation of the last modified date or an empty
	 *         string if there was an error
	 */
	public static String getLastModified(Path path) {
		DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
		// The fallback pattern is used only if the locale returns a DateFormat that is not a
		// SimpleDateFormat.
		return getLastModified(path, (df instanceof SimpleDateFormat) ? ((SimpleDateFormat) df).toPattern() : "yy.MM.dd.HH.mm");
	}

	/**
	 * Returns the file size of a path in a given unit
	 * 
	 * @param path
	 *            A path to a file
	 * @param unit
	 *            unit A MemorySizeUnit that is used to return the size
	 * @return A String containing the file size or an empty string if the file
	 *         does not exist
	 */
	public static String getIECSizeText(Path path, MemorySizeUnit unit) {
		try {
			// Directories and missing paths give "", like an IO error.
			if (!Files.isRegularFile(path)) {
				return "";
			}
			long size = Files.size(path);
			return unit.format(size);
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Deletes a path recursively.
	 * 
	 * @param directory*
	 *            The path to be deleted. The path may either be a file or a
	 *            directory.
	 * @throws IOException
	 */
	public static void deleteRecursive(Path directory) throws IOException {
		// Files are deleted in visitFile and directories only after their contents in
		// postVisitDirectory, so each directory is empty when deleted. Symbolic links are not
		// followed, so a link is removed, not its target. A failure to read an entry aborts the
		// walk with that exception.
		Files.walkFileTree(directory, new SimpleFileVisitor<Path>() {
			@Override
			public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
				Files.delete(file);
				return FileVisitResult.CONTINUE;
			}

			@Override
			public FileVisitResult postVisitDirectory(Path dir, IOException exc) throws IOException {
				Files.delete(dir);
				return FileVisitResult.CONTINUE;
			}
		});
	}

	/**
	 * Copies a path recursively.
	 * 
	 * @param from*
	 *            The path to be copied. The path may either be a file or a
	 *            directory.
	 * @param to*
	 *            The target path. If the path is a directory, it has to be new
	 *            and has to be in an existing directory.
	 * @throws IOException
	 */
	public static void copyRecursive(Path from, Path to) throws IOException {
		// Each directory is created in preVisitDirectory before its files are copied. For the
		// root, relativize gives an empty path, so 'to' itself is created: it must not exist and
		// its parent must. If 'from' is a file, it is copied straight to 'to'. Files.copy is
		// called without options, so an existing target throws and attributes are not copied.
		Files.walkFileTree(from, new SimpleFileVisitor<Path>() {
			@Override
			public FileVisitResult visitFile(Path file, BasicFileAttributes attributes) throws IOException {
				// Resolving via toString lets 'to' belong to a different file system provider than
				// 'from'.
				Path targetFile = to.resolve(from.relativize(file).toString());
				Files.copy(file, targetFile);
				return FileVisitResult.CONTINUE;
			}

			@Override
			public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attributes) throws IOException {
				Path relative = from.relativize(dir);
				Path newDir = to.resolve(relative.toString());
				Files.createDirectory(newDir);
				return FileVisitResult.CONTINUE;
			}
		});
	}

	/**
	 * Copies a path recursively into a directory. The target of the copy
	 * operation will be inside of the directory 'into'. If this directory does
	 * not exist 'copyRecursiveInto' throws an IOException. The most important
	 * difference to copyRecursive is, that copyRecursive does not create a
	 * directory in 'into' and copies the content of 'from' into this directory.
	 * Basically it does the same as the UNIX command 'cp -R'.
	 * 
	 * @param from*
	 *            The path to be copied.
	 * @param into*
	 *            The already existing directory to copy the the 'from'- content
	 *            into.
	 * @throws IOException
	 */
	public static void copyRecursiveInto(Path from, Path into) throws IOException {
		if (Files.isDirectory(into)) {
			// 'from' must have a file name; a root path has none.
			Path target = into.resolve(from.getFileName().toString());
			copyRecursive(from, target);
		} else {
			throw new NotDirectoryException(into.toString());
		}
	}

	/**
	 * Copies a path into a directory.
	 * 
	 * @param from*
	 *            The path to be copied.
	 * @param into*
	 *            The already existing directory to copy the the 'from' copied
	 *            into.
	 * @throws IOException
	 */
	public static void copyInto(Path from, Path into) throws IOException {
		if (Files.isDirectory(into)) {
			Path target = into.resolve(from.getFileName().toString());
			// Files.copy on a directory creates only an empty directory, without its contents.
			Files.copy(from, target);
		} else {
			throw new NotDirectoryException(into.toString());
		}
	}

	/**
	 * Reads a file into a String. The native charset is used to decode the
	 * String.
	 * 
	 * @param file
	 *            The file to be read.
	 * @return The content of the file as a String.
	 * @throws IOException
	 */
	public static String readFileToString(Path file) throws IOException {
		// Loads the whole file into memory at once.
		return new String(Files.readAllBytes(file));
	}

	/**
	 * Creates a temporary file but deletes it immediately to retrieve a path
	 * 
	 * @param extension
	 *            The file extension of the temporary file
	 * @return The path to the temporary file
	 * @throws IOException
	 *             There was an error creating or deleting the file
	 */
	public static Path getTempFileWithoutCreation(String extension) throws IOException {
		// The suffix is appended as given, so pass the dot too, e.g. ".xml"; null gives ".tmp".
		// The returned path no longer exists and callers must create it themselves.
		Path p = Files.createTempFile("temp", extension);
		Files.delete(p);
		return p;
	}
}
