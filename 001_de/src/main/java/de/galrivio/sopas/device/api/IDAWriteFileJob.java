package de.galrivio.sopas.device.api;

import java.io.InputStream;

/**
 <p>
 A job writing a file from an input stream. Failures are reported through the corresponding {@link de.galrivio.sopas.device.api.IDAJobResult}-exception.
 </p>
 */
public interface IDAWriteFileJob extends IDAJob {
    /**
     * Returns the device file this job writes.
     */
    public abstract IDAFile getFile();

    /**
     * Returns the stream the file contents are read from.
     */
    public abstract InputStream getInputStream();

}
