/*
 * Checks that moving an enum8 unit selector from index 0 ("mm") to 1 ("inch") at RUN level leaves
 * 1 as the value read back.
 */
package de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo;

import static org.junit.Assert.assertEquals;

import de.galrivio.sopas.framework.common.UserLevel;

import org.junit.Test;

/** The parameter that selects the unit of other parameters. */
public class UnitSelectorTest {

    @Test
    public void selectingAnotherUnitKeepsTheSelection() throws Exception {
        // UnitSelector is created through an empty anonymous subclass.
        UnitSelector l_unit = new UnitSelector("Unit", EnumType.createEnum8(new String[] { "mm", "inch" }, (short) 0), null, null) {
        };
        l_unit.initialize(0);

        l_unit.setValue(Short.valueOf((short) 1), UserLevel.RUN, null, false);

        assertEquals(Short.valueOf((short) 1), l_unit.getValue());
    }
}
