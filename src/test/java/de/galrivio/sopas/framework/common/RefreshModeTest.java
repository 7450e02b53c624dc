package de.galrivio.sopas.framework.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Refresh modes written as text and read back. */
public class RefreshModeTest {

    @Test
    public void cyclicModeReadBackFromItsTextKeepsItsRate() {
        assertEquals(RefreshMode.cyclic(500), RefreshMode.valueOf(RefreshMode.cyclic(500).toString()));
    }
}
