/*
 * Declares the hook that project opening calls, before the project is changed, to ask which
 * parameter sets go into which device; ValidationHandler passes only devices offering at least one
 * set and treats a null reply as a failed validation.
 */
package de.galrivio.sopas.etlogic.tasks.openproject;

import de.galrivio.sopas.zero.api.spc.ISpcDeviceInfo;
import de.galrivio.sopas.zero.api.spc.parameterset.ISpcParameterset;

import java.util.List;
import java.util.Map;

public interface IParametersetSelectionCallback {

  /**
   * Parameterset selection must be performed before a project is really modified. Therefore this
   * callback should open a parameterset selection dialog to determine which parameterset has to be
   * loaded into which device.
   * 
   * @param parametersets map of selectable parametersets
   * @return map with selected parametersets, or null if the selection was cancelled
   */
  Map<ISpcDeviceInfo, List<ISpcParameterset>> handleAvailableParametersets(Map<ISpcDeviceInfo, List<ISpcParameterset>> parametersets);

}
