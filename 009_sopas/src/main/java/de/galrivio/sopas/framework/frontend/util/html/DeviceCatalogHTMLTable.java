/*
 * Appends a device object's identification to the inherited HTML table. It starts with a header
 * holding the name and version. When build info exists, a subheader and build rows follow, plus a
 * warning row if the build info is not compatible with the running program's BuildVersion entry.
 * addHeader opens a new table section and closes any open one.
 */
package de.galrivio.sopas.framework.frontend.util.html;

import de.galrivio.sopas.framework.VersionInfo;
import de.galrivio.sopas.framework.sdd.database.BuildInfo;
import de.galrivio.sopas.framework.sdd.database.Ident;
import de.galrivio.sopas.resources.ResourceDriver;

/**
 * Render DeviceCatalog infos as HTML table.
 */
public class DeviceCatalogHTMLTable extends HTMLTable {

	// ============================================================================================
	
	private static final ResourceDriver RES = ResourceDriver.getResourceDriver(DeviceCatalogHTMLTable.class);
	
	// ============================================================================================

	/**
	 * Appends the passed {@link Ident} info.
	 */
	public void addIdent(Ident ident) {
		addHeader(RES.getString("DEVICEOBJECT_INFO_TITLE"));
		addNobrLabelledValue(RES.getString("DEVICEOBJECT_NAME"), ident.getName());
		addNobrLabelledValue(RES.getString("DEVICEOBJECT_VERSION"), ident.getVersion());
		
		// Without build info, only the header and the two identity rows are added.
		BuildInfo l_buildInfo = ident.getBuildInfo();
		if (l_buildInfo != null) {
			addSubHeader(RES.getString("DEVICEOBJECT_BUILDINFO_TITLE"));
			addNobrLabelledValue(RES.getString("DEVICEOBJECT_BUILD_VERSION"), l_buildInfo.getVersion());
			// getVersionDetails must not return null here, or isEmpty throws; an empty value adds
			// no row.
			if (!l_buildInfo.getVersionDetails().isEmpty()) {
				addNobrLabelledValue(RES.getString("DEVICEOBJECT_VERSION_DETAILS"), l_buildInfo.getVersionDetails());
			}
			addNobrLabelledValue(RES.getString("DEVICEOBJECT_BUILD_NUMBER"), l_buildInfo.getNumber());
			addNobrLabelledValue(RES.getString("DEVICEOBJECT_BUILD_TIME"), l_buildInfo.getTime());
			// Skipping null keeps StringBuffer.append from writing the text "null".
			if (l_buildInfo.getGenVersion() != null) {
				addNobrLabelledValue(RES.getString("DEVICEOBJECT_BUILD_GENVERSION"), l_buildInfo.getGenVersion());
			}
			// The warning row comes last, so it closes the build info section.
			if (!l_buildInfo.isGenVersionCompatible((String) VersionInfo.getBuildInfo().get("BuildVersion"))) {
				addSubHeaderWithWarning(RES.getString("TOOL_GENVERSION_NOT_COMPATIBLE"));
			}
		}
	}
}

// ================================================================================================
