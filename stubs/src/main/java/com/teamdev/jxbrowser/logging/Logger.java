/*
 * Stand-in for com.teamdev.jxbrowser.logging.Logger of JxBrowser 7 (commercial, only in its vendor's
 * repository): the level of the browser's log. The stand-in logs to the java.util.logging logger
 * "com.teamdev.jxbrowser", whose level this reads and sets.
 */
package com.teamdev.jxbrowser.logging;

/** The browser's log. */
public final class Logger {

    /** The java.util.logging logger the stand-in writes to. */
    public static final java.util.logging.Logger LOG = java.util.logging.Logger.getLogger("com.teamdev.jxbrowser");

    private Logger() {
    }

    /** @return the level the browser log now has (inherited from its parents if not set) */
    public static Level level() {
        java.util.logging.Logger l_logger = LOG;
        while (l_logger.getLevel() == null && l_logger.getParent() != null) {
            l_logger = l_logger.getParent();
        }
        return l_logger.getLevel() == null ? Level.INFO : Level.of(l_logger.getLevel());
    }

    /** Sets the level of the browser log. */
    public static void level(Level level) {
        LOG.setLevel(level.toJul());
    }
}
