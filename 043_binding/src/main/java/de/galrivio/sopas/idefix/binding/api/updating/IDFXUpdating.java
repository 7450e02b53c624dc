/*
 * Common handle for all updating kinds: a running flag, disposal, and a kind check with matching
 * conversion for three kinds.
 */
package de.galrivio.sopas.idefix.binding.api.updating;

import javafx.beans.value.ObservableBooleanValue;

public interface IDFXUpdating {
  ObservableBooleanValue runningProperty();

  void dispose();

  boolean isEventRegistration();

  boolean isCyclicUpdating();

  boolean isOnChangeUpdating();

  IDFXEventRegistration toEventRegistration();

  IDFXCyclicUpdating toCyclicUpdating();

  IDFXOnChangeUpdating toOnChangeUpdating();
}
