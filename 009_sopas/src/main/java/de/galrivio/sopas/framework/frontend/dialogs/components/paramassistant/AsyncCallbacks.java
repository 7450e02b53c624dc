package de.galrivio.sopas.framework.frontend.dialogs.components.paramassistant;

/**
 * Callbacks from AsyncDirector
 */
abstract class AsyncCallbacks
{
	/**
	 * Method called when the action starts
	 */
	protected abstract void onStart();

	/**
	 * Method called when the grace period ends and the action still runs.
	 */
	protected abstract void onDelay();

	/**
	 * Called when the action completes
	 */
	protected abstract void onComplete();
}
