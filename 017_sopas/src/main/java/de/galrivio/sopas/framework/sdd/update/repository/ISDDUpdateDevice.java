/*
 * One update-repository device: its source, ET build info, help files, image files and its ident.
 */
package de.galrivio.sopas.framework.sdd.update.repository;

import de.galrivio.sopas.framework.sdd.database.IIdentProvider;

import java.util.List;

public interface ISDDUpdateDevice extends IIdentProvider{

	public String getSource();

	public SDDUpdateETBuildInfo getETBuildInfo();

	public SDDHelp getHelp();
	
	public List<ImageFile> getImageFiles();
}
