/*
 * Limits a Swing file chooser to directories plus files whose lowercased name ends with the suffix
 * set through setSelectedFilter. It also supplies a localized description for four known suffixes.
 * Until a filter is set, only directories are listed and the description is empty.
 */
package de.galrivio.sopas.firmwaredownload.div03.ftp;

import de.galrivio.sopas.firmwaredownload.div03.common.IDownloadFileFilter;
import de.galrivio.sopas.resources.ResourceDriver;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class DownloadFileFilter extends FileFilter implements IDownloadFileFilter {

    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(DownloadFileFilter.class);
    /**
     * Stays null until setSelectedFilter is called, and while it is null no plain file is
     * accepted.
     */
    private String m_selectedFilter = null;

    @Override
    public boolean accept(File f) {
        if (f.isDirectory()) {
            return true;
        }

        if (m_selectedFilter == null) {
            return false;
        }
        // Only the file name is lowercased, not the filter, so a filter containing capitals never
        // matches; the filter "smf" matches both "a.smf" and "a.SMF".
        String l_filename = f.getName().toLowerCase();
        if (l_filename.endsWith(m_selectedFilter)) {
            return true;
        }
        return false;
    }

    @Override
    public String getDescription() {
        // if no filter is selected, return an empty description
        if (m_selectedFilter == null) {
            return "";
        }

        String l_description = "";
        // Any suffix other than these four gets an empty description, the same as having no
        // filter.
        if (m_selectedFilter.compareTo("smf") == 0) {
            l_description = RES.getString("selectLocalFile.firmwareFilterDescription");
        } else if (m_selectedFilter.compareTo("sme") == 0) {
            l_description = RES.getString("selectLocalFile.editElementFilterDescription");
        } else if (m_selectedFilter.compareTo("smu") == 0) {
            l_description = RES.getString("selectLocalFile.uddFilterDescription");
        } else if (m_selectedFilter.compareTo("smc") == 0) {
            l_description = RES.getString("selectLocalFile.calibrationFilterDescription");
        }
        return l_description;
    }

    @Override
    public void setSelectedFilter(String filter) {
        m_selectedFilter = filter;
    }
}
