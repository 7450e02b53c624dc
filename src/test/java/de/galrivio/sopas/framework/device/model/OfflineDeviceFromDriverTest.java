/*
 * Sets up a device database over two temporary folders with an inline setup and installs the
 * PlainSensor driver from memory. It checks three results: the install returns exactly the ident
 * the database then finds for V1.00, and one executable emulator lies in the soft-sensor folder.
 * The third is a device created from that ident, which must use a generated driver and hold the
 * default values of DeviceIdent and LocationName. A last check shows that the driver's classes
 * load through the device's own class loader. The database is terminated in finally whatever the
 * outcome.
 */
package de.galrivio.sopas.framework.device.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import de.galrivio.sopas.framework.device.model.api.DriverType;
import de.galrivio.sopas.framework.device.model.api.ICoreDevice;
import de.galrivio.sopas.framework.sdd.database.DeviceDatabase;
import de.galrivio.sopas.framework.sdd.database.DeviceDatabaseEvents;
import de.galrivio.sopas.framework.sdd.database.IDeviceDatabaseSetup;
import de.galrivio.sopas.framework.sdd.database.Ident;
import de.galrivio.sopas.framework.sdd.database.SoftSensorIdent;
import de.galrivio.sopas.framework.sdd.provider.DefaultLegacyDescriptionProvider;
import de.galrivio.sopas.framework.sdd.provider.DescriptionCache;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.device.plainsensor.PlainSensor;
import standin.device.plainsensor.PlainSensorDriver;

/**
 * ET-17, ET-16 and ET-19 without the UI: a device driver is installed, found in the database and created as offline device;
 * its emulator is unpacked into the soft-sensor folder, ready to start.
 */
public class OfflineDeviceFromDriverTest {

	@Rule
	public TemporaryFolder m_folder = new TemporaryFolder();

	@Test
	public void installedDriverGivesAnOfflineDeviceWithTheDefaultValues() throws Exception {
		final File l_devices = m_folder.newFolder("devices");
		final File l_softSensors = m_folder.newFolder("softsensors");
		// Unlike the proxy in GoOnlineUploadDownloadTest.database, this setup gives the emulators
		// a folder of their own, where getSoftSensors looks for the unpacked executable.
		DeviceDatabase l_database = new DeviceDatabase(new IDeviceDatabaseSetup() {
			public List<File> getSearchDirs() { return Collections.singletonList(l_devices); }
			public File getInstallDir() { return l_devices; }
			public File getDatabasePath() { return null; }
			public String getVersion() { return "1"; }
			public void progress(DeviceDatabaseEvents.IDatabaseEvent event) { }
			public File getSoftSensorDir() { return l_softSensors; }
			public String getETVersion() { return "4.2.0"; }
			public Predicate<String> getDevicePropertyFilter() { return p -> false; }
			public Set<String> getDevicePropertyWhiteList() { return Collections.emptySet(); }
		});
		l_database.setSearchDirs(Collections.singletonList(l_devices));
		l_database.setInstallDir(l_devices);
		// initialize runs after both folders are set, and installDevice below uses the install
		// folder set here.
		l_database.initialize(null, "1");
		try {
			List<Ident> l_installed = l_database.installDevice(new ByteArrayInputStream(PlainSensorDriver.driver()), "PlainSensor");
			Ident l_ident = l_database.getIdent("PlainSensor", "V1.00", false);
			// Comparing whole lists checks both that exactly one ident was installed and that it
			// is the one the lookup returns.
			assertEquals(l_installed, Collections.singletonList(l_ident));
			List<SoftSensorIdent> l_emulators = l_database.getSoftSensors();
			assertEquals(1, l_emulators.size());
			// canExecute checks the execute permission of the unpacked file, so the emulator can
			// be started without changing its mode.
			assertTrue(l_emulators.get(0).getExecutable().canExecute());

			ICoreDevice l_device = new DeviceFactory(new DefaultLegacyDescriptionProvider())
					.createDevice(l_ident, 1L, l_database, new DescriptionCache(l_database), new MethodCaller());
			assertEquals(DriverType.GENERATED, l_device.getDriverType());
			assertEquals("PlainSensor", l_device.getVariable("DeviceIdent").read().getChild("Name").getString());
			// "Hall 1" comes from the driver's defaults, since the device is offline and nothing
			// was read from hardware.
			assertEquals("Hall 1", l_device.getVariable("LocationName").read().getString());
			// the description classes come from the installed package, not from the program's class path
			assertNotSame(PlainSensor.class, l_device.getSddAccess().getClassLoader().loadClass(PlainSensor.class.getName()));
		} finally {
			l_database.terminate();
		}
	}
}
