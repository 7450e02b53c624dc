/*
 * Opens a CoLa 2 TCP connection to a loopback server socket that accepts the link but never sends
 * a byte, so the root device request must fail. The test then checks three things: the error
 * message, that the connection has dropped to OFFLINE, and that the link's reader threads have
 * ended. The accepted socket stays open throughout, so the threads can't have ended because the
 * peer hung up.
 */
package de.galrivio.sopas.scl.internal.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import de.galrivio.sopas.scl.ConnectionFactory;
import de.galrivio.sopas.scl.IConnection;
import de.galrivio.sopas.scl.cola2.Cola2TCPSettings;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** A CoLa 2 root device request to a device that accepts but never answers. */
public class Cola2ConnectionTest {

    @Test
    public void failedRootDeviceClosesTheConnection() throws Exception {
        // Port 0 takes any free port and a backlog of 1 is enough for the single client; binding
        // to loopback keeps the socket local.
        try (ServerSocket l_silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // The description provider is null here, which the failing root device request never
            // reaches.
            IConnection l_connection = new ConnectionFactory(null).createConnection(
                    new Cola2TCPSettings.Builder(InetAddress.getLoopbackAddress(), l_silent.getLocalPort()).timeout(1).build());
            l_connection.connect();
            // The server accepts only after connect(), so the client's connection is already
            // queued in the backlog when accept() runs.
            try (Socket l_accepted = l_silent.accept()) {
                try {
                    // With nothing ever written back, the read of the standard item times out
                    // after the short timeout and must surface as an IOException.
                    l_connection.getRootDevice();
                    fail("a silent device gave a root device");
                } catch (IOException e) {
                    assertEquals("Can't read standard item", e.getMessage());
                }
                // A failed root device request must close the connection, not leave it half open.
                assertEquals(IConnection.State.OFFLINE, l_connection.getState());
                // the reader threads of the TCP link end while the device side is still open
                List<String> l_alive = new ArrayList<>();
                for (Thread l_thread : Thread.getAllStackTraces().keySet()) {
                    // Threads are matched by name: the exact name PacketFilter, or any name ending
                    // in Packet2StreamConverter-Worker.
                    if (l_thread.getName().equals("PacketFilter") || l_thread.getName().endsWith("Packet2StreamConverter-Worker")) {
                        // Each matching thread gets up to 2 s to finish before it counts as still
                        // alive.
                        l_thread.join(2000);
                        if (l_thread.isAlive()) {
                            l_alive.add(l_thread.getName());
                        }
                    }
                }
                // Comparing against an empty list makes a failure print the names of the threads
                // that are still running.
                assertEquals(new ArrayList<String>(), l_alive);
            }
        }
    }
}
