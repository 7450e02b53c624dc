package de.galrivio.sopas.etlogic.util;

import de.galrivio.sopas.one.fx.controls.trafficlight.TrafficLight;
import de.galrivio.sopas.resources.ResourceDriver;
import de.galrivio.sopas.scl.ICola2DeviceInfo.DeviceStatus;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps device status codes to traffic light colors and localized messages. The map is built once
 * when the class loads and is never changed afterwards.
 */
public class DeviceStatusHelper {

    /**
     * The ResourceDriver for {@code DeviceStatusHelper}.
     */
    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(DeviceStatusHelper.class);

    /**
     * The {@link Map} where DeviceStatusCode and their {@link TrafficLight} equivalents are stored.
     */
    private static final Map<DeviceStatus, TrafficLight.Status> STATUSCODES_MAP = new HashMap<>();
    static {
        // Fatal error and service mode show RED, normal operation shows GREEN, the unknown state
        // shows OFF, and every other listed state shows YELLOW.
        STATUSCODES_MAP.put(DeviceStatus.DS_FatalError, TrafficLight.Status.RED);
        STATUSCODES_MAP.put(DeviceStatus.DS_NormalOperation, TrafficLight.Status.GREEN);
        STATUSCODES_MAP.put(DeviceStatus.DS_RecoverableError, TrafficLight.Status.YELLOW);
        STATUSCODES_MAP.put(DeviceStatus.DS_ServiceMode, TrafficLight.Status.RED);
        STATUSCODES_MAP.put(DeviceStatus.DS_ServiceRecommended, TrafficLight.Status.YELLOW);
        STATUSCODES_MAP.put(DeviceStatus.DS_ServiceRequired, TrafficLight.Status.YELLOW);
        STATUSCODES_MAP.put(DeviceStatus.DS_Startup, TrafficLight.Status.YELLOW);
        STATUSCODES_MAP.put(DeviceStatus.DS_SuspendedOperation, TrafficLight.Status.YELLOW);
        STATUSCODES_MAP.put(DeviceStatus.DS_UnknownState, TrafficLight.Status.OFF);
    }

    /**
     * Get the {@link TrafficLight} status code corresponding to {@link DeviceStatus}.
     *
     * @param status
     *            The {@link DeviceStatus}.
     *
     * @return the {@link TrafficLight} status code corresponding to {@code DeviceStatus}. If not found, {@code OFF}
     *         is returned.
     */
    public static TrafficLight.Status getTrafficLightFor(final DeviceStatus status) {
        // Statuses without an entry show OFF. A null status also yields OFF, because HashMap
        // accepts null keys.
        return STATUSCODES_MAP.getOrDefault(status, TrafficLight.Status.OFF);
    }

    /**
     * Gets the {@link DeviceStatus} message corresponding to a given status code.
     *
     * @param statusCode
     *            The status code.
     *
     * @return the {@link DeviceStatus} message for the given input.
     */
    public static String getDeviceStatusMessage(final DeviceStatus statusCode) {
        String l_statusMessage = null;

        // A null status throws NullPointerException here, unlike getTrafficLightFor. A constant
        // without a case returns null. Each key is the constant name prefixed by
        // "DeviceStatus.Messages.".
        switch (statusCode) {
            case DS_UnknownState:
                l_statusMessage = RES.getString("DeviceStatus.Messages.DS_UnknownState");
                break;
            case DS_Startup:
                l_statusMessage = RES.getString("DeviceStatus.Messages.DS_Startup");
                break;
            case DS_ServiceMode:
                l_statusMessage = RES.getString("DeviceStatus.Messages.DS_ServiceMode");
                break;
            case DS_NormalOperation:
                l_statusMessage = RES.getString("DeviceStatus.Messages.DS_NormalOperation");
                break;
            case DS_SuspendedOperation:
                l_statusMessage = RES.getString("DeviceStatus.Messages.DS_SuspendedOperation");
                break;
            case DS_ServiceRecommended:
                l_statusMessage = RES.getString("DeviceStatus.Messages.DS_ServiceRecommended");
                break;
            case DS_ServiceRequired:
                l_statusMessage = RES.getString("DeviceStatus.Messages.DS_ServiceRequired");
                break;
            case DS_RecoverableError:
                l_statusMessage = RES.getString("DeviceStatus.Messages.DS_RecoverableError");
                break;
            case DS_FatalError:
                l_statusMessage = RES.getString("DeviceStatus.Messages.DS_FatalError");
                break;
            default:
                break;
        }

        return l_statusMessage;
    }
}
