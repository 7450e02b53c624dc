/*
 * Checks that an int array type of length 3, built with the default text "{2 {1 2}}", makes
 * DefaultValueBuilder produce "{[0],1,2}" from that given default.
 */
package de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo.serializer;

import static org.junit.Assert.assertEquals;

import de.galrivio.sopas.serializer.defvalue.DefaultValueBuilder;
import de.galrivio.sopas.typesystem.staticimpl.BasicTypeType;
import de.galrivio.sopas.typesystem.staticimpl.IntType;

import org.junit.Test;

/** Array types of the legacy device descriptions. */
public class ArrayTypeDescriptionTest {

    @Test
    public void arrayWithAGivenDefaultBuildsThatDefault() throws Exception {
        ArrayTypeDescription l_array = new ArrayTypeDescription("Values",
                new BasicTypeType.Builder(new IntType.Builder().build()).build(), 3, false, "{2 {1 2}}");

        assertEquals("{[0],1,2}", new DefaultValueBuilder(true).buildDefVal(l_array));
    }
}
