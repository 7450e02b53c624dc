/*
 * Variable listener with an undetermined-state callback that receives the source variable and
 * ignores the event unless overridden.
 */
package de.galrivio.sopas.multidevicewizard.api;

import de.galrivio.sopas.device.api.DAVariableListener;

public abstract class MDWVariableListener extends DAVariableListener {
	public void undeterminedChanged(IMDWVariable source, boolean undetermined) { /* do nothing by default */ }
}
