package de.galrivio.sopas.et.sul2;

import de.galrivio.sopas.etlogic.auth.sul2.IVerifyUserlevelAdministratorPasswordDialogCallback;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.dialog.DialogOption;

import java.lang.reflect.InvocationTargetException;

import javafx.stage.Window;

/**
 * Utility class for opening the VerifyUserlevelAdministratorPasswordDialog that enables caller thread to get
 * the user level administrator password.
 *
 * The VerifyUserlevelAdministratorPasswordDialog has to be started on the FX application thread. This class
 * offers a blocking API that handles the Dialog creation internally while at the same time enabling
 * the caller thread to get the resulting user level administrator password.
 */
public class VerifyUserlevelAdminstratorPasswordDialogHandler implements IVerifyUserlevelAdministratorPasswordDialogCallback
{
  private final Window m_owner;

  public VerifyUserlevelAdminstratorPasswordDialogHandler(final Window owner)
  {
    m_owner = owner;
  }
  /**
   * Blocks the calling thread until the dialog, shown on the FX application thread, is closed.
   * Returns the entered administrator password on OK and null for any other option. An
   * InvocationTargetException is rethrown as IllegalArgumentException.
   */
  public String handleUserlevelAdminstratorPassword(String userlevelName)
  {
    try
    {
      String l_pw = FXUtil.callLaterAndWait(() -> {
        VerifyUserlevelAdministratorPasswordDialog l_dlg = new VerifyUserlevelAdministratorPasswordDialog(m_owner, userlevelName);

        DialogOption l_dlgOption = l_dlg.showModal();
        if(l_dlgOption == DialogOption.OK)
        {
          return l_dlg.getResult();
        }

        return null;
      });
      return l_pw;
    }
    catch (InvocationTargetException e)
    {
      throw new IllegalArgumentException("Opening VerifyUserlevelAdministratorPasswordDialog on FXApplication thread failed");
    }
  }

}
