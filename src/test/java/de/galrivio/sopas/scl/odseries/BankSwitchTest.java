/*
 * Checks that BankSwitch returns the device to its previous bank after a read or a write of a
 * variable on bank 2. BankDevice plays the OD series server: it keeps the BANK:BANK value, answers
 * each read and write at once through its client, and is wrapped by the BankSwitch under test.
 * Each test accesses "Lens:Gain:BANK02" and then expects BANK:BANK to hold the digit '1' again.
 */
package de.galrivio.sopas.scl.odseries;

import static org.junit.Assert.assertEquals;

import de.galrivio.odseries.ResponseWorker;
import de.galrivio.sopas.communication.cola.IPacketConnection;
import de.galrivio.sopas.communication.sync.napi4.INapi4Client;
import de.galrivio.sopas.communication.sync.napi4.ItemIdentifier;
import de.galrivio.sopas.utils.ByteBuffer;

import java.lang.reflect.Proxy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** An OD series device keeps the bank it had after a variable on another bank is accessed. */
public class BankSwitchTest {

    private final BankDevice m_device = new BankDevice();
    private final BankSwitch m_bankSwitch = new BankSwitch(m_device);

    @Before
    public void setUp() {
        // Every call on this client proxy returns null, so any response handed to it is dropped.
        INapi4Client l_client = (INapi4Client) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { INapi4Client.class }, (proxy, method, args) -> null);
        m_bankSwitch.initialize(l_client, null, new ResponseWorker(), "1.0");
    }

    @After
    public void tearDown() {
        // JUnit runs this after each test, also after a failed one.
        m_bankSwitch.terminate();
    }

    /**
     * The 2000 ms limit fails a test that blocks waiting for a response instead of letting it
     * hang.
     */
    @Test(timeout = 2000)
    public void readOnAnotherBankRestoresTheBank() throws Exception {
        m_bankSwitch.readVariableRequest(ItemIdentifier.createInstance("Lens:Gain:BANK02"));

        // The byte is the ASCII digit '1', the bank BankDevice starts with, not the number 1.
        assertEquals(new ByteBuffer(new byte[] { '1' }), m_device.m_bank);
    }

    @Test(timeout = 2000)
    public void writeOnAnotherBankRestoresTheBank() throws Exception {
        m_bankSwitch.writeVariableRequest(ItemIdentifier.createInstance("Lens:Gain:BANK02"), new ByteBuffer(new byte[] { 7 }));

        assertEquals(new ByteBuffer(new byte[] { '1' }), m_device.m_bank);
    }

    /** Answers at once; BANK:BANK holds the selected bank, which starts at bank 1. */
    private static final class BankDevice implements IODNapiServer {
        private INapi4Client m_client;
        /**
         * Starts as bank 1, stored as the ASCII digit.
         */
        private ByteBuffer m_bank = new ByteBuffer(new byte[] { '1' });

        /**
         * Only the client is kept, for sending answers; the other arguments are unused.
         */
        public void initialize(INapi4Client client, IPacketConnection packetConnection, ResponseWorker responseWorker, String fwVersion) {
            m_client = client;
        }

        public void terminate() {
        }

        public void readVariableRequest(ItemIdentifier id) {
            // A BANK:BANK read gets a new buffer holding the current bank bytes, so the caller
            // never shares m_bank; every other item reads as the single byte 5.
            m_client.readVariableResponse(id, "BANK:BANK".equals(id.getName()) ? new ByteBuffer().append(m_bank) : new ByteBuffer(new byte[] { 5 }));
        }

        public void writeVariableRequest(ItemIdentifier id, ByteBuffer value) {
            if ("BANK:BANK".equals(id.getName())) {
                // Keeps its own copy of the written bytes rather than the caller's buffer.
                m_bank = new ByteBuffer().append(value);
            }
            // Every write is answered, whether or not it targets the bank.
            m_client.writeVariableResponse(id);
        }

        /**
         * The remaining requests are ignored and get no response.
         */
        public void methodInvocationRequest(ItemIdentifier id, ByteBuffer params) {
        }

        public void setEventStateRequest(ItemIdentifier id, ByteBuffer enable) {
        }

        public void terminateMethodRequest(ItemIdentifier id) {
        }

        public void pollAsyncRequest() {
        }
    }
}
