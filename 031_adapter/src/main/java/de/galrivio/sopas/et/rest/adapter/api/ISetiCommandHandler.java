/*
 * Handles login and logout, showing and hiding the glass pane, running named tasks, and storing
 * and reading named settings strings. Most calls report success as a boolean.
 */
package de.galrivio.sopas.et.rest.adapter.api;

public interface ISetiCommandHandler {

  boolean login(UserLevel userLevel, String password);

  boolean logout();

  boolean showGlassPane(String message);

  boolean hideGlassPane();

  boolean excecuteTask(String taskName);

  void storeSettings(String name, String data);

  String getSettings(String name);

}
