/*
 * An updating handle that also exposes its associated event.
 */
package de.galrivio.sopas.idefix.binding.api.updating;

import de.galrivio.sopas.idefix.binding.api.IDFXEvent;

public interface IDFXEventRegistration extends IDFXUpdating {
  IDFXEvent getEvent();
}
