package de.galrivio.sopas.one.oauthclient.api;

import java.io.IOException;

/**
 * Indicates that no successful HTTP response was received, according
 * to {@link #getStatusCode()}.
 *
 */
public class HttpResponseException extends IOException {

    private static final long serialVersionUID = -4935624194596372502L;

    private final int m_statusCode;

    /**
     * Instantiates with status code, set as exception message.
     * @param code status code
     */
    public HttpResponseException(int code) {
        // The message is built from the code, e.g. 404 gives "HTTP error 404".
        this(String.format("HTTP error %d", code), code);
    }

    /**
     * Instantiates with explicit status code and message.
     * @param message exception message
     * @param code status code
     */
    public HttpResponseException(String message, int code) {
        super(message);
        m_statusCode = code;
    }

    /**
     * Returns HTTP status code.
     * @return status code
     */
    public int getStatusCode() {
        return m_statusCode;
    }

    /**
     * Checks if HTTP status code indicated success (namely between 200 and
     * 299).
     * @return true, if code is between 200 and 299, false otherwise
     */
    public final boolean isSuccessStatusCode() {
        // The range is half-open: 200 through 299 count as success, and 300 does not.
        if (m_statusCode >= 200 && m_statusCode < 300) return true;
        return false;
    }

}
