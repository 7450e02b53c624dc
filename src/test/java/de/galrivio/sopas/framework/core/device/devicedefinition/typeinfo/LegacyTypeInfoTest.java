/*
 * Checks several behaviours of the legacy type classes: a Bool type rejecting null, a struct
 * returning its given default on repeated reads, a parsed parameter default stored on its scalar
 * type, the ranges of 32-bit signed and unsigned types, and the byte length of a fixed string
 * holding a multi-byte character.
 */
package de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import de.galrivio.sopas.framework.common.TypeCheckException;
import de.galrivio.sopas.framework.core.device.devicedefinition.cid.defaultvalues.DefaultValueHelper;
import de.galrivio.sopas.serializer.trafo.ILegacyTransformer;
import de.galrivio.sopas.serializer.trafo.TransformerFactory;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.junit.Test;

/** The legacy device types: value checks, defaults, factories and fixed-length layout. */
public class LegacyTypeInfoTest {

    @Test
    public void nullFailsTheCheckOfAFreshBoolType() {
        try {
            // checkValue must throw TypeCheckException for null; returning normally reaches fail.
            BasicType.createBool().checkValue(null);
            fail("null is no Boolean");
        } catch (TypeCheckException expected) {
            // storage class check
        }
    }

    @Test
    public void structKeepsItsGivenDefaultWhenReadTwice() {
        HashMap<String, Object> l_default = new HashMap<>();
        l_default.put("a", 5);
        StructType l_struct = StructType.createNamedStruct("s", new BasicType[] { ScalarType.createUInt("a", null, 0) }, l_default);

        // Both reads must equal the map given at creation, so reading the property must not
        // replace the stored default.
        assertEquals(l_default, l_struct.getProperty("DefaultValue"));
        assertEquals(l_default, l_struct.getProperty("DefaultValue"));
    }

    @Test
    public void parsedParameterDefaultBecomesTheTypesDefault() throws Exception {
        ScalarType l_type = ScalarType.createUInt("a", null, 0);
        // The returned value is ignored; the test checks that parsing "5" also set the type's own
        // default.
        DefaultValueHelper.getDefaultValue(l_type, "5");

        assertEquals(5, ((Number) l_type.getDefaultValue()).intValue());
    }

    @Test
    public void thirtyTwoBitSignedAndUnsignedTypesCanBeCreated() {
        assertEquals(Integer.MIN_VALUE, ScalarX.createIntX("i", 32, null).getMinValue().longValue());
        assertEquals(Integer.MAX_VALUE, ScalarX.createIntX("i", 32, null).getMaxValue().longValue());
        // The unsigned 32-bit maximum, 2^32 − 1 = 4294967295, does not fit in an int, so it is
        // compared as a long.
        assertEquals(4294967295L, ScalarX.createUIntX("u", 32, null).getMaxValue().longValue());
    }

    @Test
    public void fixedStringWithMultiByteCharacterKeepsItsLength() {
        TransformerFactory l_factory = new TransformerFactory();
        ILegacyTransformer l_trafo = l_factory.wrapToLegacy(l_factory.createProfibusTransformer());
        StringType l_type = StringType.createFixedString(4, "", StandardCharsets.UTF_8);

        // "ä" takes two bytes in UTF-8, yet the built array must keep the fixed length of 4.
        assertEquals(4, l_type.buildByteArray("\u00e4", l_trafo).length);
    }
}
