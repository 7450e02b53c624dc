/*
 * Variable that can report an undetermined state and take listeners for it.
 */
package de.galrivio.sopas.multidevicewizard.api;

import de.galrivio.sopas.device.api.IDAVariable;

public interface IMDWVariable extends IDAVariable {
	boolean isUndetermined();
	void addVariableListener(MDWVariableListener listener);
	void removeVariableListener(MDWVariableListener listener);
}
