/*
 * An updating handle that also exposes its associated variable.
 */
package de.galrivio.sopas.idefix.binding.api.updating;

import de.galrivio.sopas.idefix.binding.api.IDFXVariable;

public interface IDFXOnChangeUpdating extends IDFXUpdating {
  IDFXVariable getVariable();
}
