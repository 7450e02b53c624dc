package de.galrivio.sopas.device.api;

import java.io.OutputStream;

/**
 <p>
 A job reading a file into an output stream. Failures are reported through the corresponding {@link de.galrivio.sopas.device.api.IDAJobResult}-exception.
 </p>
 */
public interface IDAReadFileJob extends IDAJob {
    /**
     * Returns the device file this job reads.
     */
    public IDAFile getFile();

    /**
     * Returns the stream the file contents are written into.
     */
    public OutputStream getOutputStream();
}
