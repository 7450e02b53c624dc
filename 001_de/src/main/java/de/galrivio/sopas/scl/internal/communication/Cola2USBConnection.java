/*
 * Builds the connection parameters for a COLA2 link over USB and turns them into a packet
 * connection. The superclass's parameter map is copied, extended with USB keys read from the
 * settings, and wrapped in a ConnectInfo. That ConnectInfo is then passed to the connection
 * factory chosen at construction.
 */
package de.galrivio.sopas.scl.internal.communication;

import de.galrivio.sopas.communication.cola.ConnectInfo;
import de.galrivio.sopas.communication.cola.ConnectionFactory;
import de.galrivio.sopas.communication.cola.IConnectionFactory;
import de.galrivio.sopas.communication.cola.IPacketConnection;
import de.galrivio.sopas.scl.DescriptionProvider;
import de.galrivio.sopas.scl.cola2.Cola2USBSettings;

import java.util.HashMap;

/**
 * Implementation of the {@link IConnection} interface for COLA2 over USB.
 */
public final class Cola2USBConnection extends Cola2Connection<Cola2USBSettings> {

    /**
     * @param settings
     *                           The settings object to use.
     * @param descriptionProvider
     *                           The description provider.
     * @param evaluateConditions
     *                           Flag that defines if conditions should be evaluated for
     *                           settings.
     * @param fireValueChange
     *                           Flag that enables the firing of value change events for
     *                           settings
     */
    public Cola2USBConnection(final Cola2USBSettings settings, final DescriptionProvider descriptionProvider,
            final boolean evaluateConditions, final boolean fireValueChange) {
        // The public constructor always uses a new ConnectionFactory, while the package-private
        // one accepts any IConnectionFactory from callers in this package.
        this(settings, descriptionProvider, new ConnectionFactory(), evaluateConditions, fireValueChange);
    }

    Cola2USBConnection(final Cola2USBSettings settings, final DescriptionProvider descriptionProvider,
            final IConnectionFactory connectionFactory, final boolean evaluateConditions, final boolean fireValueChange) {
        super(settings, descriptionProvider, connectionFactory, evaluateConditions, fireValueChange);
    }

    @Override
    protected ConnectInfo createConnectInfo() {

        // Copying into a new map leaves the superclass's result unchanged, and any inherited key
        // with the same name as one put below is overwritten.
        final HashMap<String, Object> l_ret = new HashMap<String, Object>(super.createConnectInfo());

        l_ret.put("COMMSERVER_VARIANT", "USB");
        l_ret.put("USB_DEVICEPATH", getSettings().getUSBDevicePath());
        // The numeric and boolean settings are stored in text form, so a timeout of 500 becomes
        // "500" and true becomes "true".
        l_ret.put("USB_INPUT_PIPE_TRANSFER_TIMEOUT", Long.toString(getSettings().getUSBInputPipeTransferTimeout()));
        l_ret.put("USB_OUTPUT_PIPE_TRANSFER_TIMEOUT", Long.toString(getSettings().getUSBOutputPipeTransferTimeout()));
        l_ret.put("USB_INPUT_PIPE_SHORT_PACKET_TERMINATE", Boolean.toString(getSettings().isUSBInputPipeShortPacketTerminate()));
        l_ret.put("USB_OUTPUT_PIPE_SHORT_PACKET_TERMINATE", Boolean.toString(getSettings().isUSBOutputPipeShortPacketTerminate()));
        l_ret.put("CONNECT_TIMEOUT", Integer.toString(getSettings().getConnectTimeout()));

        return new ConnectInfo(l_ret);
    }

    @Override
    protected final IPacketConnection createPacketConnection(final ConnectInfo connectInfo) {
        // Uses the factory stored at construction rather than creating a new one, so an injected
        // factory also controls this step.
        return getConnectionFactory().createPacketConnection(connectInfo);
    }
}
