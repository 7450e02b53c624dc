package de.galrivio.sopas.et.rest.adapter.api;

import java.net.InetAddress;

public interface IDevicelet extends IDestroyable {

  /**
   * Sets the settings to the devicelet so that it can communicate
   * with the cloud server and start the websocket communication.
   * 
   * <p>
   * The devicelet does not immedeatly communicate with the cloud server. Use {@link #goOnline()}
   * to start the communication.
   * 
   * @param inetAddress the network address of the cloud server
   * @param port the port of the cloud server
   */
  void setSettings(InetAddress inetAddress, int port);

  /**
   * Removes the settings from this devicelet and stops the cloud client connection attempts
   * (same as #goOffline()).
   * 
   */
  void clearSettings();

  /**
   * Starts communication with the settings given to setSettings and may fail with any exception.
   */
  void goOnline() throws Exception;

  void goOffline();

  boolean isOnline();

  ITarget getTarget();

  int getLocalPort();

  IClientMediator getClients();

  IAuthenticator getAuthenticator();

  boolean addTargetConnectionObserver(ITargetConnectionObserver connectionObserver);

  boolean removeTargetConnectionObserver(ITargetConnectionObserver connectionObserver);

}
