/*
 * Checks that a project file keeps a device and its values from writing to reading. An in-memory
 * device is built from a three-variable description, given its values, wrapped so it reports UID
 * 42, and written with one file contribution. A second, fresh device then gets the values back
 * from the reader. The writer and the reader come from the one ISpcAccess the factory returns, and
 * the writer is closed before the reader opens the same file. The UID check can only pass through
 * the file, because the device that receives the values is not wrapped.
 */
package de.galrivio.sopas.zero.apiimpl.spc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.scl.DeviceDescription;
import de.galrivio.sopas.scl.IDeviceDescription;
import de.galrivio.sopas.scl.internal.DeviceIdent;
import de.galrivio.sopas.typesystem.staticimpl.BasicTypeType;
import de.galrivio.sopas.typesystem.staticimpl.IntType;
import de.galrivio.sopas.typesystem.staticimpl.StringType;
import de.galrivio.sopas.typesystem.staticimpl.StructType;
import de.galrivio.sopas.typesystem.staticimpl.VariableType;
import de.galrivio.sopas.zero.api.spc.ISpcAccess;
import de.galrivio.sopas.zero.api.spc.ISpcDeviceInfo;
import de.galrivio.sopas.zero.api.spc.ISpcMetaInfo;
import de.galrivio.sopas.zero.api.spc.ISpcReader;
import de.galrivio.sopas.zero.api.spc.ISpcWriter;
import de.galrivio.sopas.zero.api.spc.SpcAccessFactory;
import de.galrivio.sopas.zero.apiimpl.deviceimpl.memory.SimpleInMemoryDevice;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * .sopas projects (ET-05, ET-21, ET-25, CLI-01/02): a project with its settings and one device is
 * written through the factory the program uses, ciphered with the key of the bundled pane.txt, and
 * read back with the same device and values.
 */
public class SpcAccessTest {

	@Rule
	public TemporaryFolder m_folder = new TemporaryFolder();

	/**
	 * Each call builds a new string type that is not of fixed length, with 32 as its builder
	 * argument; the description uses one for each of Name, Version and LocationName.
	 */
	private static StringType text() {
		return new StringType.Builder(32).fixedLength(false).build();
	}

	/** the device as the program has it: with the UID the project file keeps for it */
	private static IDADevice withUid(IDADevice device) {
		// A dynamic proxy answers getUID with 42 and passes every other call, those of Object
		// included, to the wrapped device by reflection, so values written through the proxy land
		// in the in-memory device.
		return (IDADevice) Proxy.newProxyInstance(IDADevice.class.getClassLoader(), new Class<?>[] { IDADevice.class },
				(proxy, method, args) -> method.getName().equals("getUID") ? Long.valueOf(42) : method.invoke(device, args));
	}

	@Test
	public void projectWithADeviceIsReadBack() throws Exception {
		// Three variables: a DeviceIdent struct of two text elements, an int Gain and a text
		// LocationName, each with its own second builder argument (0, 10, 11); the same
		// description goes to the writer, the fresh device and readDevice.
		IDeviceDescription description = new DeviceDescription.Builder(new DeviceIdent("Sensor", "V2"))
				.variable(new VariableType.Builder("DeviceIdent", 0, new StructType.Builder()
						.element(new BasicTypeType.Builder(text()).name("Name").build())
						.element(new BasicTypeType.Builder(text()).name("Version").build()).build()).build())
				.variable(new VariableType.Builder("Gain", 10, new BasicTypeType.Builder(new IntType.Builder().build()).build()).build())
				.variable(new VariableType.Builder("LocationName", 11, new BasicTypeType.Builder(text()).build()).build())
				.build();
		IDADevice device = withUid(new SimpleInMemoryDevice(description));
		// Each variable is read, changed on the node and written back. The Name and Version set
		// here equal the DeviceIdent the description was built with, so the reported name and
		// version match either source.
		IDANode ident = device.getVariable("DeviceIdent").read();
		ident.getChild("Name").setString("Sensor");
		ident.getChild("Version").setString("V2");
		device.getVariable("DeviceIdent").write(ident);
		IDANode gain = device.getVariable("Gain").read();
		// A negative number, so the round trip must keep the sign.
		gain.setNumber(-1234);
		device.getVariable("Gain").write(gain);
		IDANode location = device.getVariable("LocationName").read();
		// Checked twice after reading: as the location name in the metadata and as the variable of
		// the restored device.
		location.setString("Dock 7");
		device.getVariable("LocationName").write(location);

		ISpcAccess access = SpcAccessFactory.getInstance().createSpcAccess();
		File project = new File(m_folder.getRoot(), "plant.sopas");
		// The writer is closed at the end of this block, before a reader is created on the same
		// file.
		try (ISpcWriter writer = access.createSpcWriter(project, "test")) {
			// The reader must list this contribution by name and give back exactly the bytes of
			// <settings/>.
			writer.addContribution("ETSettings.xml", new ByteArrayInputStream("<settings/>".getBytes(StandardCharsets.UTF_8)));
			writer.addDevice(device, description);
		}

		// A fresh device from the same description, not wrapped, so it can hold the written Gain
		// and LocationName only if readDevice puts them there.
		IDADevice copy = new SimpleInMemoryDevice(description);
		try (ISpcReader reader = access.createSpcReader(project)) {
			ISpcMetaInfo meta = reader.readSpcMetaInfo();
			assertEquals(Collections.singletonList("ETSettings.xml"), meta.getFileContributions());
			assertEquals(1, meta.getDeviceInfos().size());
			ISpcDeviceInfo info = meta.getDeviceInfos().get(0);
			assertEquals("Sensor", info.getDeviceName());
			assertEquals("V2", info.getDeviceVersion());
			assertEquals("Dock 7", info.getLocationName());
			assertEquals(Long.valueOf(42), info.getUID());
			// readDevice fills the copy; the test expects the collection it returns to be empty.
			assertTrue(reader.readDevice(info, copy, description).isEmpty());
			try (InputStream settings = reader.openContribution("ETSettings.xml")) {
				assertEquals("<settings/>", new String(settings.readAllBytes(), StandardCharsets.UTF_8));
			}
		}
		// Checked after the reader is closed, so the copy keeps the values on its own.
		assertEquals(-1234, copy.getVariable("Gain").read().getNumber().intValue());
		assertEquals("Dock 7", copy.getVariable("LocationName").read().getString());
	}
}
