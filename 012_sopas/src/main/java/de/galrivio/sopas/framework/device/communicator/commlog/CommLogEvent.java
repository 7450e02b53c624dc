package de.galrivio.sopas.framework.device.communicator.commlog;

import java.io.IOException;

/**
 * This class hierarchy describes the different events that 
 * might occur if a {@link CommLogManager} is used.
 */
public abstract class CommLogEvent {
    
    /**
     * The log file size limit has been reached. A maximum of {@link #getMaxLineCount()} 
     * lines were written to the file. 
     */
    public static final class MaxLinecountExceeded extends CommLogEvent {
        
        /**
         * Count reached when the limit check tripped; the recorder only posts this once the count
         * is above the maximum.
         */
        private final int m_lineCount;
        
        private final int m_maxLineCount;
        
        /**
         * The recorder passes the line count it reached and its fixed limit of 1000000.
         */
        public MaxLinecountExceeded(int lineCount, int maxLineCount) {
            m_lineCount = lineCount;
            m_maxLineCount = maxLineCount;
        }

        public int getLineCount() {
            return m_lineCount;
        }
        
        /**
         * Returns the limit boxed as an Integer.
         */
        public Object getMaxLineCount() {
            return m_maxLineCount;
        }
        
    }

    /**
     * The ET could not write to the configured log file. 
     */
    public static final class WriteError extends CommLogEvent {
        
        private final IOException m_ioException;

        /**
         * Carries the exception that ended the writer thread. The recorder has already shut itself
         * down when this is posted.
         */
        public WriteError(IOException ioException) {
            m_ioException = ioException;
        }

        public IOException getIoException() {
            return m_ioException;
        }
        
    }
    
    /**
     * Recording could not be started, because there is no logfile configured.
     */
    public static final class NoLogfileError extends CommLogEvent {
        
    }

};
