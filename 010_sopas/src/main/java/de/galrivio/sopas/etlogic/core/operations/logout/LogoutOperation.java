package de.galrivio.sopas.etlogic.core.operations.logout;

import de.galrivio.sopas.framework.device.model.api.ICoreDevice;
import de.galrivio.sopas.framework.device.view.IETDevice;

import java.util.concurrent.Callable;

/**
 * 
 *
 * The <code>LogoutOperation</code> executes the logout procedure for the {@link IETDevice}-instance.
 * The implementation handles the logout in the corresponding device-implementation and the caching layers.
 * <br>
 * The {@link LogoutOperation} can be executed asynchronously because this operation implements
 * {@link Callable}.
 *
 */
public abstract class LogoutOperation implements Callable<Void>
{

    /** the device in which the user should be logged out */
    private final IETDevice m_device;

    /**
     * Creates an instance of the <code>LogoutOperation</code>.
     * @param device the device in which the user should be logged out
     */
    public LogoutOperation(IETDevice device)
    {
        // Stored as given, without a null check.
        m_device = device;
    }

    /**
     * Returns the device which was given when instantiating this logout-operation.
     * @return the device
     */
    public IETDevice getDevice()
    {
        return m_device;
    }

    /**
     * Executes the logout routine of the given device.
     * 
     * @param device the device to perform the logout for
     * @throws Exception thrown when the logout could not be performed
     */
    protected void logout(ICoreDevice device)
        throws Exception
    {
        // The single step for logging out one core device. Subclasses call it once for each device
        // they log out.
        device.logout();
    }

}
