package de.galrivio.sopas.framework.sdd.update.repository;

import de.galrivio.sopas.framework.sdd.database.Ident;
import de.galrivio.sopas.framework.sdd.matching.SupportedDevices;
import de.galrivio.sopas.framework.sdd.update.repository.jaxb.DeviceHelpMapping;
import de.galrivio.sopas.framework.sdd.update.repository.jaxb.DeviceImageMapping;
import de.galrivio.sopas.framework.sdd.update.repository.jaxb.DeviceTreeMapping;
import de.galrivio.sopas.utils.Safely;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

/**
 * Device list plus optional mappings for one repository location. Compatibility is judged against
 * m_buildInfoVersion.
 */
public class SDDUpdateRepository implements ISDDUpdateRepository {

	private static final String MAINTENANCE_MODE_FILE_NAME = "../maintenance";

	/**
	 * Created on first use and then shared by all repositories.
	 */
	private static JAXBContext ms_deviceImageMappingContext;
	private static JAXBContext ms_deviceTreeMappingContext;
	private static JAXBContext ms_deviceHelpMappingContext;

	private final SDDUpdateDeviceList m_devices;
	private final URL m_location;
	private final DeviceTreeMapping m_deviceTreeMapping;
	private final DeviceImageMapping m_deviceImageMapping;
	private final DeviceHelpMapping m_deviceHelpMapping;
	private final String m_buildInfoVersion;

	/**
	 * Built on the first getCompatibleDevices call and then kept, so later changes to m_devices
	 * are not reflected.
	 */
	private SDDUpdateDeviceList m_compatibleDevices;

	/**
	 * Konstruktor für ein Repository ohne zusätzliche Mappings.
	 * 
	 * @param devices Geräte des Repositories
	 * @param location URL des Repositories
	 * @param buildInfoVersion Version auf die das Repository geprüft werden soll
	 */
	public SDDUpdateRepository(SDDUpdateDeviceList devices, URL location, String buildInfoVersion) {
		// Without mappings, every saveXxxMappingTo call does nothing.
		this(devices, location, buildInfoVersion, null, null, null);
	}

	/**
	 * Konstruktor
	 * 
	 * @param devices Geräte des Repositories
	 * @param location URL des Repositories
	 * @param buildInfoVersion Version auf die das Repository geprüft werden soll
	 * @param deviceTreeMapping Mapping, welches Gerätenamen auf Gruppen abbildet, null ist erlaubt
	 * @param deviceImageMapping Mapping, welches Gerätenamen auf Bilder abbildet, null ist erlaubt
	 * @param deviceHelpMapping Mapping, welches Gerätenamen auf Hilfedateien mapped, null is erlaubt
	 */
	public SDDUpdateRepository(SDDUpdateDeviceList devices, URL location, String buildInfoVersion, DeviceTreeMapping deviceTreeMapping,
			DeviceImageMapping deviceImageMapping, DeviceHelpMapping deviceHelpMapping) {
		m_devices = devices;
		m_location = location;
		m_buildInfoVersion = buildInfoVersion;
		m_deviceTreeMapping = deviceTreeMapping;
		m_deviceImageMapping = deviceImageMapping;
		m_deviceHelpMapping = deviceHelpMapping;
	}

	/**
	 * {@inheritDoc}
	 */
	public SDDUpdateDeviceList getCompatibleDevices() {
		generateCompatibleDevicesIfNotExist();
		return m_compatibleDevices;
	}

	/**
	 * Erzeugt die Liste der kompatiblen Geräte filtert Geräte von der Gesamtliste der im Repository eingetragenen Geräte, die
	 * nicht mit der Software nutzbar sind.
	 * Eine Liste, die bereits existiert, wird nicht noch einmal erzeugt.
	 */
	private void generateCompatibleDevicesIfNotExist() {
		if (m_compatibleDevices != null) {
			return;
		}

		//Liste der kompatiblen Geräte erzeugen
		createCompatibleDevices();
	}

	/**
	 * Erstellt eine neue Liste von kompatiblen Geräten
	 */
	private void createCompatibleDevices() {
		m_compatibleDevices = new SDDUpdateDeviceList();
		// Keeps the order of m_devices. Plain add is used, so there is no re-sorting or build
		// comparison.
		for (ISDDUpdateDevice l_device : m_devices) {
			addDeviceIfCompatible(l_device);
		}
	}

	/**
	 * Fügt das gegebene Gerät dann ein, wenn es kompatibel mit der Software ist
	 * 
	 * @param device hinzuzufügendes Gerät
	 */
	private void addDeviceIfCompatible(ISDDUpdateDevice device) {
		Ident l_ident = device.getIdent();
		SDDUpdateETBuildInfo l_etBuildInfo = device.getETBuildInfo();
		// Short-circuits: the ET build info is only read for devices that pass the support and
		// generation checks.
		if (isSupported(l_ident) && isGenVersionCompatible(l_ident) && isBuildInfoCompatible(l_etBuildInfo)) {
			m_compatibleDevices.add(device);
		}
	}

	/**
	 * Prüft ob das gegebene Gerät über den SupportedDevices Helfer unterstützt wird.
	 * 
	 * @param ident technische Identifikation eines Geräts, welches auf Unterstützung geprüft werden soll.
	 * @return <code>true</code> wenn das gegebene Gerät vom Gesamtsystem unterstützt wird.
	 */
	private boolean isSupported(Ident ident) {
		return SupportedDevices.isSupported(ident);
	}

	/**
	 * Prüft ob die Generation Version des gegebene Idents kompatibel ist.
	 * 
	 * @param ident technische Identifikation eines Geräts, welches auf GenVersion Kompatibilität geprüft werden soll.
	 * @return <code>true</code> wenn das gegebene Gerät mit der Software kompatibel ist.
	 */
	private boolean isGenVersionCompatible(Ident ident) {
		return ident.getBuildInfo().isGenVersionCompatible(m_buildInfoVersion);
	}

	/**
	 * Prüft ob die Build-Informationen des gegebenen Geräts kompatibel mit der Software sind.
	 * 
	 * @param etBuildInfo Build-Informationen eines Geräts, für das die Kompatibilität geprüft werden soll.
	 * @return <code>true</code> wenn das gegebene Gerät kompatibel mit der Software ist
	 */
	private boolean isBuildInfoCompatible(SDDUpdateETBuildInfo etBuildInfo) {
		// Parsed again for every device. An unknown version accepts every device without touching
		// etBuildInfo; otherwise etBuildInfo must be non-null.
		de.galrivio.sopas.framework.sdd.packagexml.Version l_version = de.galrivio.sopas.framework.sdd.packagexml.Version.createVersion(m_buildInfoVersion);
		if (de.galrivio.sopas.framework.sdd.packagexml.Version.isUnknownVersion(l_version)) {
			return true;
		}
		return etBuildInfo.isCompatible(l_version);
	}

	/**
	 * {@inheritDoc}
	 */
	public URL getSource(Ident device) throws MalformedURLException, FileNotFoundException {
		// Looks in the full device list, not only the compatible devices. An unknown Ident raises
		// FileNotFoundException.
		ISDDUpdateDevice l_device = get(device);
		if (l_device == null) {
			throw new FileNotFoundException();
		}

		String l_source = l_device.getSource();
		return getSource(l_source);
	}

	/**
	 * {@inheritDoc}
	 */
	public URL getSource(String path) throws MalformedURLException {
		// Only spaces are escaped, e.g. "a b.sdd" becomes "a%20b.sdd". The result is resolved
		// relative to m_location.
		String l_encodedPath = path.replaceAll(" ", "%20");
		return new URL(m_location, l_encodedPath);
	}

	/**
	 * {@inheritDoc}
	 */
	public ISDDUpdateDevice get(Ident ident) {
		return m_devices.get(ident);
	}

	/**
	 * Prüft ob der Wartungsmodus des Repositories aktiv ist.
	 * 
	 * @return <code>true</code>, wenn die Wartungsdatei des Repositories geöffnet werden konnte
	 */
	public Boolean isMaintenanceModeActive() {
		InputStream l_maintenanceStream = null;
		try {
			// "../" resolves one directory above the location's directory. Only whether the file
			// opens matters: the stream is closed at once, and any failure, including a missing
			// file, yields false.
			URL l_maintenanceURL = new URL(m_location, MAINTENANCE_MODE_FILE_NAME);
			l_maintenanceStream = l_maintenanceURL.openStream();
		}
		catch (MalformedURLException l_e) {
			return false;
		}
		catch (IOException l_e) {
			return false;
		}
		finally {
			Safely.close(l_maintenanceStream);
		}
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	public void saveDeviceTreeMappingTo(File deviceTreeMappingFile) throws IOException, JAXBException {
		// A missing mapping or target file makes this a no-op.
		if (m_deviceTreeMapping == null || deviceTreeMappingFile == null) {
			return;
		}

		if (deviceTreeMappingFile.exists()) {
			// An existing file with a newer build time is left untouched; otherwise it is
			// replaced. An unreadable existing file throws JAXBException and nothing is written.
			if (newerDeviceTreeMappingIsInstalled(deviceTreeMappingFile)) {
				return;				// Es wird keine Datei überschrieben
			}

			deviceTreeMappingFile.delete();
			deviceTreeMappingFile.createNewFile();
		}

		Marshaller l_marshaller = deviceTreeMappingContext().createMarshaller();
		l_marshaller.marshal(m_deviceTreeMapping, deviceTreeMappingFile);
	}

	/**
	 * <p>JAXBContext für das DeviceTreeMapping (deviceTree.xml) erzeugen</p>
	 * 
	 * @return JAXBContext für das deviceTree.xml
	 * @throws JAXBException Erzeugen des JAXBContexts war ein Fehler
	 */
	private static JAXBContext deviceTreeMappingContext() throws JAXBException {
		if (ms_deviceTreeMappingContext == null) {
			ms_deviceTreeMappingContext = JAXBContext.newInstance(DeviceTreeMapping.class);
		}
		return ms_deviceTreeMappingContext;
	}

	/**
	 * Prüft ob bereits eine neuere deviceTree.xml installiert ist.
	 * 
	 * @param deviceTreeMappingFile zu prüfende deviceTree.xml
	 * @return <code>true</code>, wenn eine neuere deviceTree.xml installiert ist.
	 * @throws JAXBException Erzeugen des JAXBContext oder Erzeugen des Unmarshallers war ein Fehler
	 */
	private boolean newerDeviceTreeMappingIsInstalled(File deviceTreeMappingFile) throws JAXBException {
		Unmarshaller l_unmarshaller = deviceTreeMappingContext().createUnmarshaller();
		DeviceTreeMapping l_localDeviceTreeMapping = (DeviceTreeMapping) l_unmarshaller.unmarshal(deviceTreeMappingFile);
		// A local file without build time counts as older. A local file with one beats a
		// repository mapping without one. Equal build times return false, so local 5 vs repository
		// 5 is overwritten, while local 6 vs 5 is kept.
		if (l_localDeviceTreeMapping.getBuildtime() == null) {
			return false;
		} // Installierte Version ist älter
		if (l_localDeviceTreeMapping.getBuildtime() != null && m_deviceTreeMapping.getBuildtime() == null) {
			return true;
		}
		if (l_localDeviceTreeMapping.getBuildtime() > m_deviceTreeMapping.getBuildtime()) {
			return true;
		} // installierte Version ist neuer

		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	public void saveDeviceImageMappingTo(File deviceImageMappingFile) throws IOException, JAXBException {
		if (m_deviceImageMapping == null || deviceImageMappingFile == null) {
			return;
		}

		if (deviceImageMappingFile.exists()) {
			if (newerDeviceImageMappingIsInstalled(deviceImageMappingFile)) {
				return;				// Es wird keine Datei überschrieben
			}

			deviceImageMappingFile.delete();
			deviceImageMappingFile.createNewFile();
		}

		Marshaller l_marshaller = deviceImageMappingContext().createMarshaller();
		l_marshaller.marshal(m_deviceImageMapping, deviceImageMappingFile);
	}

	/**
	 * <p>JAXBContext für das DeviceImageMapping erzeugen</p>
	 * 
	 * @return JAXBContext für das DeviceImageMapping
	 * @throws JAXBException Erzeugen des JAXBContext war ein Fehler
	 */
	private static JAXBContext deviceImageMappingContext() throws JAXBException {
		if (ms_deviceImageMappingContext == null) {
			ms_deviceImageMappingContext = JAXBContext.newInstance(DeviceImageMapping.class);
		}
		return ms_deviceImageMappingContext;
	}

	/**
	 * Prüft ob bereits eine neuere DeviceImageMapping.xml installiert ist. Ist keine neuere Datei installiert, so wird
	 * <code>false</code> zurückgegeben.
	 * 
	 * @param deviceImageMappingFile zu prüfende DeviceImageMapping.xml
	 * @return <code>true</code>, wenn eine neuere DeviceImageMapping.xml installiert ist.
	 * @throws JAXBException Erzeugen des JAXBContext oder Erzeugen des Unmarshallers oder Einlesen zur zu prüfenden Datei war
	 *             ein Fehler
	 */
	private boolean newerDeviceImageMappingIsInstalled(File deviceImageMappingFile) throws JAXBException {
		Unmarshaller l_unmarshaller = deviceImageMappingContext().createUnmarshaller();
		DeviceImageMapping l_localDeviceImageMapping = (DeviceImageMapping) l_unmarshaller.unmarshal(deviceImageMappingFile);
		// Same rules as for the device tree mapping.
		if (l_localDeviceImageMapping.getBuildtime() == null) {
			return false;
		} // Installierte Version ist älter
		if (l_localDeviceImageMapping.getBuildtime() != null && m_deviceImageMapping.getBuildtime() == null) {
			return true;
		}
		if (l_localDeviceImageMapping.getBuildtime() > m_deviceImageMapping.getBuildtime()) {
			return true;
		} // installierte Version ist neuer

		return false;
	}

	/**
	 * <p>JAXBContext für das DeviceHelpMapping erzeugen</p>
	 * 
	 * @return Helpcontext
	 * @throws JAXBException Fehler beim Erzeugen des JAXBContext
	 */
	private static JAXBContext deviceHelpMappingContext() throws JAXBException {
		if (ms_deviceHelpMappingContext == null) {
			ms_deviceHelpMappingContext = JAXBContext.newInstance(DeviceHelpMapping.class);
		}
		return ms_deviceHelpMappingContext;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.galrivio.sopas.framework.sdd.update.repository.ISDDUpdateRepository#saveDeviceHelpMappingTo(java.io.File)
	 */
	public void saveDeviceHelpMappingTo(File deviceHelpMappingFile) throws IOException, JAXBException {
		if (m_deviceHelpMapping == null || deviceHelpMappingFile == null) {
			return;
		}

		if (deviceHelpMappingFile.exists()) {
			if (newerDeviceHelpMappingIsInstalled(deviceHelpMappingFile)) {
				return;				// Es wird keine Datei überschrieben
			}

			deviceHelpMappingFile.delete();
			deviceHelpMappingFile.createNewFile();
		}

		Marshaller l_marshaller = deviceHelpMappingContext().createMarshaller();
		l_marshaller.marshal(m_deviceHelpMapping, deviceHelpMappingFile);
	}

	private boolean newerDeviceHelpMappingIsInstalled(File deviceHelpMappingFile) throws JAXBException {
		Unmarshaller l_unmarshaller = deviceHelpMappingContext().createUnmarshaller();
		DeviceHelpMapping l_localDeviceHelpMapping = (DeviceHelpMapping) l_unmarshaller.unmarshal(deviceHelpMappingFile);
		// Both build times are unboxed here, so both help mappings must carry one. Equal values
		// allow overwriting.
		if (l_localDeviceHelpMapping.getBuildtime() > m_deviceHelpMapping.getBuildtime()) {
			return true;
		} // installierte Version ist neuer

		return false;
	}

}
