package de.galrivio.sopas.scl.talrevia.natives;

import java.io.File;

class TempFileCreator
{
    /**
     * Package name with dots turned into underscores, giving "de_galrivio_sopas_scl_talrevia_natives"
     * as the shared folder name.
     */
    private static final String FOLDER_PREFIX = TempFileCreator.class.getPackage().getName().replace('.', '_');

    // May throw runtime exceptions.
    static IFileCreator defaultCreator()
    {
        // Resulting path is temp folder, shared folder, random subfolder, file name; the outermost
        // creator runs first.
        IFileCreator fc = new BasicFileCreator();
        fc = new InjectUniqueFolderCreator(fc);
        fc = new StandardTempFolderCreator(FOLDER_PREFIX, fc);
        return fc;
    }

    public static interface IFileCreator
    {
        // May throw runtime exceptions.
        File createFile(String filePath);
    }

    public static class TempFileException extends RuntimeException
    {
        public TempFileException(String message)
        {
            super(message);
        }

        public TempFileException(String message, Throwable th)
        {
            super(message, th);
        }
    }
}
