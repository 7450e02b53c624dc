/*
 * Checks that a clone of TransformerContext keeps its int value when an XByteValue list was set
 * before that value.
 */
package de.galrivio.sopas.serializer.trafo;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import org.junit.Test;

public class TransformerContextTest {

	@Test
	public void copyKeepsTheCurrentValueAfterAnEarlierXByteValue() {
		TransformerContext context = new TransformerContext();
		context.setXByteValue(new ArrayList<XByteValue>());
		context.setIntValue(7);

		// clone returns Object, hence the cast.
		TransformerContext copy = (TransformerContext) context.clone();

		assertEquals(7, copy.getIntValue());
	}
}
