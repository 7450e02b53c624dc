package de.galrivio.sopas.framework.device.communicator.commlog.cola;

import de.galrivio.sopas.communication.cola.ConnectInfo;

/**
 * Builder for connection strings. Warning: the builder should always return the same connection string for
 * a specific {@link ConnectInfo}, because built connection strings are cached per {@link ConnectInfo}.
 */
public interface IConnectionStringBuilder {
    /**
     * A null result is not cached, so this builder is asked again for the same ConnectInfo on the
     * next packet.
     */
    public String createConnectionString(ConnectInfo connectInfo);
}
