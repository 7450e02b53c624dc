/*
 * Maps device idents to images and keeps that map current. A local XML mapping file, created from
 * or refreshed by a default mapping that the subclass supplies, is parsed with JAXB into a map
 * from simplified ident name to an image built by the factory. getImage and hasImageFor read that
 * map in the inner DeviceImageStore, and getImage falls back to the factory's default device or
 * system image. install saves each downloaded image through the factory, then reloads the mapping
 * and notifies listeners. The store loads its mapping while this constructor runs, so subclass
 * overrides of mappingFile and openDefaultMappingInputStream execute before any subclass
 * constructor body.
 */
package de.galrivio.sopas.framework.sdd.update.repository;

import de.galrivio.sopas.framework.sdd.database.Ident;
import de.galrivio.sopas.framework.sdd.update.ISDDUpdateProgressListener;
import de.galrivio.sopas.framework.sdd.update.repository.jaxb.DeviceImageMapping;
import de.galrivio.sopas.framework.sdd.update.repository.jaxb.Image;
import de.galrivio.sopas.scl.IDeviceIdent;
import de.galrivio.sopas.utils.RegexHashMap;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

public abstract class DeviceImageRepository<I> {

	private static final Logger LOGGER = Logger.getLogger( DeviceImageRepository.class.getName() );

	private final IDeviceImage<I> m_defaultDeviceImage;

	private final IDeviceImage<I> m_defaultSystemImage;

	private final IDeviceImageFactory<I> m_imageFactory;

	/**
	 * A HashSet, so registering an equal listener twice has no effect and the order of
	 * notification is unspecified.
	 */
	private final Set<IDeviceImageRepositoryListener> m_updateListener;

	private final DeviceImageRepository<I>.DeviceImageStore m_imageStore;

	/**
	 * Create a new DeviceImageRepository with the given {@link IDeviceImageFactory}.
	 * 
	 * @param imageFactory factory for generating the image 
	 */
	public DeviceImageRepository(IDeviceImageFactory<I> imageFactory) {
		m_imageFactory = imageFactory;
		m_defaultDeviceImage = m_imageFactory.createDefaultDeviceImage();
		m_defaultSystemImage = m_imageFactory.createDefaultSystemImage();
		m_updateListener = new HashSet<IDeviceImageRepositoryListener>();
		// Must come after m_imageFactory is set, because constructing the store loads the mapping
		// at once and calls createDeviceImage for each entry.
		m_imageStore = new DeviceImageStore();
	}

	/**
	 * Returns the IDeviceImage of the given Ident. If no image is available a default image will be returned.
	 * <br><br>
	 * If the given Ident is null, the default image will be returned.
	 * 
	 * @param deviceIdent Ident of a device
	 * @return image of the device
	 */
	public IDeviceImage<I> getImage(IDeviceIdent deviceIdent) {
		if(deviceIdent == null) {
			return m_defaultDeviceImage;
		}
		// Keys are stored simplified, so the name is lowercased and trimmed the same way before
		// lookup; for example " ABC " looks up "abc".
		IDeviceImage<I> l_image = m_imageStore.get(simplify(deviceIdent.getName()));
		if(l_image == null) {
			// With no mapped image, only an Ident flagged as system gets the system default, and
			// any other IDeviceIdent implementation gets the device default.
			if(deviceIdent instanceof Ident && ((Ident) deviceIdent).isSystem()) {
				return m_defaultSystemImage;
			}else {
				return m_defaultDeviceImage;
			}
		}else {
			return l_image;
		}
	}

	/**
	 * Returns the file of the image of the given Ident. 
	 * 
	 * <br><br>If you don't want to care about null have a look at {@link DeviceImageRepository#getImage(IDeviceIdent)}.
	 * 
	 * @param deviceIdent Ident of a device
	 * @return image file of the device
	 */
	public File getImageFile(IDeviceIdent deviceIdent) {
		return getImage(deviceIdent).getFile();
	}

	/**
	 * Checks if there is an image for the given Ident.
	 * 
	 * @param deviceIdent Ident of a device
	 * @return true if there's an image available for this Ident
	 */
	public boolean hasImageFor(IDeviceIdent deviceIdent) {
		// Counts only mapped images: a null ident or an unmapped name gives false, even though
		// getImage would still return a default.
		if(deviceIdent == null || m_imageStore.get(simplify(deviceIdent.getName())) == null) {
			return false;
		}
		return true;
	}

	/**
	 * Used both when storing and when looking up; a null name throws NullPointerException.
	 */
	private String simplify(String deviceName) {
		return deviceName.toLowerCase().trim();
	}

	protected abstract File mappingFile();

	/**
	 * Each call must give a fresh stream, because the store closes every stream it opens and opens
	 * one on every load.
	 */
	protected abstract InputStream openDefaultMappingInputStream();

	/**
	 * This method downloads and installs device images according to the given collection of image src.
	 */
	public void install(Collection<ImageFile> uniqueImageFiles, ISDDUpdateRepository repository, ISDDUpdateProgressListener progressListener) {
		// Cancellation is checked before each file; images already saved stay, and a cancelled run
		// returns without reloading the mapping or notifying listeners.
		for(ImageFile l_imageFile:uniqueImageFiles) {
			if(progressListener.isCancelled()) {
				return;
			}
			try {
				progressFileName(progressListener, l_imageFile);
				URL l_onlineImage = repository.getSource(l_imageFile.getSrc());
				m_imageFactory.save(l_onlineImage);
				// Reached only when the save succeeded; a failed file is logged and skipped
				// without stepFinished, and the loop goes on.
				progressListener.stepFinished();
			} catch (MalformedURLException l_exception) {
				LOGGER.log(Level.SEVERE, "Could not create URL for image in online repository.", l_exception);
			} catch (IOException l_exception) {
				LOGGER.log(Level.SEVERE, "Could not save image on local disk.", l_exception);
			}
		}
		fireDeviceImagesUpdated();
	}

	/**
	 * Reports only the last path element of the source, e.g. "images/a.png" gives "a.png".
	 */
	private void progressFileName(ISDDUpdateProgressListener progressListener, ImageFile imageFile) {
		String l_source = imageFile.getSrc();
		File l_file = new File(l_source);
		String l_fileName = l_file.getName();
		progressListener.progress(l_fileName);
	}

	private void fireDeviceImagesUpdated() {
		// Reloading before notifying lets listeners that call getImage see the new mapping.
		m_imageStore.reloadMapping();
		for(IDeviceImageRepositoryListener l_listener:m_updateListener) {
			l_listener.repositoryUpdated();
		}
	}

	public void registerListener(IDeviceImageRepositoryListener listener) {
		m_updateListener.add(listener);
	}

	public void removeListener(IDeviceImageRepositoryListener listener) {
		m_updateListener.remove(listener);
	}

	/**
	 * get and reloadMapping are synchronized on the store, so a lookup cannot run while a reload
	 * is clearing and refilling the map.
	 */
	private class DeviceImageStore {

		private final Map<String, IDeviceImage<I>> m_files;

		private JAXBContext m_deviceImageMappingContext;

		public DeviceImageStore() {
			m_files = new RegexHashMap<IDeviceImage<I>>();
			loadMapping();
		}

		public synchronized IDeviceImage<I> get(String key) {
			return m_files.get(key);
		}

		private synchronized void reloadMapping() {
			// If the new load fails, the map stays empty and every lookup falls back to the
			// defaults.
			m_files.clear();
			loadMapping();
		}

		private void loadMapping() {
			try {
				m_files.putAll(convert(parsedMapping()));
			} catch (JAXBException | IOException l_exception) {
				LOGGER.log(Level.SEVERE, "Could not parse device image mapping", l_exception);
			}
		}

		private Map<String, IDeviceImage<I>> convert(DeviceImageMapping parsedMapping) {
			Map<String, IDeviceImage<I>> l_mapping = new HashMap<String, IDeviceImage<I>>();
			for(Image l_image:parsedMapping.getImage()) {
				// Ident names are simplified like lookups; two entries that simplify to the same
				// key leave only the later one.
				l_mapping.put(simplify(l_image.getIdentName()), m_imageFactory.createDeviceImage(l_image.getImageName()));
			}
			return l_mapping;
		}

		private DeviceImageMapping parsedMapping() throws JAXBException, IOException {
			updateLocalDeviceImageMapping();
			JAXBContext l_context = deviceImageMappingContext();
			Unmarshaller l_unmarshaller = l_context.createUnmarshaller();
			return (DeviceImageMapping) l_unmarshaller.unmarshal(mappingFile());
		}

		private JAXBContext deviceImageMappingContext() throws JAXBException {
			if(m_deviceImageMappingContext == null) {
				m_deviceImageMappingContext = JAXBContext.newInstance(DeviceImageMapping.class);
			}
			return m_deviceImageMappingContext;
		}

		private void updateLocalDeviceImageMapping() throws JAXBException, IOException {
			// With no local file the default is copied in; a failed copy is only logged, and the
			// unmarshal in parsedMapping then fails and loadMapping logs that too.
			if(!mappingFile().exists()) {
				try {
					try (InputStream l_defaultInput = openDefaultMappingInputStream()) {
						Files.copy(l_defaultInput, mappingFile().toPath());
					}
				}catch(IOException exception) {
					LOGGER.log(Level.SEVERE, "Could not create default mapping.", exception);
				}
			}else {
				Unmarshaller l_unmarshaller = deviceImageMappingContext().createUnmarshaller();
				try (InputStream l_defaultInput = openDefaultMappingInputStream()) {
					DeviceImageMapping l_defaultDeviceImageMapping = (DeviceImageMapping) l_unmarshaller.unmarshal(l_defaultInput);
					DeviceImageMapping l_localDeviceImageMapping = (DeviceImageMapping) l_unmarshaller.unmarshal(mappingFile());
					// The default replaces the local file when either build time is missing or the
					// local one is older: local 5 and default 7 overwrite it, while local 7 and
					// default 5, or equal times, keep the local file.
					if(l_localDeviceImageMapping.getBuildtime() == null 
							|| l_defaultDeviceImageMapping.getBuildtime() == null 
							|| l_localDeviceImageMapping.getBuildtime() < l_defaultDeviceImageMapping.getBuildtime()) {
						Marshaller l_marshaller = deviceImageMappingContext().createMarshaller();
						l_marshaller.marshal(l_defaultDeviceImageMapping, mappingFile());
					}
				}
			}
		}
	}

}
