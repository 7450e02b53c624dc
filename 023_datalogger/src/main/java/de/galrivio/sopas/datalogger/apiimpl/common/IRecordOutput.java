/*
 * Declares a log record sink with steps to prepare it from a configuration, write one record at a
 * time, finish or abort the writing, and return the recording; prepare, write and finish may throw
 * DataloggerException.
 */
package de.galrivio.sopas.datalogger.apiimpl.common;

import de.galrivio.sopas.datalogger.api.common.DataloggerException;
import de.galrivio.sopas.datalogger.api.common.IRecording;
import de.galrivio.sopas.datalogger.apiimpl.config.LoggerConfiguration;

public interface IRecordOutput
{
    
    void prepareForWriting( final LoggerConfiguration configuration ) throws DataloggerException;
    
    void writeLogRecord( final ILogRecord logRecord ) throws DataloggerException;
    
    void abortWriting();
    
    void finishWriting() throws DataloggerException;
    
    IRecording getRecording();
}
