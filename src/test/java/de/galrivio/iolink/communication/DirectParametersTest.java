/*
 * A dynamic proxy answers every IIoLinkConnection call with a copy of one fixed parameter page.
 * The test checks the cycle times that DirectParameters derives from that page.
 */
package de.galrivio.iolink.communication;

import static org.junit.Assert.assertEquals;

import de.galrivio.sopas.serializer.trafo.IOLinkTransformer;

import java.lang.reflect.Proxy;

import org.junit.Test;

/** The cycle times of direct parameter page 1, in microseconds, for each time base. */
public class DirectParametersTest {

    @Test
    public void cycleTimesFollowTheTimeBase() throws Exception {
        // Byte 1 (master): time base 1, multiplier 10. Byte 2 (min): time base 2, multiplier 10.
        final byte[] l_page1 = { 0x00, 0x4A, (byte) 0x8A, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                0x00, 0x00, 0x00 };
        IIoLinkConnection l_connection = (IIoLinkConnection) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { IIoLinkConnection.class }, (proxy, method, args) -> l_page1.clone());
        DirectParameters l_parameters = new DirectParameters(l_connection, new IOLinkTransformer());

        // 6.4 ms + 10 * 0.4 ms and 32 ms + 10 * 1.6 ms
        assertEquals(10400, l_parameters.getMasterCycleTime());
        // 32 ms + 10 * 1.6 ms = 48 ms, which is 48000 microseconds.
        assertEquals(48000, l_parameters.getMinCycleTime());
    }
}
