/*
 * Supplies a project file, handed back afterwards through releaseProjectFile.
 */
package de.galrivio.sopas.datalogger.api.export;

import java.io.File;

public interface IZipExportCallback
{
	File obtainProjectFile();
	
	void releaseProjectFile(File projectFile);
}
