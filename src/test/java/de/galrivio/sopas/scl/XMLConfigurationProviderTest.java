/*
 * Checks that ColaSerialSettings written to an XML string by XMLConfigurationProvider and parsed
 * back keep the SI-Link 2 transparent mode: the enabled flag, its baud rate and its parity.
 */
package de.galrivio.sopas.scl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.galrivio.sopas.scl.iolink.TransparentModeBaudrates;
import de.galrivio.sopas.scl.iolink.TransparentModeParity;

import org.junit.Test;

/**
 * Connection settings written to XML and read back.
 */
public class XMLConfigurationProviderTest {

    @Test
    public void serialSettingsKeepTheTransparentModeThroughTheRoundTrip() throws Exception {
        // The transparent-mode values (19200 baud, even parity) differ from the main line's 9600
        // baud and no parity, so a reader that mixed the two would fail the checks.
        ColaSerialSettings l_settings = new ColaSerialSettings.Builder("COM1", Baudrate._9600, Databits._8,
                Parity.NONE, Stopbits._1, ColaDialect.COLA_A).siLink2TransparentModeEnabled(true)
                .transparentModeBaudrate(TransparentModeBaudrates._19200BAUD)
                .transparentModeParity(TransparentModeParity.EVEN).build();

        // The cast assumes the round trip gives back serial settings; any other settings type
        // would throw ClassCastException.
        ColaSerialSettings l_read = (ColaSerialSettings) XMLConfigurationProvider
                .settingsFromString(XMLConfigurationProvider.settingsToString(l_settings)).getConnectionSettings();

        assertTrue(l_read.isSILink2TransparentModeEnabled());
        assertEquals(TransparentModeBaudrates._19200BAUD, l_read.getTransparentModeBaudrate());
        assertEquals(TransparentModeParity.EVEN, l_read.getTransparentModeParity());
    }
}
