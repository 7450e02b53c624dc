/*
 * Runs a DeviceDatabase on a temporary install directory and installs device packages built in
 * memory as zips holding a Package.xml. The setup object names the install directory as the only
 * search directory and reports version 4.2.0. The tests check that an installed package is found
 * by name and version with its build info and file, that a second copy is not installed again, and
 * that a package compiled against a higher version, or bytes that are no zip, are not installed.
 * Each test gets its own database and folders.
 */
package de.galrivio.sopas.framework.sdd.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DeviceDatabaseTest {

	@Rule
	public TemporaryFolder m_folder = new TemporaryFolder();

	private DeviceDatabase m_database;
	private File m_installDir;

	@Before
	public void setUp() throws Exception {
		// Both folders lie under the rule's root and are removed after each test.
		m_installDir = m_folder.newFolder("devices");
		final File l_softSensorDir = m_folder.newFolder("softsensor");
		m_database = new DeviceDatabase(new IDeviceDatabaseSetup() {
			public List<File> getSearchDirs() { return Collections.singletonList(m_installDir); }
			public File getInstallDir() { return m_installDir; }
			public File getDatabasePath() { return null; }
			public String getVersion() { return "1"; }
			public void progress(DeviceDatabaseEvents.IDatabaseEvent event) { }
			public File getSoftSensorDir() { return l_softSensorDir; }
			// 4.2.0 lies between the 4.0.0 of the accepted package and the 9.0.0 of the rejected
			// one.
			public String getETVersion() { return "4.2.0"; }
			public Predicate<String> getDevicePropertyFilter() { return p -> false; }
			public Set<String> getDevicePropertyWhiteList() { return Collections.emptySet(); }
		});
		// The directories are also set on the database itself before initialize, which gets the
		// same version "1".
		m_database.setSearchDirs(Collections.singletonList(m_installDir));
		m_database.setInstallDir(m_installDir);
		m_database.initialize(null, "1");
	}

	@After
	public void tearDown() throws Exception {
		// JUnit runs this before the rule deletes the folders the database uses.
		m_database.terminate();
	}

	/** A device package: a zip holding the Package.xml that names the device. */
	private static byte[] sdd(String name, String version, String compiledAgainst) throws Exception {
		// The name gives both the jar file name and the device name; build number 7 is what
		// getBuildInfo().getNumber() is expected to return.
		String l_xml = "<JarDescription Version=\"3.1.0\" Filename=\"" + name + ".jar\">"
				+ "<Device Version=\"1.0\"><Ident><DeviceInfo Name=\"" + name + "\" Version=\"" + version + "\"/>"
				+ "<BuildInfo BuildVersion=\"1.0\" BuildNumber=\"7\" BuildTime=\"01.02.20 10:00\" GenVersion=\"1.0\""
				+ " CompiledAgainstSopasET=\"" + compiledAgainst + "\"/></Ident></Device></JarDescription>";
		ByteArrayOutputStream l_bytes = new ByteArrayOutputStream();
		// Closing the zip at the end of the try writes its central directory before toByteArray;
		// bytes taken earlier would be an incomplete zip.
		try (ZipOutputStream l_zip = new ZipOutputStream(l_bytes)) {
			l_zip.putNextEntry(new ZipEntry("Package.xml"));
			l_zip.write(l_xml.getBytes(StandardCharsets.UTF_8));
			l_zip.closeEntry();
		}
		return l_bytes.toByteArray();
	}

	@Test
	public void installedDescriptionIsFoundByItsIdentity() throws Exception {
		// The second argument is the base name of the stored file, as TestSensor.sdd below shows.
		List<Ident> l_installed = m_database.installDevice(new ByteArrayInputStream(sdd("TestSensor", "V1.00", "4.0.0")), "TestSensor");
		assertEquals(1, l_installed.size());

		// Found by the name and version of the DeviceInfo element, and equal to the Ident that
		// installDevice returned.
		Ident l_found = m_database.getIdent("TestSensor", "V1.00", false);
		assertEquals(l_installed.get(0), l_found);
		assertEquals("7", l_found.getBuildInfo().getNumber());
		assertEquals(new File(m_installDir, "TestSensor.sdd"), m_database.getPackageFile(l_found));
		assertTrue(m_database.getAvailableIdents().contains(l_found));

		// the same package again is skipped; its file takes the next free name
		assertTrue(m_database.installDevice(new ByteArrayInputStream(sdd("TestSensor", "V1.00", "4.0.0")), "TestSensor").isEmpty());
		// TestSensor.sdd is taken, so the copy is stored as TestSensor_0.sdd although no ident is
		// returned for it.
		assertTrue(new File(m_installDir, "TestSensor_0.sdd").exists());
	}

	@Test
	public void packagesTooNewOrWithoutDescriptionAreNotInstalled() throws Exception {
		// 9.0.0 is above 4.2.0: the result is an empty list and no ident, not an exception.
		assertTrue(m_database.installDevice(new ByteArrayInputStream(sdd("NewSensor", "V1.00", "9.0.0")), "NewSensor").isEmpty());
		assertNull(m_database.getIdent("NewSensor", "V1.00", false));

		// Bytes that are no zip also give an empty list rather than an exception.
		assertTrue(m_database.installDevice(new ByteArrayInputStream("no zip".getBytes(StandardCharsets.UTF_8)), "Broken").isEmpty());
	}
}
