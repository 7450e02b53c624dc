/*
 * Login to a UserLevel with a password, relogin without one, logout, and reading the current
 * level.
 */
package de.galrivio.sopas.et.rest.adapter.api;

public interface IAuthenticator {

  boolean login(UserLevel userLevel, String password);

  boolean relogin(UserLevel userLevel);

  void logout();

  UserLevel getCurrentUserLevel();

}
