package de.galrivio.sopas.etlogic.auth.sul2.pwrecovery;

/**
 * Single-method callback that opens the password recovery dialog.
 */
public interface IPWRecoveryDialogOpener {

    /**
     * Opens the recovery dialog
     */
    void open();
}
