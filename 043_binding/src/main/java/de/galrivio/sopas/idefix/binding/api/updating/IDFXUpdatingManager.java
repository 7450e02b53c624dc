/*
 * Registers and unregisters cyclic, on-change and event updatings, each through a handle of its
 * own kind that the matching unregister method takes back. Each register method comes in two
 * forms, one taking a device context with a location string and one taking a variable or event
 * object. Each form ends in a varargs of boolean observables that may be left empty.
 */
package de.galrivio.sopas.idefix.binding.api.updating;

import de.galrivio.sopas.idefix.binding.api.IDFXDeviceContext;
import de.galrivio.sopas.idefix.binding.api.IDFXEvent;
import de.galrivio.sopas.idefix.binding.api.IDFXVariable;

import javafx.beans.value.ObservableBooleanValue;

import javax.annotation.Nonnull;

public interface IDFXUpdatingManager {

  IDFXCyclicUpdating registerCyclicUpdating(@Nonnull IDFXDeviceContext p_deviceContext, @Nonnull String p_location,
      @Nonnull int p_interval, ObservableBooleanValue... p_conditions);

  IDFXCyclicUpdating registerCyclicUpdating(@Nonnull IDFXVariable p_variable, @Nonnull int p_interval, ObservableBooleanValue... p_conditions);

  void unregisterCyclicUpload(@Nonnull IDFXCyclicUpdating p_cyclicUpload);

  void unregisterCyclicUpdating(@Nonnull IDFXCyclicUpdating updating);

  IDFXOnChangeUpdating registerOnChangeUpdating(@Nonnull IDFXDeviceContext p_deviceContext, @Nonnull String p_location,
      ObservableBooleanValue... p_conditions);

  IDFXOnChangeUpdating registerOnChangeUpdating(@Nonnull IDFXVariable p_variable, ObservableBooleanValue... p_conditions);

  void unregisterOnChangeUpload(@Nonnull IDFXOnChangeUpdating p_onChangeUpload);

  /**
   * Takes the same two argument forms as registerOnChangeUpdating, so support can be checked with
   * the arguments a registration would use.
   */
  boolean isOnChangeUpdatingSupported(@Nonnull IDFXDeviceContext p_deviceContext, @Nonnull String p_location);

  boolean isOnChangeUpdatingSupported(@Nonnull IDFXVariable p_variable);

  IDFXEventRegistration registerEvent(@Nonnull IDFXDeviceContext p_deviceContext, @Nonnull String p_location, ObservableBooleanValue... p_conditions);

  IDFXEventRegistration registerEvent(@Nonnull IDFXEvent p_event, ObservableBooleanValue... p_conditions);

  void unregisterEvent(@Nonnull IDFXEventRegistration p_event);

}
