/*
 * Runs TCITask on a TPF file passed with -i and checks that it copies the file's
 * ProjectRelatedPath into the project and returns an empty result when the one selected device
 * does not answer.
 */
package de.galrivio.sopas.etlogic.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javafx.application.Platform;

import org.junit.BeforeClass;
import org.junit.Test;

import de.galrivio.sopas.etlogic.arguments.ArgumentsParser;
import de.galrivio.sopas.etlogic.project.Project;

public class TCITaskTest {

	@BeforeClass
	public static void startToolkit() {
		try {
			// IllegalStateException means the toolkit already runs in this JVM, which is all this
			// setup needs.
			Platform.startup(() -> { });
		} catch (IllegalStateException alreadyStarted) {
			// started by another test
		}
	}

	@Test
	public void tciStartSetsTheProjectPathAndScansTheSelectedDevices() throws Exception {
		File l_tpf = File.createTempFile("tci", ".xml");
		l_tpf.deleteOnExit();
		// The first device is selected and points at the local machine, while the second,
		// unselected one names a host that cannot resolve.
		Files.write(l_tpf.toPath(), ("<InvocationInterface><General ProjectRelatedPath=\"/plant/line1\"/><SubSystem>"
				+ "<Device Selected=\"true\"><Parameter Name=\"IPADDRESS\" Value=\"127.0.0.1\"/></Device>"
				+ "<Device><Parameter Name=\"IPAddress\" Value=\"no.such.host.invalid\"/></Device>"
				+ "</SubSystem></InvocationInterface>").getBytes("UTF-8"));
		Project l_project = new Project();
		// The file path is handed over as command-line arguments, as the program gets them; doWork
		// then runs directly on the test thread.
		TCITask l_task = new TCITask(ArgumentsParser.parseArguments(new String[] { "-i", l_tpf.getPath() }), l_project, null, null);
		// nothing answers on 127.0.0.1, the unselected device's name is never resolved
		assertTrue(l_task.doWork().isEmpty());
		assertEquals("/plant/line1", l_project.getProjectRelatedPath());
	}
}
