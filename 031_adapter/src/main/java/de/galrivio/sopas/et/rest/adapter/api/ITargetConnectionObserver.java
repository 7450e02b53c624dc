/*
 * Callbacks raised when the target connection opens, is lost, reconnects or closes.
 */
package de.galrivio.sopas.et.rest.adapter.api;

public interface ITargetConnectionObserver {

  void onConnectionOpen();
  
  void onConnectionLost();
  
  void onReconnect();
  
  void onConnectionClosed();
}
