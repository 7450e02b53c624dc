/*
 * Writes a driver jar to a temp folder, points the device database's external path at that folder,
 * and starts the program. It then parses an in-memory project document with two devices whose
 * location names are too long. The map returned by parse is expected, in order, to hold a header
 * and an error line for each device.
 */
package de.galrivio.sopas.etlogic.legacyff;

import static org.junit.Assert.assertEquals;

import de.galrivio.sopas.etlogic.tasks.GlobalTasksTest;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.device.plainsensor.PlainSensorDriver;

/** The devices of an old project file (.spr). Needs a display (xvfb-run). */
public class ProjectDocumentParserTest {

	@BeforeClass
	public static void startProgram() throws Exception {
		File l_drivers = Files.createTempDirectory("drivers").toFile();
		// The driver's main is given the path of the jar to create inside the temp folder.
		PlainSensorDriver.main(new String[] { new File(l_drivers, "PlainSensor.jar").getPath() });
		// The property is set before startProgram, so it is already in place when the program
		// starts.
		System.setProperty("de.galrivio.sopas.moduledatabase.DeviceDatabase.extPath", l_drivers.getPath());
		GlobalTasksTest.startProgram();
	}

	@AfterClass
	public static void stop() {
		GlobalTasksTest.stopUpdateServer();
	}

	private static String device(int uid, String locationName) {
		// The value is wrapped in &quot; entities, so after XML parsing the parameter value is the
		// name inside double quotes.
		return "<Device UID=\"" + uid + "\"><DeviceInfo Name=\"PlainSensor\" Version=\"V1.00\"/>"
				+ "<Parameters><DeviceDefinitions><Parameter name=\"LocationName\" value=\"&quot;" + locationName + "&quot;\"/>"
				+ "</DeviceDefinitions></Parameters></Device>";
	}

	@Test // each device whose location name is too long for it is listed
	public void aParameterThatTwoDevicesRejectIsListedForEach() throws Exception {
		String l_tooLong = "Hall 1 of the plant in the north, near the gate";
		// The second name is the first plus " 2", so each error line shows its own device's value.
		String l_xml = "<SOPASProjectDocument><Devices>" + device(1, l_tooLong) + device(2, l_tooLong + " 2") + "</Devices></SOPASProjectDocument>";
		Map<String, String> l_invalid = new ProjectDocumentParser(null)
				.parse(new ByteArrayInputStream(l_xml.getBytes(StandardCharsets.UTF_8)), null);
		List<String> l_lines = new ArrayList<>();
		// forEach follows the map's iteration order, so the list assertion holds only if parse
		// returns a map that keeps insertion order.
		l_invalid.forEach((k, v) -> l_lines.add(k + ", " + v));
		assertEquals(Arrays.asList("Device 1, PlainSensor - V1.00", "Device 1: LocationName, illegal value: \"" + l_tooLong + "\"",
				"Device 2, PlainSensor - V1.00", "Device 2: LocationName, illegal value: \"" + l_tooLong + " 2\""), l_lines);
	}
}
