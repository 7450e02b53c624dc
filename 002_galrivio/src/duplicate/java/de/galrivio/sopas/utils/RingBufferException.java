package de.galrivio.sopas.utils;

/**
 * This exception type is used with {@link IByteRingBuffer} and {@link StaticByteRingBuffer}.
 * @see IByteRingBuffer
 * @see StaticByteRingBuffer
 */
public class RingBufferException extends Exception {
    /** underrun message text */
    private static final String MSG_UNDERRUN = "RingBuffer underrun";
    
    /** overflow message text */
    private static final String MSG_OVERFLOW = "RingBuffer overflow";
    
    /** this exception indicates an underrun - access to ring buffer after end */
    public static final RingBufferException UNDERRUN = new RingBufferException(MSG_UNDERRUN);
    
    /** this exception indicates an overflow - buffer is out of space */
    public static final RingBufferException OVERFLOW = new RingBufferException(MSG_OVERFLOW);


    /**
     * Create an exception based on a message text.
     * @param msg the message text
     */
    private RingBufferException(String msg) {
        // The constructor is private, so only UNDERRUN and OVERFLOW exist. Because these shared
        // instances are reused, their stack trace shows where they were created, not where they
        // are thrown.
        super(msg);
    }
}
