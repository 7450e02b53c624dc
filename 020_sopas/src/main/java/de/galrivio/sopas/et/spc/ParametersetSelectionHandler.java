package de.galrivio.sopas.et.spc;

import de.galrivio.sopas.etlogic.tasks.openproject.IParametersetSelectionCallback;
import de.galrivio.sopas.one.toolkit.fx.dialog.DialogOption;
import de.galrivio.sopas.zero.api.spc.ISpcDeviceInfo;
import de.galrivio.sopas.zero.api.spc.parameterset.ISpcParameterset;

import java.util.List;
import java.util.Map;

import javafx.stage.Window;

/**
 * Displays a dialog for available parametersets.
 */
public class ParametersetSelectionHandler implements IParametersetSelectionCallback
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
  public ParametersetSelectionHandler( Window owner )
  {
    m_owner = owner;
  }


  /**
   * This returns the device map with the chosen parametersets flagged when OK is pressed, and null
   * for any other dialog option.
   */
  @Override
  public Map<ISpcDeviceInfo, List<ISpcParameterset>> handleAvailableParametersets( Map<ISpcDeviceInfo, List<ISpcParameterset>> parametersetDevices )
  {
    // create parameterset selection dialog
    ParametersetSelectionDialog l_dlg = new ParametersetSelectionDialog( m_owner, parametersetDevices );

    DialogOption l_dlgOption = l_dlg.showModal();
    if ( l_dlgOption == DialogOption.OK )
    {
      // if ok was pressed return the selected parametersets
      return l_dlg.getSelectedParametersets();
    }
    // A null result, as opposed to an empty map, signals that the user did not confirm the
    // selection.
    return null;
  }
}
