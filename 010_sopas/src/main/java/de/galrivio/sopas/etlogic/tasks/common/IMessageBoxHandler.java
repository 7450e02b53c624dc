/*
 * Declares the dialogs callers can request: a non-blocking message box, blocking variants that
 * return the chosen option or enum decision, and login prompts returning credentials for one
 * device or per-slot credentials for a system.
 */
package de.galrivio.sopas.etlogic.tasks.common;

import de.galrivio.sopas.etlogic.auth.LoginResult;
import de.galrivio.sopas.etlogic.auth.SlotCredentials;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.framework.device.view.IETSystem;

import java.util.List;

public interface IMessageBoxHandler {
	void handle(MessageBoxContent messageBoxContent);

	MessageOption handleAndWait(MessageBoxContent messageBoxContent);

	<T extends Enum<T>> T handleAndWait(DecisionBoxContent<T> decisionBoxContent);

	Credentials showLoginDialog(IETDevice device);
	List<SlotCredentials> showSlotsLoginDialog(IETSystem system, List<LoginResult> loginResults);
}
