package de.galrivio.sopas.scl.internal.communication;

import de.galrivio.sopas.communication.cola.ConnectInfo;
import de.galrivio.sopas.communication.cola.ConnectionFactory;
import de.galrivio.sopas.communication.cola.IConnectionFactory;
import de.galrivio.sopas.communication.cola.IPacketConnection;
import de.galrivio.sopas.scl.DescriptionProvider;
import de.galrivio.sopas.scl.cola2.Cola2TCPSettings;

import java.util.HashMap;

/**
 * Implementation of the {@link IConnection} interface for COLA2 over TCP.
 */
public final class Cola2TCPConnection extends Cola2Connection<Cola2TCPSettings> {

    /**
     * @param settings
     *                           The settings object to use.
     * @param descriptionProvider
     *                           The description provider.
     * @param evaluateConditions
     *                           Flag that defines if conditions should be evaluated for
     *                           settings
     * @param fireValueChange
     *                           Flag that enables the firing of value change events for
     *                           settings
     */
    public Cola2TCPConnection(final Cola2TCPSettings settings, final DescriptionProvider descriptionProvider,
            final boolean evaluateConditions, final boolean fireValueChange) {
        // Uses a new default ConnectionFactory. The package-private overload takes an injected
        // factory.
        this(settings, descriptionProvider, new ConnectionFactory(), evaluateConditions, fireValueChange);
    }

    Cola2TCPConnection(final Cola2TCPSettings settings, final DescriptionProvider descriptionProvider,
            final IConnectionFactory connectionFactory, final boolean evaluateConditions, final boolean fireValueChange) {
        super(settings, descriptionProvider, connectionFactory, evaluateConditions, fireValueChange);
    }

    @Override
    protected ConnectInfo createConnectInfo() {
        // Keeps the base entries. The keys below overwrite any base entry with the same name.
        final HashMap<String,Object> l_ret = new HashMap<>(super.createConnectInfo());
        l_ret.put("COMMSERVER_VARIANT", "TCP");
        // getHostAddress yields the textual IP literal, not a host name. Port and timeout are
        // passed as decimal strings and SSL as "true" or "false".
        l_ret.put("IP_ADDRESS", getSettings().getIpAddress().getHostAddress());
        l_ret.put("TCP_PORT", Integer.toString(getSettings().getPort()));
        l_ret.put("CONNECT_TIMEOUT", Integer.toString(getSettings().getConnectTimeout()));
        l_ret.put("SSL_ENABLED", Boolean.toString(getSettings().isSSLEnabled()));
        return new ConnectInfo(l_ret);
    }
    
    @Override
    protected final IPacketConnection createPacketConnection(final ConnectInfo connectInfo) {
        return getConnectionFactory().createPacketConnection(connectInfo);
    }
}
