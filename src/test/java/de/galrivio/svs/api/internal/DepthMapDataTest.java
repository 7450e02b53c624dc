package de.galrivio.svs.api.internal;

import static org.junit.Assert.assertNull;

import org.junit.Test;

public class DepthMapDataTest {

    @Test
    public void zeroTimestampGivesNoTimestamp() {
        // A zero timestamp is what an unknown timestamp width leaves behind.
        DepthMapData depthMap = new DepthMapData(null, null, null, null, null, null, 0, 0, 0, 0, 0, 0, 1, "GOOD", "OK", 0L,
                null, true, (short) 2, null);

        assertNull(depthMap.getTimestamp());
    }
}
