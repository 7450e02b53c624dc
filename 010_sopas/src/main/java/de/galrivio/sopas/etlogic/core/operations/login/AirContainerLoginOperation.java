package de.galrivio.sopas.etlogic.core.operations.login;

import de.galrivio.sopas.device.api.DAAccessException;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.et.rest.adapter.api.UserLevel;
import de.galrivio.sopas.etlogic.auth.DeviceLoginResult;
import de.galrivio.sopas.etlogic.auth.LoginResult;
import de.galrivio.sopas.framework.device.view.ISopasAirDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 
 * The <code>AirContainerLoginOperation</code> executes the login procedure for the
 * {@link ISopasAirDevice}. The implementation handles the login in the corresponding
 * device-implementation and the caching layers.<br>
 * When the log in succeeded it creates a successful {@link LoginResult} or a failing 
 * {@link LoginResult} instance at the end of the execution.
 *
 */
public class AirContainerLoginOperation extends LoginOperation
{

    /** the logger instance of this class */
    private static final Logger LOG = Logger.getLogger(AirContainerLoginOperation.class.getName());

    /**
     * Creates an instance of the <code>AirContainerLoginOperation</code>. 
     * @param device the sopas air device in which the user should be logged in
     * @param level the user level in which the user should be logged in
     * @param password the password associated with the user level
     * 
     * @see LoginOperation#LoginOperation(de.galrivio.sopas.framework.device.view.IETDevice, DAUserLevel, String)
     */
    public AirContainerLoginOperation(ISopasAirDevice device, DAUserLevel level, String password)
    {
        super(device, level, password);
    }

    /** {@inheritDoc} */
    @Override
    public List<LoginResult> call()
    {
        // Failures of the core device login are reported in the returned list rather than thrown.
        List<LoginResult> l_results = new ArrayList<LoginResult>();

        // The devicelet authenticator is logged in first. The REST UserLevel is looked up by the
        // integer value of the DAUserLevel, so both level types must keep the same numbering.
        boolean l_success = getDevice().getModelContext().getDevicelet().getAuthenticator()
                .login(UserLevel.fromOrdinal(getUserLevel().intValue()), getPassword());
                
        if(l_success)
        {
            try
            {
                // The core device is only tried after the devicelet login succeeded. A false
                // result is turned into an exception so that both kinds of failure share the
                // rollback below.
                if (!login(getDevice().getCoreDevice()))
                {
                    throw new DAAccessException("Authentication failed");
                }
                l_results.add(DeviceLoginResult.createSuccessful(getUserLevel(), getDevice()));
            }
            catch (Exception e)
            {
                LOG.log(Level.SEVERE, "Failed to authenticate on core device!", e);
                // Undo the devicelet login so that it does not stay logged in while the core
                // device is not.
                getDevice().getModelContext().getDevicelet().getAuthenticator().logout();
                l_results.add(DeviceLoginResult.createFailed(getUserLevel(), getDevice(), e));
            }
        }
        else
        {
            // A rejected devicelet login never reaches the core device and needs no logout.
            l_results.add(DeviceLoginResult.createFailed(getUserLevel(), getDevice(),
                    new DAAccessException("Authentication failed.")));
        }
        return l_results;
    }

    /**
     * {@inheritDoc}
     * Converts the device of this instance into an {@link ISopasAirDevice} instance.
     */
    @Override
    public ISopasAirDevice getDevice()
    {
        // Converted on every call rather than stored.
        return super.getDevice().toSopasAirDevice();
    }

}
