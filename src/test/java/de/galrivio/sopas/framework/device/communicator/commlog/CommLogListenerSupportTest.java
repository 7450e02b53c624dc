/*
 * Checks that once the listener of a CommLogListenerSupport is set to null, fireLogCommData no
 * longer reaches the listener set before, so nothing is recorded.
 */
package de.galrivio.sopas.framework.device.communicator.commlog;

import static org.junit.Assert.assertEquals;

import de.galrivio.sopas.scl.CommDirection;
import de.galrivio.sopas.utils.ByteBuffer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The single communication log listener of a connection. */
public class CommLogListenerSupportTest {

	@Test
	public void recorderSetToNullGetsNoMoreData() {
		CommLogListenerSupport l_support = new CommLogListenerSupport();
		List<String> l_logged = new ArrayList<>();
		l_support.setListener((connection, direction, data) -> l_logged.add(connection));

		// Setting null has to drop the earlier listener, not leave it in place.
		l_support.setListener(null);
		l_support.fireLogCommData("127.0.0.1:2111", CommDirection.SEND, new ByteBuffer(new byte[] { 1 }));

		assertEquals(0, l_logged.size());
	}
}
