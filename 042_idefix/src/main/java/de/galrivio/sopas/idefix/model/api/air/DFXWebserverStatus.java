package de.galrivio.sopas.idefix.model.api.air;

/**
 * The status codes returned by the web server.
 * Codes that are not known are mapped to INVALID.
 */
public enum DFXWebserverStatus
{
    INVALID(-1),
    OK(0),
    PARSING_FAILED(1),
    INVALID_DATA(2),
    INTERAL_SERVER_ERROR(3),
    ACCESS_DENIED(4),
    NOT_FOUND(5),
    OUT_OF_RANGE(6),
    OUT_OF_BOUNDS(7),
    READ_ONLY(8),
    ILLEGAL_VALUE(9),
    INVALID_CHALLENGE(10),
    OUT_OF_CONNECTIONS(11);

    private int m_code;

    DFXWebserverStatus(int code)
    {
        m_code = code;
    }

    public static DFXWebserverStatus fromInt(int code)
    {
        // A code with no matching constant, such as 12 or -2, yields INVALID, so this method never
        // returns null.
        for (DFXWebserverStatus status : DFXWebserverStatus.values())
        {
            if (status.m_code == code)
            {
                return status;
            }
        }
        return INVALID;
    }
}
