/*
 * Lists compatible devices, resolves a source given as an Ident or a string to a URL, returns a
 * device by ident, reports maintenance mode and writes the device tree, image and help mappings to
 * local files.
 */
package de.galrivio.sopas.framework.sdd.update.repository;

import de.galrivio.sopas.framework.sdd.database.Ident;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.bind.JAXBException;

public interface ISDDUpdateRepository {

	public SDDUpdateDeviceList getCompatibleDevices();
	
	public URL getSource(Ident source) throws MalformedURLException, FileNotFoundException;

	/**
	 * DeviceImageRepository.install passes each ImageFile source here before saving the image.
	 */
	public URL getSource(String source) throws MalformedURLException;
	
	public ISDDUpdateDevice get(Ident deviceIdent);

	public Boolean isMaintenanceModeActive();

	public void saveDeviceTreeMappingTo(File deviceTreeMappingFile) throws IOException, JAXBException;

	public void saveDeviceImageMappingTo(File deviceImageMappingFile) throws IOException, JAXBException;

	public void saveDeviceHelpMappingTo(File deviceHelpFile) throws IOException, JAXBException;

}
