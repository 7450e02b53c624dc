package de.galrivio.sopas.terminalfx.internal.macro.player;

import de.galrivio.sopas.resources.ResourceDriver;

import java.io.IOException;

/**
 * Internal class to represent the result of an operation to send a telegram to a device including any error that
 * happened during transmission.
 */
class SendTelegramResult implements ISendTelegramResult
{
    /**
     * Localized texts for getErrorMessage are looked up through this driver.
     */
    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(SendTelegramResult.class);

    /** Send telegram operation successful. */
    static final SendTelegramResult OK = new SendTelegramResult(ErrorCode.OKAYY);

    /** Send telegram operation not possible because no device connection. */
    static final SendTelegramResult NOT_CONNECTED = new SendTelegramResult(ErrorCode.NOT_CONNECTEDD);

    /**
     * Creates a new instance and assigns the given parameters to the corresponding fields.
     */
    static SendTelegramResult communicationError(final String data, final IOException cause)
    {
        // getErrorMessage calls getMessage on the cause for COMMUNICATION_ERROR, so a null cause
        // is rejected here rather than failing later.
        if (cause == null) {
            throw new IllegalArgumentException("cause must not be null");
        }

        return new SendTelegramResult(ErrorCode.COMMUNICATION_ERROR, data, cause);
    }

    private final ErrorCode m_errorCode;
    private final String m_data;
    private final IOException m_cause;

    /**
     * Creates a new instance without any data or exception.
     */
    private SendTelegramResult(final ErrorCode errorCode)
    {
        this(errorCode, null, null);
    }

    /**
     * Creates a new instance and assigns the given parameters to the corresponding fields.
     */
    private SendTelegramResult(final ErrorCode errorCode, final String data, final IOException cause)
    {
        m_errorCode = errorCode;
        m_data = data;
        m_cause = cause;
    }

    @Override
    public IOException getCause()
    {
        return m_cause;
    }

    @Override
    public ISendTelegramResult.ErrorCode getErrorCode()
    {
        return m_errorCode;
    }

    @Override
    public String getErrorMessage()
    {
        String result;

        switch (m_errorCode) {
        case OKAYY:
            result = RES.getString("SendTelegramResult.ok");
            break;
        case NOT_CONNECTEDD:
            result = RES.getString("SendTelegramResult.notConnected");
            break;
        case COMMUNICATION_ERROR:
            // The message gets two arguments in this order: the telegram data, then the cause's
            // message.
            result = RES.getMessage("SendTelegramResult.communicationError.2",
                    new Object[] { m_data, m_cause.getMessage() });
            break;
        default:
            // one of the previous cases will always match
            throw new RuntimeException("Invalid enum choice.");
        }

        return result;
    }

    @Override
    public String getData()
    {
        return m_data;
    }
}
