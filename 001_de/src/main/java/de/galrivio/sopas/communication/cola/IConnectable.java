/*
 * Opening, closing and a connection-state query; opening and closing may throw IOException.
 */
package de.galrivio.sopas.communication.cola;

import java.io.IOException;

/**
 * General sub-interface For IOConnection.
 */
public interface IConnectable {

  void connect() throws IOException;

  void disconnect() throws IOException;

  boolean isConnected();

}
