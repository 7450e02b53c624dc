/*
 * Lists scan profiles and looks one up by its name.
 */
package de.galrivio.sopas.etlogic.scanwizard.profiles;

import java.util.List;

public interface IScanProfileRepository {
	List<ScanProfile> getScanProfiles();
	ScanProfile getScanProfile(String scanProfileName);
}
