/*
 * Checks that the Cola2SerialSettings copy builder carries over the remote path of the settings it
 * copies.
 */
package de.galrivio.sopas.scl.cola2;

import static org.junit.Assert.assertEquals;

import de.galrivio.sopas.scl.Baudrate;
import de.galrivio.sopas.scl.Databits;
import de.galrivio.sopas.scl.Parity;
import de.galrivio.sopas.scl.Stopbits;
import de.galrivio.sopas.utils.RemotePath;

import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * CoLa 2 serial settings.
 */
public class Cola2SerialSettingsTest {

    @Test
    public void copyBuilderKeepsTheRemotePath() {
        // A one-element path, so a copy that dropped it or left it empty is told apart from one
        // that kept it.
        List<RemotePath> l_path = Collections.singletonList(new RemotePath(1, new short[] { 2 }, true, false));
        Cola2SerialSettings l_settings = new Cola2SerialSettings.Builder("COM1", Baudrate._1200, Databits._5,
                Parity.NONE, Stopbits._1).remotePath(l_path).build();

        Cola2SerialSettings l_copy = new Cola2SerialSettings.Builder(l_settings).build();

        // List equality compares the elements with RemotePath's equals, in order.
        assertEquals(l_path, l_copy.getRemotePath());
    }
}
