package de.galrivio.sopas.etlogic.core.operations.logout;

import de.galrivio.sopas.framework.device.view.IETDevice;

/**
 * 
 * 
 * The <code>DeviceLogoutOperation</code> executes the logout procedure for the {@link IETDevice}-instance.
 * The implementation handles the logout in the corresponding device-implementation and the caching layers.
 *
 */
public class DeviceLogoutOperation extends LogoutOperation
{

    /**
     * Creates an instance of the <code>DeviceLogoutOperation</code>.
     * @param device the {@link IETDevice} to perform the logout into
     * 
     * @see LogoutOperation#LogoutOperation(IETDevice)
     */
    public DeviceLogoutOperation(IETDevice device)
    {
        super(device);
    }

    /** {@inheritDoc} */
    @Override
    public Void call()
        throws Exception
    {
        // Only the core device is logged out. Exceptions from it propagate to the caller, and null
        // is returned for the Void result.
        logout(getDevice().getCoreDevice());
        return null;
    }

}
