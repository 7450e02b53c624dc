package de.galrivio.sopas.datalogger.api.common;

import java.text.MessageFormat;

/**
 * Exception type thrown by Datalogger API. See {@link ErrorReason} for
 * reasons that can occur.
 */
public class DataloggerException extends Exception {
    private static final long     serialVersionUID = 1L;
    private final ErrorReason     m_reason;
    private final Object[]        m_args;

    /**
     * Constructs DataloggerException with given {@link ErrorReason}, an optional
     * source (root cause) of this exception and optional arguments to pass to
     * formatting.
     * 
     * @param reason
     *            A {@link ErrorReason} indicating why this exception was
     *            thrown.
     * @param cause
     *            The source of this exception or null, if this exception is not
     *            built upon another.
     * @param args
     *            Optional arguments for message formatting. May be empty.
     */
    public DataloggerException(ErrorReason reason, Throwable cause, String ... args) {
        // Passes no message, because getMessage is overridden to build one from the reason and
        // args.
        super(null, cause);
        m_reason = reason;
        // Keeps the varargs array as passed, so a caller who passes an array and later changes it
        // changes the message.
        m_args = args;
    }

    /**
     * Constructs DataloggerException with given {@link ErrorReason} and
     * optional arguments.
     * 
     * @param reason
     *            A {@link ErrorReason} indicating why this exception was
     *            thrown.
     * @param args
     *            Optional arguments for message formatting. May be empty.
     */
    public DataloggerException(ErrorReason reason, String ... args) {
        // Leaves the cause unset.
        m_reason = reason;
        m_args = args;
    }

    /**
     * Returns {@link ErrorReason} why this exception was thrown.
     * 
     * @return Reason for this exception.
     */
    public ErrorReason getReason() {
        return m_reason;
    }

    /**
     * Formats a message out of pattern and args passed to the exception.
     * 
     * @param pattern
     *            String to use for formatting.
     * @return Formatted string with args replaced.
     */
    public String createMessage(String pattern) {
        // MessageFormat puts args in order into {0}, {1} and so on, e.g. "Cannot create {0}" with
        // "C:\test\a.csv" gives "Cannot create C:\test\a.csv". Single quotes in the pattern escape
        // text.
        return MessageFormat.format(pattern, m_args);
    }

    @Override
    public String getMessage() {
        // Ignores any pattern: the reason name, then each arg after ", ", e.g.
        // "EXPORT_CSV_ERROR_CREATING_FILE_1, C:\test\filename.txt".
        StringBuilder l_msg = new StringBuilder();
        l_msg.append(m_reason.name());
        for (Object o : m_args) {
            l_msg.append(", ");
            l_msg.append(o.toString());
        }
        return l_msg.toString();
    }

    public static void main(String[] args) throws DataloggerException {
        throw new DataloggerException(ErrorReason.EXPORT_CSV_ERROR_CREATING_FILE_1, "C:\\test\\filename.txt");
    }

}
