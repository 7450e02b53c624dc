package de.galrivio.sopas.etlogic.tasks;

/**
 * This is a callback, which is used to request password for opening a project.
 * 
 * All neccessary UI stuff can be in implementations.
 */
public interface IProjectPasswordCallback {

  /**
   * Request a password for opening a project.
   * 
   * @return given password, maybe <code>null</code>, if no password.
   */
  String handleProjectPassword();
}
