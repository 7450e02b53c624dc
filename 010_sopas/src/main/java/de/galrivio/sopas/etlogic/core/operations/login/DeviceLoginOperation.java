package de.galrivio.sopas.etlogic.core.operations.login;

import de.galrivio.sopas.device.api.DAAccessException;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.etlogic.auth.DeviceLoginResult;
import de.galrivio.sopas.etlogic.auth.LoginResult;
import de.galrivio.sopas.framework.device.view.IETDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * The <code>DeviceLoginOperation</code> executes the login procedure for the
 * {@link IETDevice}-instance. The implementation handles the login in the corresponding
 * device-implementation and the caching layers. <br>
 * When the log in succeeded it creates a successful {@link LoginResult} or a failing 
 * {@link LoginResult} instance at the end of the execution.
 *
 */
public class DeviceLoginOperation extends LoginOperation
{

    /**
     * Creates an instance of the <code>DeviceLoginOperation</code>. 
     * @param device the device in which the user should be logged in
     * @param level the user level in which the user should be logged in
     * @param password the password associated with the user level
     * 
     * @see LoginOperation#LoginOperation(IETDevice, DAUserLevel, String)
     */
    public DeviceLoginOperation(IETDevice device, DAUserLevel level, String password)
    {
        super(device, level, password);
    }

    /** {@inheritDoc} */
    @Override
    public List<LoginResult> call()
    {
        // Exceptions thrown inside the try become a failed result rather than propagating. This
        // includes an unsupported user level reported by login.
        List<LoginResult> l_results = new ArrayList<>();
        try
        {
            boolean l_result = login(getDevice().getCoreDevice());
            if (l_result)
            {
                l_results.add(DeviceLoginResult.createSuccessful(getUserLevel(), getDevice()));
            }
            else
            {
                // A plain false from the device gets its own exception, so the failed result
                // always carries a cause.
                l_results.add(DeviceLoginResult.createFailed(getUserLevel(), getDevice(),
                        new DAAccessException("Authentication failed.")));
            }
        }
        catch (Exception e)
        {
            l_results.add(DeviceLoginResult.createFailed(getUserLevel(), getDevice(), e));
        }
        return l_results;
    }
}
