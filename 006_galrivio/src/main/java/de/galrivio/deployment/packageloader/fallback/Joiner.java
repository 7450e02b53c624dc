/*
 * Callbacks that FWPLauncher passes to its Executor: UI locking, the parent frame and the progress
 * view.
 */
package de.galrivio.deployment.packageloader.fallback;

import java.awt.Frame;

public interface Joiner 
{
	void onStart();
	void onEnd();
	Frame getMainFrame();
	ProgressView getProgressBar();
}
