/*
 * Static helpers for the file views: comparators that sort paths by name, modification date and
 * size, a subdirectory lister and a leaf test for tree nodes, and support for in-place renaming,
 * covering both the editable name range and the move itself. I/O failures are caught here and
 * turned into fallback results instead of being passed to callers.
 */
package de.galrivio.davinci.ui.filecommander.utils;

import de.galrivio.davinci.core.Range;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

public class FileUIServices {

	public static int compareName(Path a, Path b) {
		boolean aIsDir = Files.isDirectory(a);
		boolean bIsDir = Files.isDirectory(b);

		if (aIsDir == bIsDir) {
			return a.getFileName().toString().toLowerCase().compareTo(b.getFileName().toString().toLowerCase());
		}
		// Directories sort before files, so directory "b" comes before file "A"; paths of the same
		// kind compare by name, ignoring case.
		return aIsDir && !bIsDir ? -1 : 1;
	}

	public static int compareLastModifiedDate(Path a, Path b) {
		try {
			return Files.getLastModifiedTime(a).compareTo(Files.getLastModifiedTime(b));
		} catch (IOException e) {
			e.printStackTrace();
			// Unreadable timestamps make the two paths compare as equal.
			return 0;
		}
	}

	public static int compareSize(Path a, Path b) {
		try {
			// Non-regular paths get -1, so directories sort ahead of even empty files.
			Long sizeA = Files.isRegularFile(a) ? Files.size(a) : -1L;
			Long sizeB = Files.isRegularFile(b) ? Files.size(b) : -1L;
			return sizeA.compareTo(sizeB);
		} catch (IOException e) {
			e.printStackTrace();
			return 0;
		}

	}

	/**
	 * get all sub directories of root
	 * @param root path
	 */
	public static Stream<Path> getSubDirs(Path root) {
		try {
			return Files.list(root).filter(p -> Files.isDirectory(p));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static boolean isLeaf(Path root) {
		// a regular file cannot be opened as a directory stream
		if (Files.isRegularFile(root))
			return true;
		try {
		    try (DirectoryStream<Path> stream = Files.newDirectoryStream(root)) {
		    	return !stream.iterator().hasNext();
		    }
		} catch (IOException e) {
			// A directory that cannot be read counts as a non-leaf.
			return false;
		}
		
	}

	public static String getFileName(Path path) {
		Path fn = path.getFileName();
		return fn != null ? fn.toString() : null;
	}

	public static Range<Integer> getEditorRange(String text, Path path) {
		int index = text.length();
		if (Files.isRegularFile(path)) {
			// Only the part before the first dot is selected, so "report.tar.gz" gives 0..6, while
			// a directory or a name without a dot selects the whole text.
			index = text.indexOf('.');
			if (index < 0)
				index = text.length();
		}
		return new Range<>(0, index);
	}

	public static Path rename(String newtext, Path oldItem) {
		Path oldPath = oldItem;
		Path newPath = oldPath.getParent().resolve(newtext);
		try {
			Files.move(oldPath, newPath);
		} catch (IOException e) {
			// On failure the old path is returned, so callers keep the unchanged item.
			newPath = oldItem;
			e.printStackTrace();
		}
		return newPath;
	}
}
