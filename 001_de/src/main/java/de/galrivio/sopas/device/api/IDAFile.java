package de.galrivio.sopas.device.api;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 <p>
 Access to the 'FIL' elements of the CID.
 </p>
 
 * */
public interface IDAFile extends IDACidItem {

    /** Returns <code>true</code> if this file is writable by user */
    boolean isWritable();

    /** Returns the user level */
    DAUserLevel getUserLevel();

    /** Returns the file name (as defined in CID) */
    String getFileName();

    /** Returns the size of the file in bytes */
    int getSize() throws IOException;

    /** Returns an input stream for the file data. */
    InputStream createInputStream() throws IOException;

    /** Returns an output stream for the file. */
    OutputStream createOutputStream() throws IOException;

}
