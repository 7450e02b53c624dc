/*
 * Declares one dialog callback that takes the previously entered password and returns a string.
 */
package de.galrivio.sopas.etlogic.auth.sul2;

/**
 * The VerifyEnableUserlevelPasswordDialogCallback
 *
 */
public interface IVerifyEnableUserlevelPasswordDialogCallback {

  String handleEnableUserlevelPassword(String pwLastEnter);

}
