package de.galrivio.sopas.framework.sdd.database;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

final class Util {

    private static final Logger LOG = Logger.getLogger(Util.class.getName());

    /**
     * Null is ignored. A failure to close is logged with its message only and never thrown.
     */
    static void safeClose(Statement statement) {
        if (statement != null) {
            try {
                statement.close();
            } catch (SQLException ex) {
                LOG.log(Level.SEVERE, ex.getMessage());
            }
        }
    }

    static void safeClose(ResultSet resultSet) {
        if (resultSet != null) {
            try {
                resultSet.close();
            } catch (SQLException ex) {
                LOG.log(Level.SEVERE, ex.getMessage());
            }
        }
    }

    /**
     * calculates the size of the package.
     * 
     * @param file could be a Package.xml or a directory.
     * @return the size of the file, or of the Package.xml inside the directory.
     * @throws IOException
     */
    static long getSize(File file) throws IOException {
        // For a directory this is the length of its Package.xml, not of the whole directory. For a
        // missing plain file, File.length gives 0.
        if (file.isDirectory()) {
            return getPackageXml(file).length();
        } else {
            return file.length();
        }
    }

    /**
     * get time when the package or package.xml was last modified
     * 
     * @param file could be a Package.xml or a directory.
     * @return the time the package or package.xml was modified as long.
     * @throws IOException
     */
    static long getLastModified(File file) throws IOException {
        // Uses the same lookup as getSize. File.lastModified yields 0 for a file that does not
        // exist.
        if (file.isDirectory()) {
            return getPackageXml(file).lastModified();
        } else {
            return file.lastModified();
        }
    }

    /**
     * finds the Package.xml inside the given directory.
     * 
     * @param dir the package directory.
     * @return the Package.xml of the directory.
     * @throws IOException if the directory does not contain exactly one Package.xml
     */
    private static File getPackageXml(File dir) throws IOException {
        File[] l_files = dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                // The match ignores case, so "package.XML" also counts.
                return file.getName().equalsIgnoreCase("Package.xml");
            }
        });
        // Zero matches fail as well as several. Several can only appear on file systems that keep
        // names differing only in case apart.
        if (l_files.length != 1) {
            throw new IOException("Only one file called 'Package.xml' is allowed in the directory " + dir.getAbsolutePath());
        }
        return l_files[0];
    }

}
