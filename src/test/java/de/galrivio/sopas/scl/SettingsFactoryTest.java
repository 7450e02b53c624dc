/*
 * Builds serial CoLa B settings with by-name addressing and checks that
 * SettingsFactory.createChannelInfo stores the dialect and the addressing mode as their enum
 * constant names in the channel info map.
 */
package de.galrivio.sopas.scl;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.junit.Test;

/**
 * Channel info written for a device's settings.
 */
public class SettingsFactoryTest {

    @Test
    public void serialChannelInfoNamesTheDialectAsSerializationDialect() {
        ColaSerialSettings l_settings = new ColaSerialSettings.Builder("COM1", Baudrate._9600, Databits._8,
                Parity.NONE, Stopbits._1, ColaDialect.COLA_B).colaAddressingMode(ColaAddressingMode.BY_NAME).build();

        Map<String, ?> l_channelInfo = SettingsFactory.createChannelInfo(l_settings);

        // The dialect goes under the key SERIALIZATION_DIALECT as the plain string COLA_B, and the
        // addressing mode under ADDRESSING_MODE as BY_NAME.
        assertEquals("COLA_B", l_channelInfo.get("SERIALIZATION_DIALECT"));
        assertEquals("BY_NAME", l_channelInfo.get("ADDRESSING_MODE"));
    }
}
