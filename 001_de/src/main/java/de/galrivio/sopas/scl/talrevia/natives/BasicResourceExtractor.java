/*
 * Copies a classpath resource into a new temporary file and returns that file's absolute path. The
 * file is named after the resource's last path segment and is made by the default temp file
 * creator, which places it under its own fresh folder. A missing resource or an I/O error leaves
 * as an unchecked exception.
 */
package de.galrivio.sopas.scl.talrevia.natives;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class BasicResourceExtractor implements ResourceExtractor.IResourceExtractor
{
    private final TempFileCreator.IFileCreator m_tempFileCreator = TempFileCreator.defaultCreator();

    // May throw runtime exceptions.
    public String extractResourceToFile(final String resource)
    {
        // For example "/natives/win64/lib.dll" becomes "lib.dll".
        String l_resourceName = stripPath(resource);
        File l_targetFile = m_tempFileCreator.createFile(l_resourceName);
        
        extractResourceToExternalFile(resource, l_targetFile);
        return l_targetFile.getAbsolutePath();
    }

    private String stripPath(String filePath)
    {
        // Cuts after the last '/' first, then after the last '\\' in what remains, so names with
        // either separator kind keep only the final segment.
        return dropTo('\\', dropTo('/', filePath));
    }

    private String dropTo(char token, String subject)
    {
        int i = subject.lastIndexOf(token);
        if (i >= 0)
        {
            subject = subject.substring(i + 1);
        }
        return subject;
    }

    private void extractResourceToExternalFile(String resource, File targetFile)
    {
        InputStream is;
        OutputStream os = null;

        is = BasicResourceExtractor.class.getResourceAsStream(resource);
        if (is == null)
        {
            throw new RuntimeException("Unable to locate resource " + resource);
        }

        try
        {
            os = new FileOutputStream(targetFile);
            copyStream(is, os);
        }
        catch (Exception e)
        {
            wrapInRuntimException(e);
        }
        finally
        {
            // Both streams are closed whether or not the copy succeeded; close skips the output
            // stream if it was never opened.
            close(is);
            close(os);
        }
    }

    private void copyStream(InputStream is, OutputStream os) throws IOException
    {
        byte[] buffer = new byte[2048];
        // Copies in chunks of up to 2048 bytes until read signals end of stream with -1.
        for(int bytesRead = is.read(buffer); bytesRead != -1; bytesRead = is.read(buffer))
        {
            os.write(buffer, 0, bytesRead);
        }
    }

    private void close(Closeable closable)
    {
        if (closable == null)
        {
            return;
        }

        try
        {
            closable.close();
        }
        catch (IOException e)
        {
            wrapInRuntimException(e);
        }
    }

    private void wrapInRuntimException(Exception e)
    {
        throw new RuntimeException(e);
    }
}
