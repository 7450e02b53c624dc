/*
 * Chooses FOP's platform font directory finder from the os.name property. It returns the first
 * candidate directory that lists at least one entry. If every candidate is empty or unreadable, it
 * falls back to the first candidate.
 */
package de.galrivio.sopas.et.foptopdf.apiimpl;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import org.apache.fop.fonts.autodetect.FontDirFinder;
import org.apache.fop.fonts.autodetect.UnixFontDirFinder;

/**
 * Finds the font directory of the system: the Windows font folder, on other systems the first
 * system font folder that holds anything (e.g. /usr/share/fonts).
 */
public final class WindowsFontDirFinder
{
    private WindowsFontDirFinder()
    {
    }

    /**
     * @return the font directory of this system
     * @throws IOException
     *             if no font directory exists
     */
    public static File find() throws IOException
    {
        // A missing os.name property counts as non-Windows. FOP's class of the same simple name is
        // fully qualified so it does not clash with this class.
        FontDirFinder l_finder = System.getProperty("os.name", "").toLowerCase().startsWith("windows")
            ? new org.apache.fop.fonts.autodetect.WindowsFontDirFinder() : new UnixFontDirFinder();
        List<File> l_dirs = l_finder.find();
        if (l_dirs == null || l_dirs.isEmpty())
        {
            throw new FileNotFoundException("No font directory found.");
        }
        for (File l_dir : l_dirs)
        {
            // list() returns null when the path is not a readable directory, so such candidates
            // are skipped.
            String[] l_entries = l_dir.list();
            if (l_entries != null && l_entries.length > 0)
            {
                return l_dir;
            }
        }
        // Every candidate was empty or unreadable; the first one is returned anyway instead of
        // throwing.
        return l_dirs.get(0);
    }
}
