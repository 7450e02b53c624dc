package de.galrivio.sopas.etlogic.auth;

import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.framework.device.view.IETDevice;

/**
 * DeviceLoginResult is the result of a {@link DeviceLoginTask}
 */
public class DeviceLoginResult extends LoginResult {

    /**
     * Creates a successful DeviceLoginResult and returns it.
     *
     * @param userLevel the DAUserLevel of this LoginResult
     * @param device the IETDevice that the login was applied to
     * @return a successful DeviceLoginResult
     */
    public static LoginResult createSuccessful(DAUserLevel userLevel, IETDevice device) {
        // Successful results carry no exception.
        return new DeviceLoginResult(true, userLevel, device, null);
    }

    /**
     * Creates a failed DeviceLoginResult and returns it.<br>
     * If the device cannot be reached, an Exception of type IOException should be passed to
     * this factory method.
     *
     * @param userLevel the DAUserLevel of this LoginResult
     * @param device the IETDevice that the login was applied to
     * @param exception the Exception is optional and can be null.
     * @return a failed DeviceLoginResult
     */
    public static LoginResult createFailed(DAUserLevel userLevel, IETDevice device, Exception exception) {
        // exception may be null; an unreachable device should be reported with an IOException.
        return new DeviceLoginResult(false, userLevel, device, exception);
    }


    // private constructor, instances are created only through the factory methods
    private DeviceLoginResult(boolean successful, DAUserLevel userLevel, IETDevice device, Exception exception)
    {
        super(successful, userLevel, exception);
    }

}
