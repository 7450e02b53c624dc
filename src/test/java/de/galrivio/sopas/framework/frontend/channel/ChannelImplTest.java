/*
 * Builds a channel from one static entity keyed "userlevel" and checks that enabling it keeps its
 * key set at exactly that one key.
 */
package de.galrivio.sopas.framework.frontend.channel;

import static org.junit.Assert.assertEquals;

import java.util.Collections;

import org.junit.Test;

/**
 * Channels built from a fixed entity list.
 */
public class ChannelImplTest {

	@Test
	public void fixedChannelKeepsKeySetAfterEnable() throws Exception {
		ChannelImpl l_channel = new ChannelImpl(
				Collections.singletonList(new StaticContentEntity("userlevel", "1", null)), "device",
				Collections.singletonList("userlevel"));
		// The key set is read after setEnabled(true), so enabling must neither add nor drop keys.
		l_channel.setEnabled(true);
		assertEquals(Collections.singleton("userlevel"), l_channel.keySet());
	}
}
