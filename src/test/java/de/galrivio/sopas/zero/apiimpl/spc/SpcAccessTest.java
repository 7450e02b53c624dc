package de.galrivio.sopas.zero.apiimpl.spc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import de.galrivio.sopas.zero.api.spc.SpcAccessFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

/**
 * .sopas containers (ET-05, ET-25) are ciphered with a key the program reads from a bundled
 * pane.txt. That file is not part of this checkout, so writing and reading stop at the key.
 */
public class SpcAccessTest {

	private static void assertStopsAtKey(Throwable e) {
		assertEquals("readKey", e.getStackTrace()[0].getMethodName());
	}

	@Test
	public void sopasNeedsTheBundledKey() throws Exception {
		try {
			SpcAccessFactory.getInstance().createSpcAccess().createSpcWriter(new ByteArrayOutputStream(), "test");
			fail("pane.txt is present");
		} catch (NullPointerException e) {
			assertStopsAtKey(e);
		}
		try {
			SpcAccessFactory.getInstance().createSpcAccess().createSpcReader(new ByteArrayInputStream(new byte[64]));
			fail("pane.txt is present");
		} catch (NullPointerException e) {
			assertStopsAtKey(e);
		}
	}
}
