/*
 * Checks that text typed for a Boolean parameter parses to a Boolean: the second argument only
 * gives the target type, and the result comes from the text, which may be upper case, padded with
 * spaces or the number 1 for true.
 */
package de.galrivio.sopas.framework.frontend.devicepage;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ETEditFieldTest {

  @Test
  public void aBooleanParameterTakesTypedFalseAndNumbersWithSpaces() throws Exception {
    assertEquals(Boolean.FALSE, ETEditField.parseTextToValueOfSameType("false", Boolean.TRUE));
    assertEquals(Boolean.FALSE, ETEditField.parseTextToValueOfSameType(" FALSE ", Boolean.TRUE));
    assertEquals(Boolean.TRUE, ETEditField.parseTextToValueOfSameType(" 1 ", Boolean.FALSE));
    assertEquals(Boolean.TRUE, ETEditField.parseTextToValueOfSameType("true", Boolean.FALSE));
  }
}
