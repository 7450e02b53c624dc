package de.galrivio.sopas.scl.internal.communication;

import de.galrivio.sopas.communication.cola.ConnectInfo;
import de.galrivio.sopas.communication.cola.ConnectionFactory;
import de.galrivio.sopas.communication.cola.IConnectionFactory;
import de.galrivio.sopas.communication.cola.IPacketConnection;
import de.galrivio.sopas.communication.cola.PacketConnectionBase;
import de.galrivio.sopas.scl.ColaByteSettings;
import de.galrivio.sopas.scl.DescriptionProvider;
import de.galrivio.sopas.scl.IByteConnectionListener;
import de.galrivio.sopas.utils.ByteBuffer;

import java.io.IOException;
import java.util.HashMap;

/**
 * Implementation of the {@link IConnection} interface on top of the byte
 * connection given in the settings.
 */
public final class ColaByteConnection extends ColaConnection<ColaByteSettings> {

    /**
     * A packet connection that delegates to the byte connection of the settings.
     */
    private final class PacketConnection extends PacketConnectionBase {

        /**
         * One listener per packet connection. connect() hands it to the byte connection, which
         * calls it for every received buffer.
         */
        private final ByteConnectionListener m_byteConnectionListener = new ByteConnectionListener();

        @Override
        public void connect() throws IOException {
            // The byte connection is read from the settings on every call and never cached here.
            // All four methods therefore act on whatever the settings return at that moment.
            getSettings().getByteConnection().connect(m_byteConnectionListener);
        }

        @Override
        public void disconnect() throws IOException {
            getSettings().getByteConnection().disconnect();
        }

        @Override
        public boolean isConnected() {
            return getSettings().getByteConnection().isConnected();
        }

        @Override
        public void sendPacket(final ByteBuffer packet) throws IOException {
            getSettings().getByteConnection().send(packet);
        }

        /**
         * @see IByteConnectionListener
         */
        private final class ByteConnectionListener implements IByteConnectionListener {

            @Override
            public void receive(final ByteBuffer packet) {
                // Each buffer from the byte connection is passed on unchanged as one packet. No
                // framing or splitting happens here.
                getConnectionListenerSupport().receivingPacket(packet);
            }
        }
    }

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
    public ColaByteConnection(final ColaByteSettings settings, final DescriptionProvider descriptionProvider,
            final boolean evaluateConditions, final boolean fireValueChange) {
        this(settings, descriptionProvider, new ConnectionFactory(), evaluateConditions, fireValueChange);
    }

    ColaByteConnection(final ColaByteSettings settings, final DescriptionProvider descriptionProvider,
            final IConnectionFactory connectionFactory, final boolean evaluateConditions, final boolean fireValueChange) {
        super(settings, descriptionProvider, connectionFactory, evaluateConditions, fireValueChange);
    }

    @Override
    protected ConnectInfo createConnectInfo() {
        final HashMap<String, Object> l_ret = new HashMap<>(super.createConnectInfo());
        // Only the variant key is added. createPacketConnection ignores this info and sends
        // through the byte connection from the settings.
        l_ret.put("COMMSERVER_VARIANT", "TCP");
        return new ConnectInfo(l_ret);
    }

    @Override
    protected IPacketConnection createPacketConnection(final ConnectInfo connectInfo) {
        // connectInfo is not used. Every call returns a new wrapper with its own listener around
        // the same byte connection from the settings.
        return new PacketConnection();
    }

    @Override
    public String createDisplayInfo() {
        // Fixed text that does not depend on the settings or the byte connection.
        return new StringBuilder("ByteConnection").toString();
    }
}
