/*
 * Checks how command-line arguments are read. The first project file name is kept, -devedition and
 * -USB each take their argument, and -i reads an invocation file. A file of the wrong type, or one
 * that cannot be read, leaves the empty default. Each test calls the static parseArguments and
 * inspects only the result.
 */
package de.galrivio.sopas.etlogic.arguments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class ArgumentsParserTest {

	@Test
	public void fileStart() {
		// Only the first name becomes the file name; other.sdv is not taken.
		ETArguments l_args = ArgumentsParser.parseArguments(new String[] { "C:\\plant\\Line1.SOPAS", "other.sdv" });
		assertEquals("C:\\plant\\Line1.SOPAS", l_args.getFilename());
		assertNull(l_args.getUsbConnection());
		assertNull(l_args.getInvocationInterface());
		assertFalse(l_args.isDevEdition());
	}

	@Test
	public void devEditionKeepsTheFile() {
		ETArguments l_args = ArgumentsParser.parseArguments(new String[] { "-devedition", "device.sdd" });
		assertTrue(l_args.isDevEdition());
		assertEquals("device.sdd", l_args.getFilename());
	}

	@Test
	public void usbStart() {
		// -USB consumes the next argument as the connection, so a.sopas is still found as the
		// file.
		ETArguments l_args = ArgumentsParser.parseArguments(new String[] { "-USB", "usb#vid_19a2&pid_5001", "a.sopas" });
		assertEquals("usb#vid_19a2&pid_5001", l_args.getUsbConnection());
		assertEquals("a.sopas", l_args.getFilename());
	}

	@Test
	public void tciStart() throws Exception {
		File l_tpf = File.createTempFile("tci", ".xml");
		l_tpf.deleteOnExit();
		// The file holds one subsystem with one selected device and its IPAddress parameter, which
		// the chain of getters below reaches.
		Files.write(l_tpf.toPath(), ("<InvocationInterface><SubSystem><Device Selected=\"true\">"
				+ "<Parameter Name=\"IPAddress\" Value=\"127.0.0.1\"/></Device></SubSystem></InvocationInterface>").getBytes("UTF-8"));
		ETArguments l_args = ArgumentsParser.parseArguments(new String[] { "-i", l_tpf.getPath() });
		assertEquals("127.0.0.1", l_args.getInvocationInterface().getSubSystemList().get(0).getDeviceItemList().get(0)
				.getParameterList().get("IPAddress"));
		// With only -i and no project file, the file name is the empty string, not null.
		assertEquals("", l_args.getFilename());
	}

	@Test
	public void wrongFileTypeAndUnreadableTpfAreRejected() {
		// A .txt name gives the empty file name, and a missing -i file gives a null interface
		// instead of an exception.
		assertEquals("", ArgumentsParser.parseArguments(new String[] { "notes.txt" }).getFilename());
		assertNull(ArgumentsParser.parseArguments(new String[] { "-i", "/no/such/file.tpf" }).getInvocationInterface());
	}
}
