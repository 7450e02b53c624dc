/*
 * Writes TPF XML to temp files and loads it through the loader from TPFLoader.getInstance,
 * checking the parsed invocation interface. The second test loads a valid file and then a broken
 * one, and expects the broken load to leave no interface behind.
 */
package de.galrivio.sopas.etlogic.tci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class TPFLoaderTest {

	/**
	 * The file is marked deleteOnExit and passed as a file URL; the loader is returned after load
	 * has run.
	 */
	private static TPFLoader load(String xml) throws Exception {
		File l_tpf = File.createTempFile("tpf", ".xml");
		l_tpf.deleteOnExit();
		Files.write(l_tpf.toPath(), xml.getBytes("UTF-8"));
		TPFLoader l_loader = TPFLoader.getInstance();
		l_loader.load(l_tpf.toURI().toURL());
		return l_loader;
	}

	@Test
	public void yieldsSubsystemsAndDevices() throws Exception {
		// The Java escapes leave single backslashes in the XML, and the path must come back
		// exactly as written in the attribute.
		TPFLoader l_loader = load("<InvocationInterface><General ProjectRelatedPath=\"C:\\Projects\\Line1\"/>"
				+ "<SubSystem><Device Selected=\"true\"><Parameter Name=\"IPAddress\" Value=\"192.168.0.5\"/>"
				+ "<Parameter Name=\"Name\" Value=\"scanner\"/></Device><Device><Parameter Name=\"IPAddress\" Value=\"192.168.0.6\"/></Device></SubSystem>"
				+ "<SubSystem/></InvocationInterface>");
		assertTrue(l_loader.isLoaded());
		InvocationInterface l_iif = l_loader.getInvocationInterface();
		assertEquals("C:\\Projects\\Line1", l_iif.getGeneral().getProjectRelatedPath());
		// The empty second SubSystem still counts, with no devices.
		assertEquals(2, l_iif.getSubSystemList().size());
		assertEquals(0, l_iif.getSubSystemList().get(1).getDeviceItemList().size());
		DeviceItem l_first = l_iif.getSubSystemList().get(0).getDeviceItemList().get(0);
		DeviceItem l_second = l_iif.getSubSystemList().get(0).getDeviceItemList().get(1);
		assertTrue(l_first.isSelected());
		// Parameters are looked up by their Name attribute and give their Value.
		assertEquals("192.168.0.5", l_first.getParameterList().get("IPAddress"));
		assertEquals("scanner", l_first.getParameterList().get("Name"));
		// A Device without a Selected attribute reads as not selected.
		assertFalse(l_second.isSelected());
	}

	@Test
	public void brokenFileDropsEarlierResult() throws Exception {
		// A root with no General element still yields a General object, whose path is null.
		assertNull(load("<InvocationInterface/>").getInvocationInterface().getGeneral().getProjectRelatedPath());
		// Unclosed elements make the XML not well-formed; the loader then reports not loaded and
		// no interface, instead of keeping the one it had just read.
		TPFLoader l_loader = load("<InvocationInterface><SubSystem>");
		assertFalse(l_loader.isLoaded());
		assertNull(l_loader.getInvocationInterface());
	}
}
