package de.galrivio.sopas.framework.common;

import de.galrivio.sopas.framework.common.resources.Resources;

/**
 * Signals that the device refused authentication. Only the two constructors taking a UserLevel
 * record the required level; every other constructor leaves it null.
 */
public class AuthenticationException extends NapiException
{
    private final UserLevel m_requiredUserLevel;

    /**
     * Returns null unless the exception was built with a UserLevel.
     */
    public UserLevel getRequiredUserLevel()
    {
        return m_requiredUserLevel;
    }

    /**
     * Constructor of class AuthenticationException.
     */
    public AuthenticationException()
    {
        super(Resources.getText("NAPI_AUTHENTICATION"));
        m_requiredUserLevel = null;
    }

    /**
     * Constructor of class AuthenticationException.
     */
    public AuthenticationException(Throwable cause)
    {
        super(Resources.getText("NAPI_AUTHENTICATION"),cause);
        m_requiredUserLevel = null;
    }

    /**
     * Constructor of class AuthenticationException.
     *
     * @param message the exception message
     */
    public AuthenticationException(String message)
    {
        super(Resources.getMessage("NAPI_AUTHENTICATION_1", message));
        m_requiredUserLevel = null;
    }

    /**
     * Constructor of class AuthenticationException.
     *
     * @param message the exception message
     * @param cause   the source of this exception
     */
    public AuthenticationException(String message, Throwable cause)
    {
        super(Resources.getMessage("NAPI_AUTHENTICATION_1",message), cause);
        m_requiredUserLevel = null;
    }

    /**
     * Instantiates a new authentication exception.
     *
     * @param requiredUserLevel the user level that was requested
     */
    public AuthenticationException(UserLevel requiredUserLevel)
    {
        // The level goes into the message as its int value, so a null level throws
        // NullPointerException here and no exception of this type is created.
        super(Resources.getMessage("NAPI_AUTHENTICATION_LEVEL_1", new Integer(requiredUserLevel.intValue())));
        m_requiredUserLevel = requiredUserLevel;
    }

    /**
     * Instantiates a new authentication exception.
     *
     * @param message           the exception message
     * @param requiredUserLevel the user level that was requested
     */
    public AuthenticationException(String message, UserLevel requiredUserLevel)
    {
        // This uses the same message key as the level-only constructor, with the caller's text as
        // a further message argument.
        super(Resources.getMessage("NAPI_AUTHENTICATION_LEVEL_1", new Integer(requiredUserLevel.intValue()), message));
        m_requiredUserLevel = requiredUserLevel;
    }
}
