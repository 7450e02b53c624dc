/*
 * Model context that additionally exposes the list of system slots.
 */
package de.galrivio.sopas.idefix.model.api.systems;

import de.galrivio.sopas.idefix.model.api.IDFXModelContext;

import java.util.List;

public interface IDFXSystemModelContext extends IDFXModelContext {
	public List<IDFXSystemSlot> getSystemSlots();
}
