/*
 * Pairs convertToString with convertToTypeElement: a struct covering many element kinds is written
 * to text, parsed and written again, and values are read from the parsed type. Malformed inputs
 * must fail with ConverterException.
 */
package de.galrivio.sopas.typesystem.serialization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import de.galrivio.sopas.typesystem.definition.ITypeElement;
import de.galrivio.sopas.typesystem.staticimpl.ArrayType;
import de.galrivio.sopas.typesystem.staticimpl.BasicTypeType;
import de.galrivio.sopas.typesystem.staticimpl.BoolXType;
import de.galrivio.sopas.typesystem.staticimpl.BooleanType;
import de.galrivio.sopas.typesystem.staticimpl.ChoiceType;
import de.galrivio.sopas.typesystem.staticimpl.DIntType;
import de.galrivio.sopas.typesystem.staticimpl.Enum16Type;
import de.galrivio.sopas.typesystem.staticimpl.EnumXType;
import de.galrivio.sopas.typesystem.staticimpl.IntXType;
import de.galrivio.sopas.typesystem.staticimpl.LRealType;
import de.galrivio.sopas.typesystem.staticimpl.StringType;
import de.galrivio.sopas.typesystem.staticimpl.StructType;
import de.galrivio.sopas.typesystem.staticimpl.ULIntType;
import de.galrivio.sopas.typesystem.staticimpl.WordType;

import org.junit.Test;

/**
 * The data logger stores the type of each logged variable as text and reads it back.
 */
public class TypeElementConverterTest {

	@Test
	public void typeIsReadBackAsWritten() throws Exception {
		// Each element exercises different attributes: a DInt range and default, a true Boolean
		// default, and Enum16 choices with a non-first default. The rest are a variable-length
		// string whose default holds quotes, bit fields inside a Word, and a variable-length array
		// of four DInt.
		ITypeElement type = new StructType.Builder()
				.element(new BasicTypeType.Builder(new DIntType.Builder().minValue(-5).maxValue(500).defaultValue(7).build()).name("Speed").build())
				.element(new BasicTypeType.Builder(new ULIntType.Builder().build()).name("Count").build())
				.element(new BasicTypeType.Builder(new LRealType.Builder().build()).name("Ratio").build())
				.element(new BasicTypeType.Builder(new BooleanType.Builder().defaultValue(true).build()).name("On").build())
				.element(new BasicTypeType.Builder(new Enum16Type.Builder().choice(new ChoiceType.Builder("A", 3).build())
						.choice(new ChoiceType.Builder("B", 9).build()).defaultValue(9).build()).name("Mode").build())
				.element(new BasicTypeType.Builder(new StringType.Builder(12).fixedLength(false).defaultValue("say \"x\"").build()).name("Label").build())
				.element(new BasicTypeType.Builder(new WordType.Builder().element(new BoolXType.Builder("F").build())
						.element(new IntXType.Builder("I", 5).build())
						.element(new EnumXType.Builder("E", 3).choice(new ChoiceType.Builder("Z", 0).build()).build()).build()).name("Bits").build())
				.element(new ArrayType.Builder(4, new BasicTypeType.Builder(new DIntType.Builder().build()).build()).fixedLength(false).name("Table").build())
				.name("Record").build();

		String text = TypeElementConverter.convertToString(type);
		ITypeElement back = TypeElementConverter.convertToTypeElement(text);
		// Equal texts show that the parsed type writes back the same way. An attribute the writer
		// drops would be missing from both texts, though, so the checks below read values straight
		// from the parsed type.
		assertEquals(text, TypeElementConverter.convertToString(back));
		assertEquals("Record", back.getName());
		// Element indexes follow builder order: 0 is Speed, 5 is Label and 7 is Table.
		assertEquals(500, ((DIntType) back.toStruct().getElements().get(0).toBasicType().getType()).getMaxValue());
		assertEquals("say \"x\"", ((StringType) back.toStruct().getElements().get(5).toBasicType().getType()).getDefaultValue());
		assertEquals(4, back.toStruct().getElements().get(7).toArray().getMaxLength());
	}

	@Test
	public void brokenTextGivesConverterException() {
		// Only ConverterException is caught, so any other exception escaping the converter fails
		// the test. The inputs are null, empty text, a definition without content and a
		// non-numeric MinValue.
		for (String text : new String[] { null, "", "<TypeDefinition Name=\"x\"/>", "<TypeDefinition><BasicType><DInt MinValue=\"a\"/></BasicType></TypeDefinition>" }) {
			try {
				TypeElementConverter.convertToTypeElement(text);
				fail(text);
			} catch (ConverterException e) {
				// expected
			}
		}
	}
}
