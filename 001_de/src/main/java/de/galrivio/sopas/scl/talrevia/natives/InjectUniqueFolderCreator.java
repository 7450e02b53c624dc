/*
 * Decorates another file creator so each requested file lands in a newly made, randomly named
 * subfolder of the requested parent folder, keeping files that share a name apart.
 */
package de.galrivio.sopas.scl.talrevia.natives;

import java.io.File;
import java.util.Random;

class InjectUniqueFolderCreator implements TempFileCreator.IFileCreator
{
    private static final Random RND = new Random();
    private TempFileCreator.IFileCreator m_decoratedCreator;

    public InjectUniqueFolderCreator(TempFileCreator.IFileCreator decoratedCreator)
    {
        m_decoratedCreator = decoratedCreator;
    }

    // May throw runtime exceptions.
    public File createFile(String filePath)
    {
        File l_originalPath = new File(filePath);
        File l_dir = l_originalPath.getParentFile();
        File l_uniqueFolder = createUniqueDir(l_dir);
        String l_fileName = l_originalPath.getName();
        File l_uniqueFile = new File(l_uniqueFolder, l_fileName);
        return m_decoratedCreator.createFile(l_uniqueFile.getAbsolutePath());
    }

    // May throw runtime exceptions.
    private File createUniqueDir(File parentDir)
    {
        File f = null ;

        // Draws random names until one does not exist yet; for example nextInt() returning 255
        // gives the folder name "ff".
        do
        {
            f = new File(parentDir, randomString());
        }
        while (f.exists());
        
        f.mkdir();
        // The JVM deletes in reverse registration order, so the file registered later goes first
        // and this folder is empty by then.
        f.deleteOnExit();
        return f;
    }

    private String randomString()
    {
        return Integer.toHexString(RND.nextInt());
    }
}
