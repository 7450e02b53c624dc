/*
 * Checks that the Cola2USBSettings copy builder carries over the remote path of the settings it
 * copies.
 */
package de.galrivio.sopas.scl.cola2;

import static org.junit.Assert.assertEquals;

import de.galrivio.sopas.utils.RemotePath;

import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * CoLa 2 USB settings.
 */
public class Cola2USBSettingsTest {

    @Test
    public void copyBuilderKeepsTheRemotePath() {
        List<RemotePath> l_path = Collections.singletonList(new RemotePath(1, new short[] { 2 }, true, false));
        Cola2USBSettings l_settings = new Cola2USBSettings.Builder().usbDevicePath("bus_0;port_0:port_2;")
                .remotePath(l_path).build();

        Cola2USBSettings l_copy = new Cola2USBSettings.Builder(l_settings).build();

        // List equality compares the RemotePath elements with their equals, in order.
        assertEquals(l_path, l_copy.getRemotePath());
    }
}
