/*
 * Drives the loading and connection-lost indicators, handles login and logout, and exposes the
 * connected clients as an observable JavaFX set.
 */
package de.galrivio.sopas.et.rest.adapter.api;

import javafx.collections.ObservableSet;

public interface IClientMediator {

  void showLoadingWindow();

  void showConnectionLost();

  void hideLoadingWindow();

  void hideConnectionLost();

  void login(UserLevel userLevel, String password);

  void logout();

  ObservableSet<IClient> getClientsUnmodifiable();
}
