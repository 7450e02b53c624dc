package de.galrivio.sopas.framework.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utility methods upon files.
 * 
 */
public class FileUtils {
    private static final Logger LOG = Logger.getLogger(FileUtils.class.getName());

    private static final String PREFIX_FORMAT = "{0}_";

    private static final String PREFIX_REGEXP = "\\A\\d*_(.*)\\z";

    /** Prevents instantiation. */
    private FileUtils() {
    }

    /**
     * Determines whether a given file is locked, by trying to rename it onto itself.
     * 
     * @param file
     *            the file to check. This must be an existing file.
     * @return <code>true</code>, if the file is locked, <code>false</code> if the file can be
     *         renamed.
     */
    public static boolean isFileLocked(File file) {
        // Renaming a file onto itself fails while another process holds it. A file that does not
        // exist also yields true, hence the precondition.
        return !file.renameTo(file);
    }

    /**
     * Copies a file by means of file channels.
     * 
     * @param source
     *            the source file
     * @param destination
     *            the path to the destination file
     * @throws IOException
     *             polymorphic
     */
    public static void copyFile(File source, File destination) throws IOException {
        // try-with-resources closes all four resources in reverse order, even if the transfer
        // throws. An existing destination file is truncated.
        try (FileInputStream l_fileInputStream = new FileInputStream(source);
             FileChannel l_srcChannel = l_fileInputStream.getChannel();
             FileOutputStream l_fileOutputStream = new FileOutputStream(destination);
             FileChannel l_dstChannel = l_fileOutputStream.getChannel()) {
            // The source size is read once; the whole content is copied in a single transferFrom
            // call starting at offset 0.
            l_dstChannel.transferFrom(l_srcChannel, 0, l_srcChannel.size());
        }
    }

    /**
     * Moves the <code>source</code> file to the location specified by <code>destination</code>,
     * deleting the source. Tries {@link File#renameTo(File)} first and falls back to copying.
     * 
     * @param source
     *            the source file
     * @param destination
     *            the path to the destination file
     * @throws IOException
     *             if reading the source file or writing to the destination file fails.
     */
    public static void moveFile(File source, File destination) throws IOException {
        // A failed rename, e.g. across file systems, falls back to copy plus delete. The delete
        // result is not checked, so the source may remain after a successful copy.
        if (!source.renameTo(destination)) {
            copyFile(source, destination);
            source.delete();
        }
    }

    /**
     * @param file
     *            the file name which shall be made unique
     * @return file name, made unique by a prefix {x_} in case it does exit.
     */
    public static File makeUnique(File file) {
        // Strips one leading numeric prefix and then counts up. For "3_report.txt", "report.txt"
        // is returned if it is free; otherwise "1_report.txt", "2_report.txt", and so on are tried
        // until one does not exist. Because \d* also matches zero digits, "_report.txt" is
        // stripped as well.
        File l_parent = file.getParentFile();
        String l_baseName = file.getName();
        // if a prefix {\d_} already exists, strip it to get the base name
        // \A anchors the match at the start of the name
        Pattern p = Pattern.compile(PREFIX_REGEXP);
        Matcher m = p.matcher(l_baseName);
        if (m.lookingAt()) {
            l_baseName = m.group(1);
            file = new File(l_parent, l_baseName);
        }
        if (file.exists()) {
            int l_count = 1;
            File l_newFile;
            do {
                String l_prefix = MessageFormat.format(PREFIX_FORMAT, new Integer(l_count));
                String l_newName = l_prefix + l_baseName;
                l_newFile = new File(l_parent, l_newName);
                l_count++;
            } while (l_newFile.exists());

            return l_newFile;
        } else {
            return file;
        }
    }

    public static void writeFile(File file, byte[] data) throws IOException {
        // Any existing file is overwritten, and the stream is closed even if the write fails.
        final FileOutputStream l_os = new FileOutputStream(file);
        try {
            l_os.write(data);
        } finally {
            l_os.close();
        }
    }
    
    /**
     * Deletes a tree of sub directories and files.
     *
     * @param file
     *      directory or file to delete.
     * @return
     *      <code>true</code>, if removed properly, <code>false</code> otherwise.
     */
    public static boolean delTree(File file) {
    	
        // Deletion is depth first and stops at the first child that cannot be removed. The
        // remaining entries are left in place and each failure is logged. A null listing is
        // skipped, and the directory delete decides the result.
        if(file.isDirectory()){
            File l_files[] = file.listFiles();
            if(l_files != null) {
	            for (int i = 0; i < l_files.length; i++) {
	            	if (delTree(l_files[i])==false) return false;
	            }
            }
        }
        
        boolean l_result = file.delete();
        
        if (l_result == false)
        	LOG.log(Level.WARNING, "Error deleting " + file.getAbsolutePath());
        
        return l_result;
    }    
}
