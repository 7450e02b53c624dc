package de.galrivio.sopas.utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

/**
 * <p>
 * This class is used to set a global log manager that ignores any
 * logging output.
 * </p>
 */
public final class NullLogManager extends LogManager {
    /** the one and only NullLogger */
    private final NullLogger m_nullLoggerInstance = new NullLogger();

    /* (non-Javadoc)
     * @see java.util.logging.LogManager#getLogger(java.lang.String)
     */
    public synchronized Logger getLogger(String name) {
        // Every name yields the same shared logger, so a level or handler set on one applies to
        // all of them.
        return m_nullLoggerInstance;
    }

    /* (non-Javadoc)
     * @see java.util.logging.LogManager#readConfiguration(java.io.InputStream)
     */
    public void readConfiguration(InputStream ins) throws IOException, SecurityException {
        // ignore
    }

    /* (non-Javadoc)
     * @see java.util.logging.LogManager#readConfiguration()
     */
    public void readConfiguration() throws IOException, SecurityException {
        // ignore
    }

    /**
     * <p>
     * Supersede the Logger class in order to suppress all output.
     * </p> 
     */
    private static final class NullLogger extends Logger {
        /**
         * An anonymous logger with no resource bundle. The log overloads below discard the
         * message, and isLoggable reports false for every level.
         */
        protected NullLogger() {
            super(null,null);
        }
        
        /* (non-Javadoc)
         * @see java.util.logging.Logger#log(java.util.logging.Level, java.lang.String)
         */
        public void log(Level level, String msg) {
            // ignore all logs
        }
        
        /* (non-Javadoc)
         * @see java.util.logging.Logger#log(java.util.logging.Level, java.lang.String, java.lang.Object)
         */
        public void log(Level level, String msg, Object param) {
            // ignore all logs
        }

        /* (non-Javadoc)
         * @see java.util.logging.Logger#log(java.util.logging.Level, java.lang.String, java.lang.Object[])
         */
        public void log(Level level, String msg, Object[] params) {
            // ignore all logs
        }

        /* (non-Javadoc)
         * @see java.util.logging.Logger#isLoggable(java.util.logging.Level)
         */
        public boolean isLoggable(Level level) {
            // no level is loggable
            return false;
        }
        
    }
}
