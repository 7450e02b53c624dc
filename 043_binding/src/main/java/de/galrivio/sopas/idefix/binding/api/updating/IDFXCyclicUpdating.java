package de.galrivio.sopas.idefix.binding.api.updating;

import de.galrivio.sopas.idefix.binding.api.IDFXVariable;

/**
 * Cyclic updating of variables against the device.
 */
public interface IDFXCyclicUpdating extends IDFXUpdating {

  /**
   * @return Get the variable the updating works on.
   */
  IDFXVariable getVariable();

  /**
   * @return The interval of this cyclic updating. The interval is triggered after every {@link #getInterval()
   *         milliseconds}.
   */
  int getInterval();
}
