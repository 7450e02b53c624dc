/*
 * Reports, per hub address, whether loading a sub device succeeded or failed.
 */
package de.galrivio.sopas.etlogic.tasks.multidevicewizard;

public interface IMDWResultCallback {
	void success(int hubAddress);
	void error(int hubAddress);
}
