/*
 * Checked exception carrying a WSErrorReason and the string arguments for its message. getMessage
 * gives a fixed form, while createMessage fills a pattern supplied by the caller.
 */
package de.galrivio.sopas.framework.frontend.actions.webserverexport;

import java.text.MessageFormat;

/**
 * This class is used as an exception for situations during import / export.
 *
 */
public class WSException extends Exception
{
	private final WSErrorReason m_reason;
    private final Object[] m_args;

    /**
     * Constructor
     * 
     * @param reason a reason
     * @param cause an inner
     * @param args arguments to be used when forming a complete message
     */
    public WSException(WSErrorReason reason, Throwable cause, String... args)
    {
        super(null, cause);
        m_reason = reason;
        m_args = args;
    }
    
    /**
     * Constructor
     * 
     * @param reason a reason
     * @param args argumnets to be used when forming a complete message 
     */
    public WSException(WSErrorReason reason, String... args)
    {
        m_reason = reason;
        m_args = args;
    }

    /**
     * Returns the reason for this error.
     * 
     * @return the reason
     */
    public WSErrorReason getReason()
    {
        return m_reason;
    }
    
    /**
     * MessageFormat puts the first argument at {0}, so "Record size {0}" with "5000" gives "Record
     * size 5000".
     */
    public String createMessage(String pattern)
    {
    	return MessageFormat.format(pattern, m_args);
    }

	/* (non-Javadoc)
	 * @see java.lang.Throwable#getMessage()
	 */
	@Override
	public String getMessage()
	{
		// Joins the reason name with each argument after a comma, ignoring any superclass message.
		// For example, IMPORT_ERROR_RECORD_TOO_BIG_1 with argument "3000000000" gives
		// "IMPORT_ERROR_RECORD_TOO_BIG_1, 3000000000".
		StringBuilder l_msg = new StringBuilder();
		l_msg.append(m_reason.name());
		for (Object o : m_args)
		{
			l_msg.append(", ").append(o.toString());
		}
		return l_msg.toString();
	}
    
    
}
