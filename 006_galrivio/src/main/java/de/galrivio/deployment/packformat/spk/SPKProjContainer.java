/*
 * Wraps a zip container for a project layout: package files go under packages/ and control files
 * under control/ by file name, and package entries are deleted under the same prefix.
 */
package de.galrivio.deployment.packformat.spk;

import java.io.File;
import java.util.List;

public class SPKProjContainer extends ZipContainer
{
	private static final String CONTROLFOLDER = "control/";
	private static final String PACKAGESFOLDER = "packages/";

	public SPKProjContainer(File zipFile)
	{
		super(zipFile);
	}


	public void insertPackageFiles(List<File> files)
	{
		insertAll(files, PACKAGESFOLDER);
	}
	
	public void removePackageFile(String filename)
	{
		delete(PACKAGESFOLDER + filename);
	}
	
	public void insertControlFile(File file)
	{
		insert(file, CONTROLFOLDER + file.getName());
	}
}
