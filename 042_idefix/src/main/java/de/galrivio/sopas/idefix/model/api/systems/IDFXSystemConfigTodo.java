/*
 * Read-only pair of a system slot and a hint text.
 */
package de.galrivio.sopas.idefix.model.api.systems;

public interface IDFXSystemConfigTodo {
	public IDFXSystemSlot getSlot();
	
	public String getHint();
}
