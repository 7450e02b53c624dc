/*
 * Creates an empty file at the given path, registers it for deletion when the JVM exits and
 * returns it, turning any IOException into a TempFileException.
 */
package de.galrivio.sopas.scl.talrevia.natives;

import java.io.File;
import java.io.IOException;

class BasicFileCreator implements TempFileCreator.IFileCreator
{
    // May throw runtime exception.
    public File createFile(String filePath)
    {
        File l_file = new File(filePath);
        createNewFile(l_file);
        l_file.deleteOnExit();
        return l_file;
    }

    private void createNewFile(File file)
    {
        try
        {
            // Returns false rather than failing if the file already exists, so an existing file is
            // reused; a missing parent folder raises the IOException.
            file.createNewFile();
        }
        catch (IOException e)
        {
            throw new TempFileCreator.TempFileException("Unable to create new temp file " + file.getAbsolutePath());
        }
    }
}
