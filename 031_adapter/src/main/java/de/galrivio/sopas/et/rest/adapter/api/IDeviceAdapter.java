/*
 * A destroyable adapter that gives access to the clients, the authenticator and the local port. It
 * lets callers set or discard a web server endpoint and report communication settings changes with
 * both the old and new values.
 */
package de.galrivio.sopas.et.rest.adapter.api;

import de.galrivio.sopas.scl.Settings;

import java.net.InetAddress;

public interface IDeviceAdapter extends IDestroyable {

  public static final int DEFAULT_WEBSOCKET_SERVERPORT = 80;

  IClientMediator getClients();

  IAuthenticator getAuthenticator();

  int getLocalPort();

  void notifyDeviceCommunicationSettingsChanged(Settings oldSettings, Settings newSettings);

  void configureWebServerEndpoint(InetAddress inetAddress);

  void configureWebServerEndpoint(InetAddress inetAddress, int port);

  void discardWebServerEndpoint();
}
