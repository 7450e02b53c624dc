package de.galrivio.sopas.device.api;

import de.galrivio.sopas.device.apiimpl.DAReadFileJob;
import de.galrivio.sopas.device.apiimpl.DAReadVariableJob;
import de.galrivio.sopas.device.apiimpl.DAWriteFileJob;
import de.galrivio.sopas.device.apiimpl.DAWriteVariableJob;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Factory for creating jobs to read and write variables and files.
 */
public final class DAJobFactory {
    /**
     * Creates an object providing data required to write a variable.
     *
     * @param variable the variable to process
     * @param data Object to write. The type (and the value) must fit the type of the variable, otherwise the write will fail.
     * @return object providing data required to write a variable
     */
    public IDAWriteVariableJob createWriteVariableJob(final IDAVariable variable, final IDANode data) {
        // The data is not checked against the variable's type here; a mismatch shows only when the
        // write runs.
        return new DAWriteVariableJob(variable, data);
    }
    
    
    /**
     * Create an object providing data required to read a variable.
     *
     * @param variable the variable to process
     * @return IDA read variable object
     */
    public IDAReadVariableJob createReadVariableJob(final IDAVariable variable) {
        return new DAReadVariableJob(variable);
    }
    
    
    /**
     * Create an object providing data required to write a file.
     * 
     * @param daFile DA File to write
     * @param inputStream stream containing the data to write. 
     *                    The stream is owned by the calling client and must be closed 
     *                    after the operation is completed.
     * @return IDA write file object
     */
    public IDAWriteFileJob createWriteFileJob(final IDAFile daFile, final InputStream inputStream) {
        // The job receives the stream but not its ownership; the caller closes it after the
        // operation completes.
        return new DAWriteFileJob(daFile, inputStream);
    }
    
    
    /**
     * Create an object providing data required to read a file from the device.
     * 
     * @param daFile DAFile to create a job
     * @param outputStream Stream to which data from the device should be written
     * @return IDA read job
     */
    public IDAReadFileJob createReadFileJob(final IDAFile daFile, 
                                            final OutputStream outputStream) {
        // Each call returns a new job, and the factory keeps no reference to the stream.
        return new DAReadFileJob(daFile, outputStream);
    }
    
}
