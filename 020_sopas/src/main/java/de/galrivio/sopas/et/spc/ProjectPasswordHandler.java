package de.galrivio.sopas.et.spc;

import de.galrivio.sopas.etlogic.tasks.IProjectPasswordCallback;
import de.galrivio.sopas.one.toolkit.fx.dialog.DialogOption;

import javafx.stage.Window;

/**
 * This asks for a project password through a modal ProjectLoginDialog owned by the given window.
 */
public class ProjectPasswordHandler implements IProjectPasswordCallback
{

  /**
   * The Owner Window.
   */
  private final Window m_owner;
  
  /**
   * Create this for the given owner window.
   * 
   * @param owner the owner window
   */
  public ProjectPasswordHandler(Window owner)
  {
    m_owner = owner;
  }
  
  
  /**
   * Asks the user for the project password.
   *
   * @return the entered password, or null if the dialog was not confirmed
   */
  @Override
  public String handleProjectPassword()
  {
    // create password dialog
    ProjectLoginDialog l_dlg = new ProjectLoginDialog( m_owner );
    
    DialogOption l_dlgOption = l_dlg.showModal();
    // Only OK hands back the password. Every other option yields null.
    if ( l_dlgOption == DialogOption.OK )
    {
      // if ok was pressed return the password
      return l_dlg.getPassword();
    }
    return null;
  }
}
