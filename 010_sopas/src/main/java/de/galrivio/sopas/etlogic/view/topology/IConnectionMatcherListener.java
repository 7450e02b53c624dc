/*
 * The two-list update receives copies of the scanned devices added to or removed from the scan
 * results.
 */
package de.galrivio.sopas.etlogic.view.topology;

import de.galrivio.sopas.etlogic.scanwizard.results.IScannedDevice;

import java.util.List;

public interface IConnectionMatcherListener {

	void update();

	void update(List<IScannedDevice> added, List<IScannedDevice> removed);
}
