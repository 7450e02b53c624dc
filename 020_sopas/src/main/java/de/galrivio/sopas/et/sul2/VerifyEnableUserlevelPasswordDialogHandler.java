package de.galrivio.sopas.et.sul2;

import de.galrivio.sopas.etlogic.auth.sul2.IVerifyEnableUserlevelPasswordDialogCallback;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.dialog.DialogOption;

import java.lang.reflect.InvocationTargetException;

import javafx.stage.Window;

/**
 * Utility class for opening the VerifyEnableUserlevelPasswordDialog that enables caller thread to get
 * the password of the userlevel to be enabled.
 *
 * The VerifyEnableUserlevelPasswordDialog has to be started on the FX application thread. This class
 * offers a blocking API that handles the Dialog creation internally while at the same time enabling
 * the caller thread to get the resulting userlevel password.
 */
public class VerifyEnableUserlevelPasswordDialogHandler implements IVerifyEnableUserlevelPasswordDialogCallback
{
  private final Window m_owner;

  public VerifyEnableUserlevelPasswordDialogHandler(final Window owner)
  {
    m_owner = owner;
  }
  /**
   * Blocks the calling thread until the dialog, shown on the FX application thread, is closed.
   * Returns the entered password on OK and null for any other option, such as cancel. An
   * InvocationTargetException is rethrown as IllegalArgumentException.
   */
  public String handleEnableUserlevelPassword(String userlevelName)
  {
    try
    {
      String l_pw = FXUtil.callLaterAndWait(() -> {
        VerifyEnableUserlevelPasswordDialog l_dlg = new VerifyEnableUserlevelPasswordDialog(m_owner, userlevelName);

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
      throw new IllegalArgumentException("Opening VerifyEnableUserlevelPasswordDialog on FXApplication thread failed");
    }
  }

}
