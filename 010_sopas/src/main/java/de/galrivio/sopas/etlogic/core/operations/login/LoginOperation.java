package de.galrivio.sopas.etlogic.core.operations.login;

import de.galrivio.sopas.device.api.DAAccessException;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.etlogic.auth.LoginResult;
import de.galrivio.sopas.framework.device.model.api.ICoreDevice;
import de.galrivio.sopas.framework.device.view.IETDevice;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * 
 * The <code>LoginOperation</code> provides a default implementation of the login
 * procedure. The specific login action is implemented by the {@link #login(ICoreDevice)}-method.<br>
 * The login-operation is suitable to perform the login-routine asynchronously.
 * The {@link #call()}-method is used to execute the login in a separated thread.
 */
public abstract class LoginOperation implements Callable<List<LoginResult>>
{

    /** the device in which the user should be logged in */
    private final IETDevice m_device;
    /** the user level in which the user should be logged in */
    private final DAUserLevel m_level;
    /** the password of the user level */
    private final String m_password;

    /**
     * Creates an instance of the <code>LoginOperation</code>.
     * @param device the device in which the user should be logged in
     * @param level the user level in which the user should be logged in
     * @param password the password associated with the user level
     */
    public LoginOperation(IETDevice device, DAUserLevel level, String password)
    {
        // Values are stored as given, without null checks. Subclasses read them through the
        // getters.
        m_device = device;
        m_level = level;
        m_password = password;
    }

    /**
     * Returns the device which was given when instantiating this login-operation.
     * @return the device
     */
    public IETDevice getDevice()
    {
        return m_device;
    }

    /**
     * Returns the password given when instantiating this login-operation.
     * @return the password
     */
    public String getPassword()
    {
        return m_password;
    }

    /**
     * Returns the user level with which the login should be performed. The user level is set on
     * instantiation of this login-operation.
     * @return the user level
     */
    public DAUserLevel getUserLevel()
    {
        return m_level;
    }

    /**
     * Executes the login routine of the given device and returns the result of it.
     * 
     * @param device the device to perform the login for
     * @return true if the login was successful, otherwise false
     * @throws Exception thrown when the login could not be performed or the user level is not supported
     */
    protected boolean login(ICoreDevice device)
        throws Exception
    {
        // The level is checked against the device's supported levels first. An unsupported level
        // fails with an exception instead of being sent to the device.
        List<DAUserLevel> l_supportedUserLevels = device.getAuthenticator().getSupportedUserLevels();
        if (l_supportedUserLevels.contains(m_level))
        {
            // Returns the device's own answer. False means the device did not accept the login.
            return device.login(m_level, m_password);
        }
        else
        {
            throw new DAAccessException("The Userlevel: " + m_level + " is not supported by the device.");
        }
    }

}
