package de.galrivio.sopas.zero.api.scan.settings;

import static org.junit.Assert.assertEquals;

import java.net.InetAddress;
import java.util.Collections;

import org.junit.Test;

/** A search copies the HTTP settings of a profile and then sets the job's addresses on the copy. */
public class HttpScanSettingsTest {

    @Test
    public void copyHasItsOwnAddresses() throws Exception {
        InetAddress l_profileAddress = InetAddress.getByName("127.0.0.2");
        HttpScanSettings l_profile = new HttpScanSettings.Builder(Collections.singletonList(l_profileAddress)).build();

        HttpScanSettings l_copy = new HttpScanSettings.Builder(l_profile).build();
        l_copy.getIpAddresses().clear();
        l_copy.addIpAddresses(InetAddress.getByName("127.0.0.3"));

        assertEquals(Collections.singleton(l_profileAddress), l_profile.getIpAddresses());
        assertEquals(Collections.singleton(InetAddress.getByName("127.0.0.3")), l_copy.getIpAddresses());
    }
}
