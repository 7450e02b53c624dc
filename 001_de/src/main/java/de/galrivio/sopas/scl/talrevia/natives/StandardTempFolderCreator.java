/*
 * Decorates another file creator so every requested path is placed inside one named folder under
 * the system temp directory. The constructor finds the temp directory, creates that folder if
 * needed and deletes everything already inside it, so leftovers from earlier runs are removed once
 * per instance. createFile then only prefixes the path and delegates.
 */
package de.galrivio.sopas.scl.talrevia.natives;

import java.io.File;
import java.io.IOException;

class StandardTempFolderCreator implements TempFileCreator.IFileCreator
{
    private TempFileCreator.IFileCreator m_decoratedCreator;
    private File m_standardNativesFolder;

    public StandardTempFolderCreator(String standardFolderName, TempFileCreator.IFileCreator decoratedCreator)
    {
        m_decoratedCreator = decoratedCreator;
        File l_tempFolder = getTempFolder();
        m_standardNativesFolder = new File(l_tempFolder, standardFolderName);
        makeSureFolderExists(m_standardNativesFolder);
        recurivelyClean(m_standardNativesFolder);
    }

    // May throw runtime exceptions.
    public File createFile(String filePath)
    {
        // For "lib.dll" this yields the folder's absolute path, a separator, then "lib.dll".
        String l_filePath = new StringBuilder().append(m_standardNativesFolder.getAbsolutePath()).append(File.separator).append(filePath).toString();
        return m_decoratedCreator.createFile(l_filePath);
    }

    // May throw runtime exceptions.
    private void recurivelyClean(File folder)
    {
        if (! folder.isDirectory())
        {
            return;
        }

        for (File file : folder.listFiles())
        {
            if (file.isDirectory())
            {
                recurivelyClean(file);
            }
            // Subfolders are emptied first because File.delete fails on a non-empty directory.
            file.delete();
        }
    }

    private void makeSureFolderExists(File folder)
    {
        if (! folder.exists())
        {
            folder.mkdir();
        }
        folder.deleteOnExit();
    }

    // May throw runtime exceptions.
    private File getTempFolder()
    {
        try
        {
            // The temp file serves only to reveal the system temp directory as its parent and is
            // deleted at once.
            File tf = File.createTempFile("do_remove_", ".dummy");
            tf.delete();
            return tf.getParentFile();
        }
        catch (IOException e)
        {
            throw new TempFileCreator.TempFileException("Unable to create generic temp file", e);
        }
    }
}
