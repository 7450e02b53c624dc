/*
 * Policy listener with an extra undetermined-state callback that ignores the event unless it is
 * overridden.
 */
package de.galrivio.sopas.multidevicewizard.api;

import de.galrivio.sopas.control.api.DAControlPolicyListener;

public abstract class MDWControlPolicyListener extends DAControlPolicyListener {
	public void undeterminedChanged(boolean isUndetermined) { /* do nothing by default */}
}
