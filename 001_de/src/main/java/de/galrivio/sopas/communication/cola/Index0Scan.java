/*
 * Probes one address for a device by opening a packet connection and a telegram connection from
 * the connection factory, then sending one fixed request telegram and waiting for a matching
 * reply. The request depends on the connection's variant: CoLa read-by-name or read-by-index for
 * RS232, USB, TCP and UDP, or a SerialLink read for SerialLink. The scanning thread waits on a
 * SafeSync that the nested listener signals once it accepts a reply. The result is a ScanResult
 * with code 0 when a reply arrived, 1 when none did, and 2 when an IOException occurred. Physical
 * connections that failed with an IOException are remembered, so later scans of them return the
 * stored result without connecting.
 */
package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.scl.ByteOrder;
import de.galrivio.sopas.utils.Assert;
import de.galrivio.sopas.utils.ByteBuffer;
import de.galrivio.sopas.utils.SafeSync;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Scanning the device with sending and retrieving and analyzing the index0 data. This
 * scanning is used for find out, whether a connection over IP is possible or not as well as
 * a first being in touch at all.
 *
 * Thread safety	: yes
 * Interruptible	: yes
 */
final class Index0Scan implements IScanProcedure {

    private static final Logger LOG = Logger.getLogger(Index0Scan.class.getName());
    private static final DataTelegram COLA_BY_INDEX_TX_TELEGRAM =
            new DataTelegram(Command.RI, 0, null);
    private static final DataTelegram COLA_BY_NAME_TX_TELEGRAM =
            new DataTelegram(Command.RN, "DeviceIdent", null);               //NO18N
    private static final Telegram SERIALLINK_TX_TELEGRAM =
            new SerialLinkTelegram(SerialLinkCommand.RD_RQ, 0, -1, null);
    /**
     * Wait time in milliseconds, used when the connect info has no CONNECT_TIMEOUT entry.
     */
    private static final long DEFAULT_SCAN_TIMEOUT = 1000L;
    private IConnectionFactory m_connectionFactory = new ConnectionFactory();
//physical connections which failed with an IOException while scanning
    private final Map<ConnectInfo, IScanResult> m_unavailablePhysicalConnections =
            Collections.synchronizedMap(new HashMap<ConnectInfo, IScanResult>());

    /*
     * Scans for device on some address with CoLa or SerialLink and returns the scan result.
     * To allow occurring of IOExceptions, while <code>connect()</code>, a <code>PacketConnectionListener</code>
     * is available.
     *
     * Thread safety	: yes
     * +Exceptions		: -

     * @param connectInfo       the items i.e. the host, port and timeout
     *                                      to be used for connection test.
     * @param packetListener    the connection listener
     * @return  the result containing the connectInfo and whether a device was found,
     *          nothing was found or an exception occurred.
     */
    @Override
    public IScanResult scan(ConnectInfo connectInfo, PacketConnectionListener packetListener) {

        //misc:
        final SafeSync l_sync = new SafeSync();

        // The key is only the physical part of the connect info, so one failure also covers other
        // addressing or dialect settings on the same link. The shown code adds entries to this map
        // but never removes any.
        if (m_unavailablePhysicalConnections.containsKey(connectInfo.extractPhysicalProperties())) {
            LOG.log(Level.FINE, "Connection already recognized as unavailable for " + connectInfo);
            return m_unavailablePhysicalConnections.get(connectInfo.extractPhysicalProperties());
        }

        final CoLaDialect l_serialisationDialect;
        // When no dialect is given it stays null, and validateColaResponse then accepts any
        // matching CoLa reply without checking its payload.
        if (connectInfo.containsKey("SERIALIZATION_DIALECT")) {
            l_serialisationDialect = CoLaDialect.findInstance((String) connectInfo.get("SERIALIZATION_DIALECT"));
        } else {
            l_serialisationDialect = null;
        }
        final ByteOrder l_byteOrder = ByteOrder.findInstance((String) connectInfo.get("BYTE_ORDER"));
        MyTelegramListener l_telegramListener = new MyTelegramListener(l_serialisationDialect, l_byteOrder, l_sync);
        ScanResult result;
        //START PACKET CONNECTION
        final long l_startTime = System.currentTimeMillis();
        // The packet listener is added before connect() so that IOExceptions raised while
        // connecting reach the caller. The outer finally removes it again.
        final IPacketConnection l_packetConnection = m_connectionFactory.createPacketConnection(connectInfo);
        l_packetConnection.addPacketConnectionListener(packetListener);
        try {
            final ITelegramConnection l_telegramConnection =
                    m_connectionFactory.createTelegramConnection(l_packetConnection, connectInfo);
            Assert.evalAssertion(l_telegramConnection != null);
            Assert.evalAssertion(!l_telegramConnection.isConnected());
            try {
                LOG.log(Level.FINE, "Sending scan telegram to commInfo " + connectInfo);

                // The telegram listener is added only after connect() succeeds. The inner finally
                // removes it on every path after that.
                l_telegramConnection.connect();
                l_telegramConnection.addTelegramConnectionListener(l_telegramListener);
                try {
                    final Telegram l_telegram;
                    // Any other or missing variant throws IllegalStateException. This is not an
                    // IOException, so it propagates to the caller and is not cached, but the
                    // connection is still disconnected and the packet listener removed.
                    if ("RS232".equals(connectInfo.get("COMMSERVER_VARIANT"))
                            || "USB".equals(connectInfo.get("COMMSERVER_VARIANT"))
                            || "TCP".equals(connectInfo.get("COMMSERVER_VARIANT"))
                            || "UDP".equals(connectInfo.get("COMMSERVER_VARIANT"))) {
                        if (AddressingMode.BY_NAME.getName().equals(connectInfo.get("ADDRESSING_MODE"))) {
                            l_telegram = COLA_BY_NAME_TX_TELEGRAM;
                        } else {
                            l_telegram = COLA_BY_INDEX_TX_TELEGRAM;
                        }
                    } else if ("SerialLink".equals(connectInfo.get("COMMSERVER_VARIANT"))) {
                        l_telegram = SERIALLINK_TX_TELEGRAM;
                    } else {
                        throw new IllegalStateException("Commserver variant unknown or not specified.");
                    }
                    // The lock is held while sending. The listener synchronizes on the same
                    // object, so it cannot set the flag and notify before the wait has begun.
                    synchronized (l_sync) {
                        l_telegramConnection.sendTelegram(l_telegram);
                        try {
                            // The value is a decimal string in milliseconds, so "250" gives a 250
                            // ms wait. A non-numeric value makes parseInt throw
                            // NumberFormatException.
                            final long l_sleepTime = connectInfo.containsKey("CONNECT_TIMEOUT")
                                    ? Integer.parseInt((String) connectInfo.get("CONNECT_TIMEOUT"))
                                    : DEFAULT_SCAN_TIMEOUT;
                            // With zero or a negative timeout there is no wait, so the result
                            // depends only on a reply handled before the flag is read.
                            if (l_sleepTime > 0L) {
                                l_sync.safeWait(l_sleepTime);
                            }
                        } catch (InterruptedException ie) {
                            // The interrupt status is restored and the method goes on to evaluate
                            // the result instead of aborting.
                            Thread.currentThread().interrupt();
                            // no break here!
                        }
                    }
                } finally {
                    l_telegramConnection.removeTelegramConnectionListener(l_telegramListener);
                }
                // The result codes are 0 when a reply was accepted and 1 when none was.
                if (l_telegramListener.hasReceivedResponse()) {
                    LOG.log(Level.FINE, "Device found for scanInfo " + connectInfo);
                    return (result = new ScanResult(connectInfo, 0));
                } else {
                    LOG.log(Level.FINE, "No device found for scanInfo " + connectInfo);
                    return (result = new ScanResult(connectInfo, 1));
                }
            } catch (final IOException x) {
                final long l_duration = System.currentTimeMillis() - l_startTime;
                LOG.log(Level.FINE, "IOException: " + x + " [" + l_duration + " ms] for scanInfo " + connectInfo);
                // Code 2 is stored under the physical properties, so later scans of the same link
                // return this same object at the check at the top of scan.
                ScanResult l_scanResult = new ScanResult(connectInfo, 2);
                m_unavailablePhysicalConnections.put(
                        connectInfo.extractPhysicalProperties(), l_scanResult);
                //optional delay after a failed scan
                if (connectInfo.containsKey("DELAY_ON_SCAN_EXCEPTION")) {
                    // The delay is parsed as milliseconds and slows down repeated failing scans.
                    // An interrupt ends the delay early and restores the interrupt status.
                    int l_delay = Integer.parseInt((String) connectInfo.get("DELAY_ON_SCAN_EXCEPTION"));
                    try {
                        Thread.sleep(l_delay);
                    } catch (InterruptedException ie) {
                        Thread.currentThread().interrupt();
                    }
                }
                return (result = l_scanResult);
            } finally {
                // Runs on every path after the telegram connection exists, including the
                // IllegalStateException path. A failing disconnect is only logged.
                disconnectSafely(l_telegramConnection);
            }
        } finally {
            l_packetConnection.removePacketConnectionListener(packetListener);
//STOP PACKET CONNECTION
        }
    }

    /** Disconnection without any dependencies from IConnection instances; IOExceptions are only logged. */
    public static void disconnectSafely(final IConnectable connectable) {
        try {
            connectable.disconnect();
        } catch (final IOException ioe) {
            LOG.log(Level.WARNING, "{0}: {1}", new Object[]{ioe.getClass().getName(), ioe.getMessage()}); //NO18N
        }
    }



// begin of nested class
    private static final class MyTelegramListener extends TelegramConnectionListener {

        private final CoLaDialect m_serialisationDialect;
        private final ByteOrder m_byteOrder;
        private final SafeSync m_sync;
        /**
         * Guarded by m_sync. It is set only when a reply passes the checks in receivingTelegram or
         * validateColaResponse.
         */
        private boolean m_receivedResponse;

        private MyTelegramListener(CoLaDialect m_serialisationDialect, ByteOrder m_byteOrder, final SafeSync sync) {
            this.m_serialisationDialect = m_serialisationDialect;
            this.m_byteOrder = m_byteOrder;
            this.m_sync = sync;
            reset();
        }

        @Override
        public void receivingTelegram(final Telegram telegram) {
            synchronized (m_sync) {
                // A CoLa RA reply matches by index 0 or by the name "DeviceIdent". The cast to
                // DataTelegram runs only after the reply is known to be CoLa RA.
                if (telegram.isCola() && telegram.toCola().m_command == Command.RA
                        && COLA_BY_INDEX_TX_TELEGRAM.m_sopasIndex == ((DataTelegram) telegram).m_sopasIndex) {
                    validateColaResponse(telegram);
                } else if (telegram.isCola() && telegram.toCola().m_command == Command.RA
                        && COLA_BY_NAME_TX_TELEGRAM.m_sopasName.equals(((DataTelegram) telegram).m_sopasName)) {
                    validateColaResponse(telegram);
                } else if (telegram.isSerialLink() && telegram.toSerialLink().getCommand() == SerialLinkCommand.RD_RP
                        && telegram.toSerialLink().getIndex() == 0) {
                    m_receivedResponse = true;
                    m_sync.safeNotify();
                }
            }
        }

        void reset() {
            m_receivedResponse = false;
        }

        boolean hasReceivedResponse() {
            return m_receivedResponse;
        }

        /**
         * A CoLa reply that fails a check is ignored, so the flag stays false and the scanner
         * waits out its timeout.
         */
        private void validateColaResponse(Telegram telegram) {
            final ByteBuffer l_data = ((DataTelegram) telegram).m_data;

            if (CoLaDialect.COLA_A.equals(m_serialisationDialect)) {
                // CoLa A needs at least three bytes: a space followed by an uppercase hex digit,
                // for example " 1...".
                if (l_data.getSize() <= 2) { //quick check if data is too short for CoLa A
                    return;
                }
                if (l_data.getByteAt(0) != ' ' || !isHexDigit(l_data.getByteAt(1))) { //check if prefix is coloa-like
                    return;
                }
            } else if (CoLaDialect.COLA_B.equals(m_serialisationDialect) && l_data.getSize() > 2) {
                int l_expectedLengthOfFirstString;
                if (m_byteOrder == ByteOrder.LITTLE_ENDIAN) {
                    l_expectedLengthOfFirstString = ((l_data.getByteAt(1) & 0xff) << 8) + (l_data.getByteAt(0) & 0xff);
                } else {
                    l_expectedLengthOfFirstString = ((l_data.getByteAt(0) & 0xff) << 8) + (l_data.getByteAt(1) & 0xff);
                }
                if (l_expectedLengthOfFirstString > l_data.getSize() - 2) {
                    return;
                }
            }

            m_receivedResponse = true;
            m_sync.safeNotify();
        }
    } // end of nested class MyTelegramListener

    /**
     * Replaces the factory used by all later scans. The field is not synchronized, so it should be
     * set before scans run concurrently.
     */
    void setConnectionFactory(IConnectionFactory connectionFactory) {
        m_connectionFactory = connectionFactory;
    }

    /**
     * Only digits and uppercase A to F count, so a lowercase 'a' fails the CoLa A prefix check.
     */
    private static boolean isHexDigit(final byte b) {
        return (b >= '0' && b <= '9') || (b >= 'A' && b <= 'F');
    }
}
