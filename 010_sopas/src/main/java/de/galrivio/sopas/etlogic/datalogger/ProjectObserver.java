/*
 * Keeps the datalogger's device references in step with the project's device list. Within each
 * change segment, added devices get references through addReferencesTo and removed devices release
 * them through releaseReferencesTo. In both cases only devices that report themselves available
 * are handled. Segments that neither add nor remove, such as permutations or updates, cause no
 * calls.
 */
package de.galrivio.sopas.etlogic.datalogger;

import de.galrivio.sopas.datalogger.api.IDatalogger;
import de.galrivio.sopas.framework.device.view.IETDevice;

import javafx.collections.ListChangeListener;

/**
 * {@link ProjectObserver} <> Datalogger.
 *
 */
public class ProjectObserver implements ListChangeListener<IETDevice> {

	private final IDatalogger m_logger;

	public ProjectObserver(IDatalogger logger) {
		m_logger = logger;
	}

	@Override
	public void onChanged(Change<? extends IETDevice> change) {
		// next() must be called before reading each segment, and one change can carry several
		// segments.
		while (change.next()) {
			if (change.wasAdded()) {
				handleDevicesAdded(change);
			}
			if (change.wasRemoved()) {
				handleDevicesRemoved(change);
			}
		}
	}

	private void handleDevicesRemoved(Change<? extends IETDevice> change) {
		for (IETDevice l_device : change.getRemoved()) {
			// Devices that are not available are skipped, so no release call is made for them.
			if (l_device.isAvailable()) {
				m_logger.releaseReferencesTo(l_device.getCoreDevice());
			}
		}
	}

	private void handleDevicesAdded(Change<? extends IETDevice> change) {
		for (IETDevice l_device : change.getAddedSubList()) {
			if (l_device.isAvailable()) {
				m_logger.addReferencesTo(l_device.getCoreDevice());
			}
		}
	}
}
