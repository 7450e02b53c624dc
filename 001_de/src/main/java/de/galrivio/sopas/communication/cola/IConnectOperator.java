/*
 * Requests opening and closing a connection; both may throw IOException.
 */
package de.galrivio.sopas.communication.cola;

import java.io.IOException;

public interface IConnectOperator {

  void requestConnect() throws IOException;

  void requestDisconnect() throws IOException;
}
