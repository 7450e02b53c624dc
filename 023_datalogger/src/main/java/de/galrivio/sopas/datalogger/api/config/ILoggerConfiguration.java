package de.galrivio.sopas.datalogger.api.config;

import java.util.Collection;
import java.util.TimeZone;

/**
 * Read-only view; IMutableLoggerConfiguration adds setters and change events.
 */
public interface ILoggerConfiguration {

    String getComment();

    RecordingMode getRecordingMode();

    int getSamplePeriod();

    /**
     * Returns maximum recording time.<br/>
     * 
     * <p>
     * Must only be called, if RecordingMode is set to CYCLIC.
     * 
     * @return Maximum time to record (recording will stop, if time has elapded).
     * @throws IllegalStateException
     *             if RecordingMode is not supported.
     */
    long getMaxRecordingTime();
    
    /**
     * IMutableLoggerConfiguration fires PROP_HASLOGGERJOBS when adding or removing changes this
     * value.
     */
    boolean hasLoggerJobs();

    /**
     * @return Collection of {@link ILoggerJob} to record.
     */
    Collection<ILoggerJob> getLoggerJobs();
    
    /**
     * Returns time zone to use for current recording.<br/>
     * If logger configuration provides a custom time zone,
     * this is returned.<br/>
     * <b>May not be null</b>
     * 
     * @return Time zone to use during recording.
     */
    TimeZone getTimeZone();

}
