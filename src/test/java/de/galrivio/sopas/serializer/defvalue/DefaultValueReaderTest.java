/*
 * Drives DefaultValueReader.convertDefaultValue with typed struct and array definitions and
 * compares its canonical output string. One test packs many input forms into one struct: hex and
 * signed numbers, enum identifiers, quoted strings with escapes, float suffixes, char literals and
 * mixed separators. Another checks that malformed inputs throw ParseException. A separate test
 * checks EnhancedXByteArrayInputStream.getLong on fields of 32 and 40 bits.
 */
package de.galrivio.sopas.serializer.defvalue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import de.galrivio.sopas.typesystem.definition.IBasicTypeElement;
import de.galrivio.sopas.typesystem.definition.ITypeElement;
import de.galrivio.sopas.typesystem.staticimpl.ArrayType;
import de.galrivio.sopas.typesystem.staticimpl.BasicTypeType;
import de.galrivio.sopas.typesystem.staticimpl.BooleanType;
import de.galrivio.sopas.typesystem.staticimpl.ChoiceType;
import de.galrivio.sopas.typesystem.staticimpl.Enum8Type;
import de.galrivio.sopas.typesystem.staticimpl.IntType;
import de.galrivio.sopas.typesystem.staticimpl.RealType;
import de.galrivio.sopas.typesystem.staticimpl.SIntType;
import de.galrivio.sopas.typesystem.staticimpl.StringType;
import de.galrivio.sopas.typesystem.staticimpl.StructType;

import org.junit.Test;

/**
 * Default values of the device descriptions (and value strings) are read through the Scanner:
 * groups, numbers (decimal, hex, float), identifiers, strings, chars and separators.
 */
public class DefaultValueReaderTest {

	/**
	 * Wraps a basic type as an unnamed struct or array element.
	 */
	private static ITypeElement element(IBasicTypeElement type) {
		return new BasicTypeType.Builder(type).build();
	}

	@Test
	public void structOfEachFamily() throws Exception {
		ITypeElement type = new StructType.Builder()
				.element(element(new IntType.Builder().build()))
				.element(element(new Enum8Type.Builder().choice(new ChoiceType.Builder("Off", 0).build())
						.choice(new ChoiceType.Builder("Fast", 7).build()).build()))
				.element(element(new StringType.Builder(8).fixedLength(false).build()))
				.element(new ArrayType.Builder(3, element(new IntType.Builder().build())).build())
				.element(element(new BooleanType.Builder().build()))
				.element(element(new RealType.Builder().build()))
				.element(element(new SIntType.Builder().build()))
				.build();
		// In this trace, -0x10 becomes -16 and fast matches choice Fast (7) regardless of case.
		// The escaped quote stays escaped in the string. 0x1F becomes 31 and +2 becomes 2. The
		// suffix f is dropped from 2.5, and 'A' becomes 65 for the SInt. Commas, semicolons and
		// plain spaces all separate elements.
		assertEquals("{-16,7,\"a\\\"b\",{[0],1,2,31},true,2.5,65}", DefaultValueReader.convertDefaultValue(
				new DefaultValueBuilder(true), "{ -0x10, fast; {3, \"a\\\"b\"} {1 +2 0x1F} true 2.5f 'A' }", type));
	}

	@Test
	public void wideBitFieldsKeepTheirHighBits() {
		// Unsigned 32-bit read: the top bit 0x80 stays a positive long, 0x80000000.
		assertEquals(0x80000000L, EnhancedXByteArrayInputStream.getLong(new byte[] { (byte) 0x80, 0, 0, 0 }, 0, 32, false));
		// Signed 40-bit read of five 0xFF bytes sign-extends to -1.
		assertEquals(-1L, EnhancedXByteArrayInputStream.getLong(new byte[] { (byte) 0xFF, -1, -1, -1, -1 }, 0, 40, true));
	}

	@Test
	public void faultsGiveParseException() {
		// An array of exactly 2 SInt elements, so any count other than 2 must fail.
		ITypeElement type = new ArrayType.Builder(2, element(new SIntType.Builder().build())).build();
		// The faults are three elements for two, a stray @, a string that never closes, and a
		// brace that never closes.
		for (String input : new String[] { "{1 2 3}", "{1 @}", "{1 \"2}", "{1" }) {
			try {
				DefaultValueReader.convertDefaultValue(new DefaultValueBuilder(true), input, type);
				fail(input);
			} catch (ParseException e) {
				// expected
			}
		}
	}
}
