/*
 * Static factory for IDBFile instances that always returns an HSQLDBFile, built with or without a
 * base file.
 */
package de.galrivio.sopas.datalogger.apiimpl.db;

import de.galrivio.sopas.datalogger.apiimpl.db.hsqldb.HSQLDBFile;

import java.io.File;

public class DBFile
{
    public static IDBFile createDBFile(File baseFile)
    {
        // A null base file selects the no-argument HSQLDBFile constructor instead of passing null
        // on.
        if (baseFile == null)
        {
            return new HSQLDBFile();
        } else
        {
            return new HSQLDBFile(baseFile);
        }
    }

    /**
     * The private constructor stops instantiation, so callers only use the static factory method.
     */
    private DBFile()
    {
        // NOP
    }
}
