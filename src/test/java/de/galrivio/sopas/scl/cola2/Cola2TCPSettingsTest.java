/*
 * Checks that the Cola2TCPSettings copy builder keeps the remote path even when another setting of
 * the copy is changed.
 */
package de.galrivio.sopas.scl.cola2;

import static org.junit.Assert.assertEquals;

import de.galrivio.sopas.utils.RemotePath;

import java.net.InetAddress;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/** Copies of the settings of a device behind a hub (SIG200 timeout, by-name driver upload). */
public class Cola2TCPSettingsTest {

    @Test
    public void copyBuilderKeepsTheRemotePath() {
        List<RemotePath> l_path = Collections.singletonList(new RemotePath(1, new short[] { 2 }, true, true));
        Cola2TCPSettings l_settings = new Cola2TCPSettings.Builder(InetAddress.getLoopbackAddress(), 2122).remotePath(l_path).build();

        // Changing the timeout on the copy checks that setting another field does not reset the
        // remote path taken from the source.
        Cola2TCPSettings l_copy = new Cola2TCPSettings.Builder(l_settings).timeout(45).build();

        assertEquals(l_path, l_copy.getRemotePath());
    }
}
