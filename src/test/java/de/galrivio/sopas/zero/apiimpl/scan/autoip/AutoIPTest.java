/*
 * Checks that AutoIP reports failures as exceptions. A proxied network and a fixed loopback sensor
 * stand in for the real ones. When the network fails to register a connection, the IOException
 * must leave setManualConfiguration. When registration works but nothing is ever sent,
 * setDHCPConfiguration must end in AutoIPException because the sensor never answers.
 */
package de.galrivio.sopas.zero.apiimpl.scan.autoip;

import de.galrivio.sopas.communication.cola.IPacketConnection;
import de.galrivio.sopas.zero.apiimpl.scan.colascan.MacAddress;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.util.Properties;

import org.junit.Test;

/** IP configuration of a sensor: failures reach the caller as exceptions. */
public class AutoIPTest {

    /** A network whose connections send nothing anywhere; with failing set, registering a connection fails. */
    private static INetwork network(final boolean failing) {
        // Every method other than registerConnection returns null.
        return (INetwork) Proxy.newProxyInstance(AutoIPTest.class.getClassLoader(), new Class<?>[] { INetwork.class },
                (proxy, method, args) -> {
                    if (!method.getName().equals("registerConnection")) {
                        return null;
                    }
                    // When failing is set, registerConnection throws IOException before any
                    // connection exists.
                    if (failing) {
                        throw new IOException("Address already in use");
                    }
                    // Otherwise the packet connection, the second argument, is wrapped in an
                    // IAutoIPConnection proxy. Its getPacketConnection returns that connection,
                    // and its other methods return null.
                    final IPacketConnection l_packetConnection = (IPacketConnection) args[1];
                    return Proxy.newProxyInstance(AutoIPTest.class.getClassLoader(), new Class<?>[] { IAutoIPConnection.class },
                            (connection, connectionMethod, connectionArgs) -> connectionMethod.getName().equals("getPacketConnection")
                                    ? l_packetConnection : null);
                });
    }

    /** A sensor on 127.0.0.1 with a DHCP client. */
    private static ISensor sensor() {
        final Properties l_properties = new Properties();
        // Marks the sensor as having a DHCP client.
        l_properties.put("HasDHCPClient", IAutoIPConstants.TRUE);
        return new ISensor() {
            @Override public MacAddress getMacAddress() { return new MacAddress("00:06:77:00:00:01"); }
            @Override public InetAddress getHostAddress() { return InetAddress.getLoopbackAddress(); }
            @Override public Properties getSensorProperties() { return l_properties; }
            @Override public boolean isReachable() { return true; }
            @Override public boolean isBeepSupported() { return false; }
        };
    }

    @Test(expected = IOException.class)
    public void manualConfigurationOnAConnectionThatCannotOpenThrows() throws Exception {
        // The network fails on registration, so the manual configuration never gets a connection
        // and the IOException is expected. The gateway is passed as null.
        new AutoIP(network(true), 10L, 0).setManualConfiguration(sensor(), InetAddress.getByName("192.168.0.2"),
                InetAddress.getByName("255.255.255.0"), null);
    }

    @Test(expected = AutoIPException.class)
    public void dhcpConfigurationThatTheSensorDoesNotAnswerThrows() throws Exception {
        // Packets go nowhere, so no reply can arrive and an AutoIPException is expected.
        new AutoIP(network(false), 10L, 0).setDHCPConfiguration(sensor());
    }
}
