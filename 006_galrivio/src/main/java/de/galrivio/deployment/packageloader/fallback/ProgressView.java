/*
 * Progress sink that receives text with a value, a final cleanup, and show and hide calls for a
 * dialog.
 */
package de.galrivio.deployment.packageloader.fallback;

public interface ProgressView
{
	final int INDETERMINATE = -1;
	void cleanup();
	void update(String info, int iVal);
	void showDialog();
	void hideDialog();
}
