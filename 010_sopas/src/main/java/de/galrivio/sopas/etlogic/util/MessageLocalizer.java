package de.galrivio.sopas.etlogic.util;

import de.galrivio.sopas.framework.device.model.DeviceFactory;
import de.galrivio.sopas.message.IMessage;
import de.galrivio.sopas.resources.ResourceDriver;

/**
 * Turns framework messages into text from this class's resource bundle.
 */
public class MessageLocalizer {

    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(MessageLocalizer.class);

    /**
     * Localizes an {@link IMessage}.
     *
     * @param message
     *            The message to localize.
     *
     * @return the message localized, or null if the message value does not respond to any case.
     */
    public static String localize(final IMessage message) {
        // Values of any other type return null. DeviceFactory.Messages constants without a case
        // also return null. The bundle text is passed to message.format as the pattern.
        if (message.getValue() instanceof DeviceFactory.Messages) {
            switch ((DeviceFactory.Messages) message.getValue()) {
                case LOAD_DEVICE_DESCRIPTION:
                    return message.format(RES.getString("DeviceFactory.Messages.LOAD_DEVICE_DESCRIPTION"));
                case LOAD_DEVICE_MODEL:
                    return message.format(RES.getString("DeviceFactory.Messages.LOAD_DEVICE_MODEL"));
                case INITIALIZE_DEVICE_MODEL:
                    return message.format(RES.getString("DeviceFactory.Messages.INITIALIZE_DEVICE_MODEL"));
                default:
                    // Will return null if the message value does not respond to any of the above cases.
            }
        }
        return null;
    }
}
