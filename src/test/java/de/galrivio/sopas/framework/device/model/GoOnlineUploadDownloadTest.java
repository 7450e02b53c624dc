/*
 * Holds one end-to-end device test and the helpers that the other tests in this package share.
 * database builds an empty device database in a folder and injects a small Spring context with the
 * beans that going online looks up. installPlainSensor adds the driver, and createPlainSensor
 * creates an offline device from it. The test starts a ColaDevice and connects over CoLa A by
 * index. It uploads, edits a variable in on-demand mode and downloads, checking the device's
 * stored value at each step.
 */
package de.galrivio.sopas.framework.device.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.device.api.DAProgressListener;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.framework.device.communicator.CommunicatorRepository;
import de.galrivio.sopas.framework.device.communicator.commlog.CommLogManager;
import de.galrivio.sopas.framework.device.model.api.DownloadMode;
import de.galrivio.sopas.framework.device.model.api.ICoreDevice;
import de.galrivio.sopas.framework.device.model.api.ICoreVariable;
import de.galrivio.sopas.framework.sdd.database.DeviceDatabase;
import de.galrivio.sopas.framework.sdd.database.IDeviceDatabaseSetup;
import de.galrivio.sopas.framework.sdd.matching.DeviceMatcher;
import de.galrivio.sopas.framework.sdd.provider.DefaultLegacyDescriptionProvider;
import de.galrivio.sopas.framework.sdd.provider.DescriptionCache;
import de.galrivio.sopas.scl.CancelCallback;
import de.galrivio.sopas.scl.ColaAddressingMode;
import de.galrivio.sopas.scl.ColaDialect;
import de.galrivio.sopas.scl.ColaTCPSettings;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;
import java.util.function.Predicate;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.context.support.StaticApplicationContext;

import standin.device.ColaDevice;
import standin.device.plainsensor.PlainSensorDriver;

/** ET-22 and ET-24 through the core device calls of ET's go online, upload and download operations (CoLa A stand-in, by index as a scan connects). */
public class GoOnlineUploadDownloadTest {

	@Rule
	public TemporaryFolder m_folder = new TemporaryFolder();

	@Test
	public void goesOnlineUploadsAndDownloads() throws Exception {
		DeviceDatabase l_database = installPlainSensor(m_folder.newFolder("devices"));
		Properties l_values = new Properties();
		l_values.load(getClass().getResourceAsStream("/standin/PlainSensor.properties"));
		// The device's stored value carries a length in front: "9 Dock 7-B2" is the 9 characters
		// of "Dock 7-B2", which the upload gives back without that prefix.
		l_values.setProperty("LocationName", "9 Dock 7-B2");
		ColaDevice l_standin = new ColaDevice(0, l_values).start();
		try {
			ICoreDevice l_device = createPlainSensor(l_database);
			l_device.setMapping(Collections.<Integer>emptyList(), new ColaTCPSettings.Builder(InetAddress.getLoopbackAddress(),
					l_standin.getPort(), ColaDialect.COLA_A).colaAddressingMode(ColaAddressingMode.BY_INDEX).build(), 0);
			// The variable handle is taken before going online and is used for the reads and
			// writes after it.
			ICoreVariable l_location = l_device.getCoreVariable("LocationName");
			l_device.goOnline();
			assertTrue(l_device.getCommunicator().isOnline());
			transfer(l_device, true);
			assertEquals("Dock 7-B2", l_location.read().getString());
			// After the write below, the next assertion shows that the device still holds the old
			// value until transfer downloads it.
			l_device.setDownloadMode(DownloadMode.ON_DEMAND); // the change stays in the model
			IDANode l_value = l_location.read();
			l_value.setString("Gate 3");
			// invokeAndWait blocks until the write has run on the model executor, as transfer
			// does, so the assertion after it sees the finished write.
			l_device.getDeviceModelExecutor().invokeAndWait(() -> { l_location.write(l_value); return null; });
			assertEquals("9 Dock 7-B2", l_standin.getValue("LocationName"));
			transfer(l_device, false);
			// Downloaded as "6 Gate 3": the length prefix follows the new 6-character text.
			assertEquals("6 Gate 3", l_standin.getValue("LocationName"));
			l_device.goOffline();
		} finally {
			l_standin.close();
			l_database.terminate();
			AppContext.injectAppContext(null);
		}
	}

	/**
	 * @return a fresh device database in dir with the stand-in's driver PlainSensor installed; the beans that going online
	 *         asks for are injected (as in etApplicationContext.xml). The caller terminates the database and resets the context.
	 */
	static DeviceDatabase installPlainSensor(File dir) throws Exception {
		DeviceDatabase l_database = database(dir);
		l_database.installDevice(new ByteArrayInputStream(PlainSensorDriver.driver()), "PlainSensor");
		return l_database;
	}

	/** @return a fresh, empty device database in dir; the beans that going online asks for are injected, as above */
	static DeviceDatabase database(File dir) throws Exception {
		// The setup is a proxy that answers by method name: getSearchDirs gives a list with dir,
		// names ending in Dir give dir, in Version give "1", in Filter a predicate rejecting every
		// property, in List an empty set, and every other method, such as getDatabasePath or
		// progress, gives null.
		DeviceDatabase l_database = new DeviceDatabase((IDeviceDatabaseSetup) Proxy.newProxyInstance(GoOnlineUploadDownloadTest.class.getClassLoader(),
				new Class<?>[] { IDeviceDatabaseSetup.class }, (p, m, a) -> m.getName().equals("getSearchDirs") ? Collections.singletonList(dir)
						: m.getName().endsWith("Dir") ? dir : m.getName().endsWith("Version") ? "1"
						: m.getName().endsWith("Filter") ? (Predicate<String>) s -> false : m.getName().endsWith("List") ? Collections.emptySet() : null));
		l_database.setSearchDirs(Collections.singletonList(dir));
		l_database.setInstallDir(dir);
		l_database.initialize(null, "1");
		DeviceMatcher l_matcher = new DeviceMatcher();
		l_matcher.setDeviceDatabase(l_database);
		// The beans are registered under the names the lookups use, and refresh must run before
		// the context is injected, since a Spring context cannot be queried before it is
		// refreshed.
		StaticApplicationContext l_beans = new StaticApplicationContext();
		l_beans.getBeanFactory().registerSingleton("CommunicatorRepository", new CommunicatorRepository());
		l_beans.getBeanFactory().registerSingleton("commLogManager", new CommLogManager());
		l_beans.getBeanFactory().registerSingleton("DeviceMatcher", l_matcher);
		l_beans.refresh();
		// This replaces the global AppContext, so every caller must reset it with
		// injectAppContext(null) when done.
		AppContext.injectAppContext(l_beans);
		return l_database;
	}

	/** @return a new PlainSensor device of the database, offline */
	static ICoreDevice createPlainSensor(DeviceDatabase database) throws Exception {
		// Each device gets its own DescriptionCache over the database and its own MethodCaller.
		return new DeviceFactory(new DefaultLegacyDescriptionProvider()).createDevice(
				database.getIdent("PlainSensor", "V1.00", false), 1L, database, new DescriptionCache(database), new MethodCaller());
	}

	/** Uploads or downloads all variables on the device's model thread, as the ET operations do. */
	private static void transfer(ICoreDevice device, boolean upload) throws Exception {
		// Both directions run on the model executor and return a map of errors; the listener and
		// cancel callback are empty implementations, so nothing observes progress or cancels.
		Map<?, ?> l_errors = device.getDeviceModelExecutor().invokeAndWait(() -> upload
				? device.getCommunicator().upload(device.getVariables(), device.getFiles(), new DAProgressListener() { }, new CancelCallback() { })
				: device.getCommunicator().download(device.getVariables(), device.getFiles(), new DAProgressListener() { }, new CancelCallback() { }));
		// String.valueOf puts the error map into the message, so a failure shows which entries
		// failed.
		assertTrue(String.valueOf(l_errors), l_errors.isEmpty());
	}
}
