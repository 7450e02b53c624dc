/*
 * Checks that the string converter of a linear unit, built with 1.8 and 32, turns empty text into
 * null instead of a number or an error.
 */
package de.galrivio.sopas.idefix.binding.internal;

import static org.junit.Assert.assertNull;

import java.text.NumberFormat;

import org.junit.Test;

public class UnitFactoryTest {

  @Test
  public void linearUnitParsesClearedTextAsNoValue() {
    UnitFactory l_factory = new UnitFactory(null);

    assertNull(l_factory.createLinearUnit("F", NumberFormat.getInstance(), 1.8, 32).getStringConverter().fromString(""));
  }
}
