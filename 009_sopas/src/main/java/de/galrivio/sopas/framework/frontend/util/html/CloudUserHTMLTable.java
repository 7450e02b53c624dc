package de.galrivio.sopas.framework.frontend.util.html;

import de.galrivio.sopas.etlogic.auth.cloud.ICloudUserService;
import de.galrivio.sopas.resources.ResourceDriver;

/** 
 * Render cloud user info as HTML table.
 */
public class CloudUserHTMLTable extends HTMLTable {

	// ============================================================================================
	
	private static final ResourceDriver RES = ResourceDriver.getResourceDriver(CloudUserHTMLTable.class);
	
	// ============================================================================================

	/**
	 * Adds the identification information of a {@link ICloudUserService}, if the user is logged in.
	 */
	public void addIdent(ICloudUserService cloudUserService) {
		// Adds nothing for a logged-out user, so a new table then still reports no data. addHeader
		// opens a fresh table section.
		if (cloudUserService.isLoggedIn()) {
			addHeader(RES.getString("CLOUDUSER_DETAILS_TITLE"));
			addNobrLabelledValue(RES.getString("CLOUDUSER_NAME"), cloudUserService.getUser().getUsername());
		}
	}
	
	// ============================================================================================
	
}
