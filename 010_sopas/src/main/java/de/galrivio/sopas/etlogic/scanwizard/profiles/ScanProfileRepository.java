/*
 * Loads scan profiles once, when the object is built, from the XML files in one directory, and
 * then serves them from memory. Each file is unmarshalled with a shared, lazily created JAXB
 * context. Only profiles that carry settings are kept. Files that cannot be read are logged and
 * skipped. A main entry point only writes the JAXB schema for the profile type.
 */
package de.galrivio.sopas.etlogic.scanwizard.profiles;

import de.galrivio.sopas.preferences.ETPrefs;
import de.galrivio.sopas.zero.api.scan.settings.SettingsSerializer;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.SchemaOutputResolver;
import javax.xml.bind.Unmarshaller;
import javax.xml.transform.Result;
import javax.xml.transform.stream.StreamResult;

/**
 * Reads {@link ScanProfile}s from disk.
 */
public final class ScanProfileRepository implements IScanProfileRepository {

	/** Logger. */
	private static final Logger LOG = Logger.getLogger(ScanProfileRepository.class.getName());
	/** File extension for xml. */
	private static final String FILE_EXT = ".xml";
	/** JaxBContext. */
	private static JAXBContext ms_context = null;

	/** The list of profiles. */
	private final List<ScanProfile> m_profiles = new ArrayList<>();

	
	/**
	 * Instantiate.
	 */
	public ScanProfileRepository() {
		this(new File(ETPrefs.getSystemSetting("Path/ScanProfiles")));
	}
	
	/**
	 * Instantiate with given directory.
	 * 
	 * @param profileDir profile directory
	 */
	public ScanProfileRepository(File profileDir) {
		try {
			// If the path is not a directory, the repository stays empty and no exception reaches
			// the caller.
			if( !profileDir.isDirectory() ) {
				LOG.log(Level.SEVERE, "The path " + profileDir.getAbsolutePath() + " is not a directory.");
				return;
			}
			
			File[] l_files = profileDir.listFiles(new FileFilter() {
				@Override
				public boolean accept(File pathname) {
					return pathname.getName().endsWith(FILE_EXT);
				}
			});
			
			// A failure to build the context jumps to the outer catch, so no file is read at all;
			// errors for a single file are caught inside the loop.
			JAXBContext l_context = ScanProfileRepository.getContext();
			
			for (int i = 0; i < l_files.length; i++) {
				try {
					// A new unmarshaller is made for each file, so the InetAdapter has to be set
					// on each one before unmarshal runs.
					Unmarshaller l_unmarchaller = l_context.createUnmarshaller();
					l_unmarchaller.setAdapter(new SettingsSerializer.InetAdapter());
					ScanProfile l_profile = (ScanProfile)l_unmarchaller.unmarshal(l_files[i]);
					
					// A file that parses but has no settings counts as incomplete and is left out
					// of the list.
					if( l_profile.getSettings() == null )
						LOG.log(Level.SEVERE, "The file " + l_files[i] + " cannot be parsed as scanprofile because it is incomplete.");
					else
						m_profiles.add(l_profile);
				} catch (JAXBException e) {
					LOG.log(Level.SEVERE, "The file " + l_files[i] + " cannot be parsed as scanprofile: " + e);
				}
			}
					
			if( m_profiles.size() < 1 )
				LOG.log(Level.SEVERE, "No communication profiles found.");
		} catch (JAXBException e) {
			LOG.log(Level.SEVERE, "Could not create the JAXB context");
		}    	
	}

	@Override
	public List<ScanProfile> getScanProfiles() {
		// Sorts the shared list itself on every call, by name with case-sensitive
		// String.compareTo.
		Collections.sort(m_profiles, new Comparator<ScanProfile>() {
			@Override
			public int compare(ScanProfile o1, ScanProfile o2) {
				return o1.getName().compareTo(o2.getName());
			}
		});
		// Callers cannot change the returned view, but it follows the backing list and so shows
		// the order of the latest sort.
		return Collections.unmodifiableList(m_profiles);
	}
	
	@Override
	public ScanProfile getScanProfile(String name) {
		Iterator<ScanProfile> l_iterator = m_profiles.iterator();
		while (l_iterator.hasNext()) {
			ScanProfile l_profile = l_iterator.next();
			// Returns the first profile whose name is exactly equal, or null after the loop if
			// none matches.
			if( l_profile.getName().equals(name) )
				return l_profile;
		}
		return null;
	}

	/**
	 * Get/create the current Jaxb context.
	 * 
	 * @return The context, never null.
	 * @throws JAXBException if it could not created.
	 */
	private static JAXBContext getContext() throws JAXBException {
		// Created on first use and cached in a static field shared by all instances.
		if( ms_context == null )
			ms_context = JAXBContext.newInstance(ScanProfile.class);
		
		return ms_context;
	}
	
	/**
	 * Schema creator, writes ScanProfile.xsd to the working directory.
	 */
	private static void createSchema() throws IOException, JAXBException {
		ScanProfileRepository.getContext().generateSchema(new SchemaOutputResolver() {

			@Override
			public Result createOutput(String namespaceUri, String suggestedFileName) throws IOException {
		         // Every schema output goes to ScanProfile.xsd in the current working directory;
		         // the suggested file name is ignored.
		         return new StreamResult(new File(".", "ScanProfile.xsd"));
			}
		});
	}

	public static void main(String[] args) throws IOException, JAXBException {
		ScanProfileRepository.createSchema();
	}
}
