/*
 * Stand-in for com.teamdev.jxbrowser.logging.Level of JxBrowser 7 (commercial, only in its vendor's
 * repository): the levels of the browser's log, each tied to a java.util.logging level.
 */
package com.teamdev.jxbrowser.logging;

/** Log level of the browser. */
public enum Level {
    ALL(java.util.logging.Level.ALL),
    DEBUG(java.util.logging.Level.FINEST),
    TRACE(java.util.logging.Level.FINER),
    INFO(java.util.logging.Level.INFO),
    WARNING(java.util.logging.Level.WARNING),
    ERROR(java.util.logging.Level.SEVERE),
    OFF(java.util.logging.Level.OFF);

    private final java.util.logging.Level m_julLevel;

    Level(java.util.logging.Level julLevel) {
        m_julLevel = julLevel;
    }

    java.util.logging.Level toJul() {
        return m_julLevel;
    }

    /** @return the lowest level that logs everything <code>julLevel</code> logs */
    static Level of(java.util.logging.Level julLevel) {
        Level l_result = OFF;
        for (Level l_level : values()) {
            if (l_level.m_julLevel.intValue() >= julLevel.intValue() && l_level.m_julLevel.intValue() < l_result.m_julLevel.intValue()) {
                l_result = l_level;
            }
        }
        return l_result;
    }
}
