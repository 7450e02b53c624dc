package de.galrivio.sopas.etlogic.core.operations.logout;

import de.galrivio.sopas.framework.device.view.ISopasAirDevice;

/**
 * 
 * 
 * The <code>AirContainerLogoutOperation</code> executes the logout procedure for the
 * {@link ISopasAirDevice}. The implementation handles the logout in the corresponding
 * device-implementation and the caching layers.
 *
 */
public class AirContainerLogoutOperation extends LogoutOperation
{

    /**
     * 
     * Creates an instance of the <code>AirContainerLogoutOperation</code>.
     * @param device the {@link ISopasAirDevice} to perform the logout into
     */
    public AirContainerLogoutOperation(ISopasAirDevice device)
    {
        super(device);
    }

    /** {@inheritDoc} */
    @Override
    public Void call()
        throws Exception
    {
        // The devicelet authenticator is logged out before the core device. If it throws, the core
        // logout is not attempted.
        getDevice().getModelContext().getDevicelet().getAuthenticator().logout();
        getDevice().getCoreDevice().logout();

        return null;
    }

    /** {@inheritDoc} */
    @Override
    public ISopasAirDevice getDevice()
    {
        // Converted on every call rather than stored.
        return super.getDevice().toSopasAirDevice();
    }

}
