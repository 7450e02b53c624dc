/*
 * Starts a ColaDevice from the PlainSensor table and its upload table and scans it over CoLa A on
 * the loopback address. The scan must report driver upload support while the empty database has no
 * PlainSensor V1.00. The test then builds a communicator whose description holds only the standard
 * block, goes online, and reads the driver through an SDD reader into memory. After going offline
 * it installs those bytes, and the database then knows PlainSensor V1.00.
 */
package de.galrivio.sopas.framework.device.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.framework.device.communicator.CommunicatorFactory;
import de.galrivio.sopas.framework.device.model.api.IDeviceCommunicator;
import de.galrivio.sopas.framework.sdd.database.DeviceDatabase;
import de.galrivio.sopas.scl.ColaDialect;
import de.galrivio.sopas.scl.DescriptionProvider;
import de.galrivio.sopas.scl.DeviceDescription;
import de.galrivio.sopas.scl.IDeviceDescription;
import de.galrivio.sopas.scl.IDeviceInfo;
import de.galrivio.sopas.scl.ISDDReader;
import de.galrivio.sopas.scl.SDDReaderFactory;
import de.galrivio.sopas.zero.api.scan.results.IScanResult;
import de.galrivio.sopas.zero.api.scan.settings.ColaTCPScanSettings;
import de.galrivio.sopas.zero.apiimpl.scan.ScanManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.device.ColaDevice;

/**
 * ET's "Install from device" (SddUploadTask) with no driver installed: the scan of the stand-in (PlainSensor table and
 * its upload table) announces the driver upload, the upload over the standard block reads the driver, and the device
 * database installs it as PlainSensor V1.00.
 */
public class DriverUploadTest {

	@Rule
	public TemporaryFolder m_folder = new TemporaryFolder();

	@Test
	public void uploadsAndInstallsTheDriver() throws Exception {
		Properties l_values = new Properties();
		// Both tables are loaded into one Properties, so keys of the upload table replace equal
		// keys of the first.
		for (String l_table : new String[] { "/standin/PlainSensor.properties", "/standin/PlainSensorUpload.properties" }) {
			try (InputStream l_in = getClass().getResourceAsStream(l_table)) {
				l_values.load(l_in);
			}
		}
		ColaDevice l_standin = new ColaDevice(0, l_values).start();
		// database installs no driver, which the assertNull below confirms before the upload.
		DeviceDatabase l_database = GoOnlineUploadDownloadTest.database(m_folder.newFolder("devices"));
		try {
			// One scan over a single address and the device's port; the first result is taken as
			// the device.
			List<? extends IScanResult<?, ?>> l_results = new ScanManager().doScan(Collections.singletonList(new ColaTCPScanSettings.Builder(
					Collections.singletonList(InetAddress.getLoopbackAddress()), Collections.singletonList(l_standin.getPort()), ColaDialect.COLA_A).build()));
			IDeviceInfo l_info = l_results.get(0).getDeviceInfo();
			assertTrue(l_info.hasSDDUploadSupport());
			assertNull(l_database.getIdent("PlainSensor", "V1.00", false));

			// as SddUploadTask.doWork: the standard block session and the SDD reader of the device
			CommunicatorFactory l_factory = new CommunicatorFactory(new DescriptionProvider() {
				@Override
				public IDeviceDescription getDescription(IDeviceInfo deviceInfo, ISDDReader sddReader) {
					return new DeviceDescription.Builder(l_info.getDeviceIdent()).standardBlock().build();
				}
			});
			IDeviceCommunicator l_communicator = l_factory.createCommunicator(new StaticCoreDevice(l_info.getDeviceIdent(),
					l_results.get(0).getSettings(), l_info.getHubAddress()));
			l_communicator.goOnline();
			ByteArrayOutputStream l_driver = new ByteArrayOutputStream();
			// goOffline and releaseCommunicator run even when readSDD throws, so the communicator
			// is never left online.
			try {
				SDDReaderFactory.createSDDReader(l_communicator.getSclDevice()).readSDD(l_driver, null, null);
			} finally {
				l_communicator.goOffline();
				l_factory.releaseCommunicator(l_communicator);
			}
			// The uploaded bytes are installed from memory under a name with the .sdd suffix,
			// after which the version lookup must find V1.00.
			l_database.installDevice(new ByteArrayInputStream(l_driver.toByteArray()), "PlainSensor_V1.00_uploaded", ".sdd");
			assertEquals("V1.00", l_database.getIdent("PlainSensor", "V1.00", false).getVersion());
		} finally {
			l_standin.close();
			l_database.terminate();
			AppContext.injectAppContext(null);
		}
	}
}
