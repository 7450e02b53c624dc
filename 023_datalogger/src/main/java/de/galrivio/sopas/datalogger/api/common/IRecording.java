package de.galrivio.sopas.datalogger.api.common;

import de.galrivio.sopas.datalogger.api.config.ILoggerConfiguration;

import java.util.Date;

/**
 * Root interface for all Recordings. Identical ID's used on an interface are
 * considered<br/>
 * &nbsp;&nbsp;
 * the same recording.
 */
public interface IRecording {

    /**
     * Recordings count as equal when their ids match, not when they are the same instance.
     */
    int getId();

    Date getStartDate();

    /**
     * Returns duration in milliseconds.
     * 
     * @return Duration of recording in ms.
     */
    long getDuration();

    int getRecordCount();

    ILoggerConfiguration getConfiguration();

}
