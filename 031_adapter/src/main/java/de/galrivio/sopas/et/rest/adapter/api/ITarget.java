/*
 * Operations on a target device: reading its information, login and logout, application and
 * factory resets, permanent save, backup, restore and listing of parameter sets, and password
 * change. Results come back as a Status, a JSON response or a binary response.
 */
package de.galrivio.sopas.et.rest.adapter.api;

public interface ITarget {
  
  ITargetInformation getInformation();
  
  Status login(UserLevel level, String password);
  
  Status logout();
  
  IJsonResponse restoreApplicationDefaults();

  IJsonResponse restoreFactoryDefaults();
  
  Status savePermanent();

  IJsonResponse restoreParameterset(byte[] msdd);

  IBinaryResponse backupParameterset(String name);

  IJsonResponse listParametersets();

  IJsonResponse changePassword(UserLevel currentUserLevel, String currentPassword,
      UserLevel userLevel, String password, String passwordConfirm);

}
