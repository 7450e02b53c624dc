/*
 * Runs cltool convert on the unit.fwp resource in a child JVM that uses the test's class path. It
 * checks the exit code and the done message, then reopens the written SPK and reads the name of
 * its first unit.
 */
package de.galrivio.deployment.packageloader.commandline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.galrivio.deployment.packformat.SPKSource;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * PL-02: {@code cltool convert} of an FWP package without {@code -key} (unit.fwp: one unit "Unit1").
 */
public class CLToolTest {

	@Test
	public void convertWithoutKeyWritesTheSpkAndSucceeds() throws Exception {
		File fwp = new File(getClass().getResource("unit.fwp").toURI());
		File spk = File.createTempFile("converted", ".spk");
		Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), CLTool.class.getName(), "convert", "-file=" + fwp, "-out=" + spk)
				.redirectErrorStream(true).start();
		// All output is read before waitFor, so a full pipe cannot block the child; the output
		// then serves as the assertion message.
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(output, 0, process.waitFor());
		assertTrue(output, output.contains("Conversion done!"));
		SPKSource source = new SPKSource(spk);
		assertTrue(source.loadNextID());
		assertEquals("Unit1", source.getNameForID(source.getCurrentID()));
	}
}
