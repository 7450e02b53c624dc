/*
 * An abstract class, not an interface despite its name, with empty callbacks for user level,
 * consistency and download mode changes, so subclasses override only what they need.
 */
package de.galrivio.sopas.framework.device.model.api;

import de.galrivio.sopas.device.api.DAUserLevel;

public abstract class IDeviceStateListener {

	public void userLevelChanged(
		final ICoreDevice coreDevice,
		final DAUserLevel oldUserLevel,
		final DAUserLevel newUserLevel
	) {}

	public void consistentChanged(
		final ICoreDevice coreDevice,
		final boolean consistent
	) {}

	public void downloadModeChanged(
		final ICoreDevice coreDevice,
		final DownloadMode oldDownloadMode,
		final DownloadMode newDownloadMode
	) {}
}
