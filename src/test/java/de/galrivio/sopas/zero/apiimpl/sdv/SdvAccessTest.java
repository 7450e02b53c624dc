/*
 * Builds one device description and fills a SimpleInMemoryDevice through read-modify-write. It
 * backs that device up to bytes with the SDV access, restores the bytes into a second device and
 * compares the two. The broken-file test restores a cut and an altered copy of a backup and
 * expects DocumentFormatException in the result, not a thrown error.
 */
package de.galrivio.sopas.zero.apiimpl.sdv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.fileformat.standard.core.DocumentFormatException;
import de.galrivio.sopas.scl.DeviceDescription;
import de.galrivio.sopas.scl.IDeviceDescription;
import de.galrivio.sopas.scl.internal.DeviceIdent;
import de.galrivio.sopas.typesystem.definition.ITypeElement;
import de.galrivio.sopas.typesystem.staticimpl.ArrayType;
import de.galrivio.sopas.typesystem.staticimpl.BasicTypeType;
import de.galrivio.sopas.typesystem.staticimpl.BooleanType;
import de.galrivio.sopas.typesystem.staticimpl.ChoiceType;
import de.galrivio.sopas.typesystem.staticimpl.DIntType;
import de.galrivio.sopas.typesystem.staticimpl.Enum8Type;
import de.galrivio.sopas.typesystem.staticimpl.IntType;
import de.galrivio.sopas.typesystem.staticimpl.StringType;
import de.galrivio.sopas.typesystem.staticimpl.StructType;
import de.galrivio.sopas.typesystem.staticimpl.VariableType;
import de.galrivio.sopas.zero.api.sdv.ISdvAccess;
import de.galrivio.sopas.zero.api.sdv.IZADiffResult;
import de.galrivio.sopas.zero.api.sdv.IZASDVBackupRestoreResult;
import de.galrivio.sopas.zero.api.sdv.ZASDVUtils;
import de.galrivio.sopas.zero.api.sdv.ZASdvAccessFactory;
import de.galrivio.sopas.zero.apiimpl.deviceimpl.memory.SimpleInMemoryDevice;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * .sdv files (CLI-01..03, ET-25): written by the SDV writer from an in-memory device, read back
 * into another one, compared; broken files give DocumentFormatException.
 */
public class SdvAccessTest {

	private static ITypeElement basic(de.galrivio.sopas.typesystem.definition.IBasicTypeElement type) {
		return new BasicTypeType.Builder(type).build();
	}

	/**
	 * Five variables with indexes 1 to 5 cover a DInt, an Enum8 with values 0 and 7, and a
	 * variable-length string of up to 16 characters. The other two are a struct of an Int and a
	 * Boolean, and a three-element Int array.
	 */
	private static IDeviceDescription description() {
		ITypeElement mode = basic(new Enum8Type.Builder().choice(new ChoiceType.Builder("Off", 0).build())
				.choice(new ChoiceType.Builder("Fast", 7).build()).build());
		ITypeElement cfg = new StructType.Builder().element(new BasicTypeType.Builder(new IntType.Builder().build()).name("Gain").build())
				.element(new BasicTypeType.Builder(new BooleanType.Builder().build()).name("On").build()).build();
		return new DeviceDescription.Builder(new DeviceIdent("TestDevice", "1.0"))
				.variable(new VariableType.Builder("Speed", 1, basic(new DIntType.Builder().build())).build())
				.variable(new VariableType.Builder("Mode", 2, mode).build())
				.variable(new VariableType.Builder("Label", 3, basic(new StringType.Builder(16).fixedLength(false).build())).build())
				.variable(new VariableType.Builder("Cfg", 4, cfg).build())
				.variable(new VariableType.Builder("Table", 5, new ArrayType.Builder(3, basic(new IntType.Builder().build())).build()).build())
				.build();
	}

	private static byte[] backup(IDADevice device, IDeviceDescription description) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Backup reports failures in its result instead of throwing, so hasErrors is checked here
		// and the exception text becomes the failure message.
		IZASDVBackupRestoreResult result = ZASdvAccessFactory.getInstance().createSdvAccess().backupDevice(device, description, out, null);
		assertFalse(String.valueOf(result.getException()), result.hasErrors());
		return out.toByteArray();
	}

	/**
	 * Returns the result unchecked, so each test decides whether an error is expected.
	 */
	private static IZASDVBackupRestoreResult restore(IDADevice device, byte[] sdv) {
		ISdvAccess access = ZASdvAccessFactory.getInstance().createSdvAccess();
		return access.restoreDevice(device, new ByteArrayInputStream(sdv), null);
	}

	@Test
	public void writtenSdvIsReadBackEqual() throws Exception {
		IDeviceDescription description = description();
		IDADevice device = new SimpleInMemoryDevice(description);
		set(device, "Speed", node -> node.setNumber(-123456));
		set(device, "Mode", node -> node.setChoice(node.getChoiceAttributes().getEnum().getChoice("Fast")));
		set(device, "Label", node -> node.setString("Hello \"SDV\""));
		set(device, "Cfg", node -> {
			node.getChild("Gain").setNumber(-7);
			node.getChild("On").setBoolean(true);
		});
		set(device, "Table", node -> node.getChildren().get(2).setNumber(300));

		byte[] sdv = backup(device, description);
		IDADevice copy = new SimpleInMemoryDevice(description);
		IZASDVBackupRestoreResult result = restore(copy, sdv);
		assertFalse(String.valueOf(result.getException()), result.hasErrors());

		assertEquals(-123456, copy.getVariable("Speed").read().getNumber().intValue());
		// Mode was set through the choice named "Fast", so its value reads back as 7, as defined
		// in description().
		assertEquals(7, copy.getVariable("Mode").read().getChoice().getValue());
		// The embedded quotes check that string content survives the file round trip unchanged.
		assertEquals("Hello \"SDV\"", copy.getVariable("Label").read().getString());
		assertTrue(copy.getVariable("Cfg").read().getChild("On").getBoolean());
		assertEquals(300, copy.getVariable("Table").read().getChildren().get(2).getNumber().intValue());
		// No result other than SAME means the copy matches the source device.
		assertEquals(0, differences(ZASDVUtils.compareDevices(description, device, copy, null)));
		// CLI-03: the live device differs from the file in one value
		set(device, "Speed", node -> node.setNumber(1));
		// Changing Speed on the live device after the backup leaves exactly one value that differs
		// from the stored file.
		assertEquals(1, differences(ZASDVUtils.compareDeviceWithSDV(description, device, new ByteArrayInputStream(sdv), null)));
	}

	@Test
	public void brokenSdvGivesDocumentFormatException() throws Exception {
		IDeviceDescription description = description();
		byte[] sdv = backup(new SimpleInMemoryDevice(description), description);

		// Only the first 20 bytes of a valid backup are restored. The failure must be the
		// short-file error, not some other parse error.
		IZASDVBackupRestoreResult tooShort = restore(new SimpleInMemoryDevice(description), Arrays.copyOf(sdv, 20));
		assertTrue(tooShort.getException() instanceof DocumentFormatException);
		assertEquals("TXT.FILE_TOO_SHORT", tooShort.getException().getMessage());

		byte[] changed = sdv.clone();
		// XOR with 0x01 flips the lowest bit of the middle byte, for example index 500 of a
		// 1000-byte file. The length stays the same, so only a check of the content can notice the
		// change.
		changed[changed.length / 2] ^= 0x01;
		IZASDVBackupRestoreResult tampered = restore(new SimpleInMemoryDevice(description), changed);
		// Any DocumentFormatException passes here, whatever its message. Otherwise the exception
		// text becomes the failure message.
		assertTrue(String.valueOf(tampered.getException()), tampered.getException() instanceof DocumentFormatException);
	}

	private static long differences(List<IZADiffResult> results) {
		// Counts results of any type other than SAME, so 0 means identical and 1 means exactly one
		// value differs.
		return results.stream().filter(r -> r.getType() != IZADiffResult.Type.SAME).count();
	}

	/**
	 * Unlike Consumer, this interface lets the lambdas passed to set throw the checked exceptions
	 * of the node accessors.
	 */
	private interface NodeSetter {
		void set(IDANode node) throws Exception;
	}

	/**
	 * Reads the variable's current node, lets the setter change it and writes the node back, so
	 * each call stores one variable. For Cfg and Table, the children the setter does not touch
	 * keep the values just read.
	 */
	private static void set(IDADevice device, String name, NodeSetter setter) throws Exception {
		IDAVariable variable = device.getVariable(name);
		IDANode node = variable.read();
		setter.set(node);
		variable.write(node);
	}
}
