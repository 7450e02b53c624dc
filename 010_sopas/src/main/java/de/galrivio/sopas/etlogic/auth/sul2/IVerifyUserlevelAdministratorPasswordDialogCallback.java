package de.galrivio.sopas.etlogic.auth.sul2;

/**
 * UserlevelDisableTask treats a null return as cancel and stops without a result.
 */
public interface IVerifyUserlevelAdministratorPasswordDialogCallback {

  /**
   *Handles the dialog callback.
   * @param adminLevelName display name of the userlevel administrator.
   * @return The entered administrator password. If a cancel occurs, returns null.
   */
  String handleUserlevelAdminstratorPassword(String adminLevelName);

}
