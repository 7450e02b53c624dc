package de.galrivio.sopas.et.rest.adapter.internal.target.scl.provider.challenge;

import de.galrivio.sopas.et.rest.adapter.api.Status;

/**
 * Exception during challenge creation
 */
public class ChallengeCreationException extends Exception {

    private static final long serialVersionUID = 7560998446228171124L;

    /**
     * The status is stored without a null check in both constructors, so getStatus may return
     * null.
     */
    private final Status m_status;

    /**
     * Constructor for the ChallengeCreationException class.
     * 
     * @param status
     *            The associated status.
     * @param message
     *            Exception cause
     */
    public ChallengeCreationException(final Status status, final String message) {
        super(message);
        m_status = status;
    }

    /**
     * Constructor for the ChallengeCreationException class.
     * 
     * @param status
     *            The associated status.
     * @param message
     *            Exception cause
     * @param t
     *            Root cause.
     */
    public ChallengeCreationException(final Status status, final String message, final Throwable t) {
        // The root cause is kept for logging while the status describes the failure.
        super(message, t);
        m_status = status;
    }
    
    /**
     * Return the associated status.
     * 
     * @return Status associated with the exception.
     */
    public Status getStatus() {
        return m_status;
    }
}
