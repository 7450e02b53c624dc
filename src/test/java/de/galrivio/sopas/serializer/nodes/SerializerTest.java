/*
 * Round-trips one struct value through the Serializer with each transformer from
 * TransformerFactory and checks the bytes produced. The struct holds a DInt Speed, an 8-bit enum
 * Mode, a string Label of at most 8 characters with no fixed length, a two-element Int array Table
 * and a boolean On. value() sets these to -123456, choice 7, "AbC", {0, -2} and true. roundTrip
 * serializes the value, deserializes the bytes into a fresh variable, asserts every field and
 * returns the bytes for the per-protocol checks. Two further tests cover LazyNodeA's raw bytes and
 * MiniDeserializer's IO-Link boolean read.
 */
package de.galrivio.sopas.serializer.nodes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.scl.DeviceDescription;
import de.galrivio.sopas.scl.internal.DeviceIdent;
import de.galrivio.sopas.serializer.trafo.IByteArrayTransformer;
import de.galrivio.sopas.serializer.trafo.MiniDeserializer;
import de.galrivio.sopas.serializer.trafo.TransformerFactory;
import de.galrivio.sopas.typesystem.definition.IBasicTypeElement;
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
import de.galrivio.sopas.utils.ByteBuffer;
import de.galrivio.sopas.zero.apiimpl.deviceimpl.memory.SimpleInMemoryDevice;

import org.junit.Test;

/**
 * Every device value goes through the serializer: integers, enums, strings, booleans, arrays and
 * structs to the bytes of each protocol and back.
 */
public class SerializerTest {

	/**
	 * Wraps a basic type as a named struct member.
	 */
	private static ITypeElement element(String name, IBasicTypeElement type) {
		return new BasicTypeType.Builder(type).name(name).build();
	}

	/**
	 * The array's element type has a null name because the name "Table" is given to the array
	 * itself.
	 */
	private static final ITypeElement TYPE = new StructType.Builder()
			.element(element("Speed", new DIntType.Builder().build()))
			.element(element("Mode", new Enum8Type.Builder().choice(new ChoiceType.Builder("Off", 0).build())
					.choice(new ChoiceType.Builder("Fast", 7).build()).build()))
			.element(element("Label", new StringType.Builder(8).fixedLength(false).build()))
			.element(new ArrayType.Builder(2, element(null, new IntType.Builder().build())).name("Table").build())
			.element(element("On", new BooleanType.Builder().build()))
			.build();

	/**
	 * A new in-memory device is built on each call, so the node read from it starts with default
	 * values, not with the values written earlier.
	 */
	private static IDAVariable variable() throws Exception {
		return new SimpleInMemoryDevice(new DeviceDescription.Builder(new DeviceIdent("T", "1"))
				.variable(new VariableType.Builder("Value", 1, TYPE).build()).build()).getVariable("Value");
	}

	private static IDANode value() throws Exception {
		IDANode node = variable().read();
		node.getChild("Speed").setNumber(-123456);
		// Picks the choice with value 7, "Fast", by its numeric value.
		node.getChild("Mode").setChoice(node.getChild("Mode").getChoiceAttributes().getEnum().getChoice(7));
		node.getChild("Label").setString("AbC");
		// Only index 1 is set; index 0 keeps its default 0, which the round trip checks.
		node.getChild("Table").getChildren().get(1).setNumber(-2);
		node.getChild("On").setBoolean(true);
		return node;
	}

	private static byte[] roundTrip(IByteArrayTransformer transformer) throws Exception {
		Serializer serializer = new Serializer(transformer);
		ByteBuffer bytes = new ByteBuffer();
		serializer.serialize(value(), bytes, TYPE);

		IDANode back = variable().read();
		// The deserializer reads from a new buffer built from the serialized bytes and writes into
		// the fresh node.
		serializer.deserialize(new ByteBuffer(toArray(bytes)), back, TYPE);
		assertEquals(-123456, back.getChild("Speed").getNumber().intValue());
		assertEquals(7, back.getChild("Mode").getChoice().getValue());
		assertEquals("AbC", back.getChild("Label").getString());
		assertEquals(0, back.getChild("Table").getChildren().get(0).getNumber().intValue());
		assertEquals(-2, back.getChild("Table").getChildren().get(1).getNumber().intValue());
		assertTrue(back.getChild("On").getBoolean());
		return toArray(bytes);
	}

	private static byte[] toArray(ByteBuffer buffer) {
		byte[] l_bytes = new byte[buffer.getSize()];
		// Copies all getSize() bytes from the start of the buffer into the array.
		buffer.copyInto(l_bytes, 0, 0, l_bytes.length);
		return l_bytes;
	}

	@Test
	public void colaBBinary() throws Exception {
		// Big-endian layout: -123456 as a 32-bit two's complement is FF FE 1D C0, then the enum
		// byte 7, a 2-byte length 0 3 before "AbC", the array's two 16-bit ints 0 and -2 (FF FE)
		// with no length prefix, and 1 for true, 15 bytes in all.
		assertArrayEquals(new byte[] { (byte) 0xFF, (byte) 0xFE, 0x1D, (byte) 0xC0, 7, 0, 3, 'A', 'b', 'C', 0, 0,
				(byte) 0xFF, (byte) 0xFE, 1 }, roundTrip(new TransformerFactory().createColaBTransformer()));
	}

	@Test
	public void colaBLittleEndian() throws Exception {
		byte[] bytes = roundTrip(new TransformerFactory().createLittleEndianColaBTransformer());
		// Only the first field is checked: the little-endian transformer reverses Speed to C0 1D
		// FE FF.
		assertArrayEquals(new byte[] { (byte) 0xC0, 0x1D, (byte) 0xFE, (byte) 0xFF }, java.util.Arrays.copyOf(bytes, 4));
	}

	@Test
	public void colaAAscii() throws Exception {
		// Each field is written as a leading space plus unpadded uppercase hex: Speed FFFE1DC0,
		// Mode 7, Label as length 3 then AbC, Table 0 and FFFE, On 1.
		assertEquals(" FFFE1DC0 7 3 AbC 0 FFFE 1",
				new String(roundTrip(new TransformerFactory().createColaATransformer()), "ISO-8859-15"));
	}

	@Test
	public void cola2() throws Exception {
		// Only the field values after the round trip are checked, not the byte layout.
		roundTrip(new TransformerFactory().createCola2Transformer());
	}

	@Test
	public void serialLinkHexDigits() throws Exception {
		// The first 8 characters are Speed as hex digits, FFFE1DC0.
		assertEquals("FFFE1DC0", new String(roundTrip(new TransformerFactory().createSerialLinkTransformer()), 0, 8,
				"ISO-8859-15"));
	}

	@Test
	public void lazyNodeGivesBytesOfChangedValue() throws Exception {
		Serializer serializer = new Serializer(new TransformerFactory().createColaBTransformer());
		ITypeElement type = element("Speed", new DIntType.Builder().build());
		// The node is built over the big-endian bytes 0 0 0 5, value 5.
		LazyNodeA node = (LazyNodeA) new NodeFactory().createNode(type, new ByteBuffer(new byte[] { 0, 0, 0, 5 }), serializer, "0");
		assertArrayEquals(new byte[] { 0, 0, 0, 5 }, node.getRawBytes());
		// After the change the raw bytes follow the new value 7 instead of repeating the bytes the
		// node was built from.
		node.setNumber(7);
		assertArrayEquals(new byte[] { 0, 0, 0, 7 }, node.getRawBytes());
	}

	@Test
	public void ioLinkBooleanAdvancesPosition() throws Exception {
		// The IO-Link boolean reads 0xFF as true and consumes exactly one byte, so the following
		// USInt reads 5.
		MiniDeserializer deserializer = new MiniDeserializer(new TransformerFactory().createIOLinkTransformer())
				.init(new ByteBuffer(new byte[] { (byte) 0xFF, 5 }));
		assertTrue(deserializer.getBool());
		assertEquals(5, deserializer.getUSInt());
	}
}
