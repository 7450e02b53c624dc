/*
 * Runs cltool twice in separate JVMs: packx packs a description with one file unit into app.spk,
 * then download sends that package to a ColaDevice on loopback. The device records every call it
 * receives by name. The test therefore rebuilds the downloaded data from the mFDprgdata calls and
 * compares it with the packed unit in the zip.
 */
package de.galrivio.deployment.packageloader.commandline;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.galrivio.sopas.commandline.device.ParamBackupTest;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.device.ColaDevice;

/**
 * PL-01: cltool packs a package with an empty key from a description (packx) and downloads it to a
 * device over CoLa A (the device stand-in): the device gets the unit's data, the tool exits 0.
 */
public class CLToolDownloadTest {

	@Rule
	public TemporaryFolder m_folder = new TemporaryFolder();

	@Test
	public void packedPackageIsDownloadedToTheDevice() throws Exception {
		File dir = m_folder.getRoot();
		Files.write(new File(dir, "app.bin").toPath(), "first line of the program\nsecond line\n".getBytes(StandardCharsets.US_ASCII));
		File desc = new File(dir, "desc.xml");
		// The description sets an empty key and a reboottime of 100, and its one unit takes
		// app.bin as its source file.
		Files.write(desc.toPath(), ("<description><general name='App'><config name='key' value=''/>"
				+ "<config name='reboottime' value='100'/></general>"
				+ "<unit name='app'><config name='DATA_TYPE' value='FILE'/><config name='TARGET_FFS_FILENAME' value='app.bin'/>"
				+ "<processing name='SOURCEFILE' value='app.bin'/></unit></description>").getBytes(StandardCharsets.UTF_8));
		File spk = new File(dir, "app.spk");
		assertEquals(0, ParamBackupTest.run(CLTool.class, "packx", "-file=" + desc, "-out=" + spk));

		Properties values = new Properties();
		try (InputStream in = getClass().getResourceAsStream("/standin/StandinDevice.properties")) {
			values.load(in);
		}
		// The device's values come from the shared properties resource; its port is read back with
		// getPort to build the -if argument.
		ColaDevice device = new ColaDevice(0, values).start();
		try {
			assertEquals(0, ParamBackupTest.run(CLTool.class, "download", "-file=" + spk, "-if=127.0.0.1:" + device.getPort()));

			// ProgramData: handle, unit, block size, then the block as text of Base64
			StringBuilder data = new StringBuilder();
			for (String call : device.getCalls().get("mFDprgdata")) {
				// split with a limit of 5 keeps everything after the fourth space whole, so any
				// spaces in the block text stay part of the block.
				data.append(call.split(" ", 5)[4]);
			}
			try (ZipFile zip = new ZipFile(spk)) {
				// The packed unit is the first zip entry under packages/; its bytes must equal the
				// decoded concatenation of all the blocks.
				ZipEntry unit = zip.stream().filter(e -> e.getName().startsWith("packages/")).findFirst().get();
				assertArrayEquals(zip.getInputStream(unit).readAllBytes(), Base64.getDecoder().decode(data.toString()));
			}
			assertEquals("1 1", device.getCalls().get("mFDexedwnld").get(0));
			assertTrue(device.getCalls().get("mFDfindwnld").contains("1 0"));
		} finally {
			// close in finally shuts the device down even when an assertion fails.
			device.close();
		}
	}
}
