package de.galrivio.sopas.one.toolkit.fx.control;

import org.apache.commons.lang.time.DurationFormatUtils;

/**
 * Time Util for converting milliseconds in standard format
 *
 */
public class TimeUtil
{
    public static String millisToString(long millis)
    {
        // Formats a duration, not a clock time, so hours do not wrap at 24: 90000000 ms gives
        // "25:00:00".
        return DurationFormatUtils.formatDuration(millis, "HH:mm:ss");
    }
}
