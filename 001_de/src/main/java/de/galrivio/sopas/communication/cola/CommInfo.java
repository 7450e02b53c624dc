/*
 * A map of connection settings keyed by the string constants declared here. The subclass's
 * verifyContent checks the contents once, and they are then copied into a sorted TreeMap. put,
 * remove and putAll throw UnsupportedOperationException, while derive0 returns a copy with one
 * entry set, from which a new instance can be built. Static lists give the keys getAllKeys reports
 * and the subset isPhysicalProperty accepts. Equality and hashing depend only on the entries, not
 * on the concrete subclass.
 */
package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.Assert;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public abstract class CommInfo implements Map<String, Object> {

    public static final String PORTNAME = "PORTNAME";
    public static final String BAUDRATE = "BAUDRATE";
    public static final String DATABITS = "DATABITS";
    public static final String STOPBITS = "STOPBITS";
    public static final String PARITY = "PARITY";
    public static final String DTR = "DTR";
    public static final String POLL_INTERVALL = "POLL_INTERVALL";
    public static final String INTER_BYTE_TIMEOUT = "INTER_BYTE_TIMEOUT";
    public static final String BUS_ADDRESS = "BUS_ADRESS";
    public static final String PAYLOAD_SIZE = "PayloadSize";
    public static final String IP_ADDRESS = "IP_ADDRESS";
    public static final String IP_HOST_ADDRESS = "IP_HOST_ADDRESS";
    public static final String TCP_PORT = "TCP_PORT";
    public static final String UDP_LOCALPORT = "UDP_LOCALPORT";
    public static final String UDP_PEERPORT = "UDP_PEERPORT";
    public static final String UDP_MODE = "UDP_MODE";
    public static final String USB_DEVICEPATH = "USB_DEVICEPATH";
    public static final String USB_INPUT_PIPE_SHORT_PACKET_TERMINATE = "USB_INPUT_PIPE_SHORT_PACKET_TERMINATE";
    public static final String USB_OUTPUT_PIPE_SHORT_PACKET_TERMINATE = "USB_OUTPUT_PIPE_SHORT_PACKET_TERMINATE";
    public static final String USB_INPUT_PIPE_TRANSFER_TIMEOUT = "USB_INPUT_PIPE_TRANSFER_TIMEOUT";
    public static final String USB_OUTPUT_PIPE_TRANSFER_TIMEOUT = "USB_OUTPUT_PIPE_TRANSFER_TIMEOUT";
    public static final String IOLINK_BOX_ID = "CHNLINFO_IOLINK_BOX_ID";
    public static final String HIPERFACE_BAUD_RATE = "HIPERFACE_BAUD_RATE";
    public static final String FRAGMENT_SIZE = "FRAGMENT_SIZE";
    public static final String FRAMING_DIALECT = "FRAMING_DIALECT";
    public static final String SERIALIZAION_DIALECT = "SERIALIZATION_DIALECT";
    public static final String ADDRESSING_MODE = "ADDRESSING_MODE";
    public static final String MAX_TELEGRAM_SIZE = "MAX_TELEGRAM_SIZE";
    public static final String BYTE_ORDER = "BYTE_ORDER";
    public static final String HUBADDRESS = "HUBADDRESS";
    public static final String DUPLEX_MODE = "DUPLEX_MODE";
    public static final String COMMSERVER_VARIANT = "COMMSERVER_VARIANT";
    public static final String CONNECT_TIMEOUT = "CONNECT_TIMEOUT";
    public static final String DELAY_ON_SCAN_EXCEPTION = "DELAY_ON_SCAN_EXCEPTION";
    public static final String CONNECT_DELAY = "CONNECT_DELAY";
    public static final String BUSY_TIMEOUT = "BUSY_TIMEOUT";
    public static final String COLA_PROTOCOL = "COLA_PROTOCOL";
    /**
     * Only keys added in the static block belong here, so a declared constant such as DTR or
     * CONNECT_DELAY is not reported by getAllKeys.
     */
    protected static final Collection<String> ALL_KEYS;
    /**
     * Keys for which isPhysicalProperty returns true; the static block fills both lists once and
     * wraps them as unmodifiable.
     */
    private static final Collection<String> PHYSICAL_PROPERTY_KEYS;
    public static final String ADDITIONAL_TIMEOUT = "ADDITIONAL_TIMEOUT";
    public static final String RECONNECT_DELAY = "RECONNECT_DELAY";
    public static final String COLA2_TIMEOUT = "COLA2_TIMEOUT";
    public static final String SSL_ENABLED = "SSL_ENABLED";
    /**
     * Sorted by key, so iteration, toString and hashCode see entries in the same order for equal
     * contents.
     */
    protected final Map<String, Object> m_delegate = new TreeMap<String, Object>();

    static {
        final ArrayList<String> l_tmp = new ArrayList<String>();
        l_tmp.add(PORTNAME);
        l_tmp.add(BAUDRATE);
        l_tmp.add(DATABITS);
        l_tmp.add(STOPBITS);
        l_tmp.add(PARITY);
        l_tmp.add(IP_ADDRESS);
        l_tmp.add(IP_HOST_ADDRESS);
        l_tmp.add(TCP_PORT);
        l_tmp.add(UDP_LOCALPORT);
        l_tmp.add(UDP_PEERPORT);
        l_tmp.add(UDP_MODE);
        l_tmp.add(USB_DEVICEPATH);
        l_tmp.add(USB_INPUT_PIPE_TRANSFER_TIMEOUT);
        l_tmp.add(USB_OUTPUT_PIPE_TRANSFER_TIMEOUT);
        l_tmp.add(USB_INPUT_PIPE_SHORT_PACKET_TERMINATE);
        l_tmp.add(USB_OUTPUT_PIPE_SHORT_PACKET_TERMINATE);
        l_tmp.add(FRAGMENT_SIZE);
        l_tmp.add(FRAMING_DIALECT);
        l_tmp.add(SERIALIZAION_DIALECT);
        l_tmp.add(ADDRESSING_MODE);
        l_tmp.add(HUBADDRESS);
        l_tmp.add(COMMSERVER_VARIANT);
        l_tmp.add(CONNECT_TIMEOUT);
        l_tmp.add(BUSY_TIMEOUT);
        l_tmp.add(DELAY_ON_SCAN_EXCEPTION);
        l_tmp.add(DUPLEX_MODE);
        l_tmp.add(MAX_TELEGRAM_SIZE);
        l_tmp.add(BYTE_ORDER);
        l_tmp.add(ADDITIONAL_TIMEOUT);
        l_tmp.add(RECONNECT_DELAY);
        l_tmp.add(COLA_PROTOCOL);
        l_tmp.add(COLA2_TIMEOUT);
        l_tmp.add(CommInfo.SSL_ENABLED);
        ALL_KEYS = Collections.unmodifiableCollection(l_tmp);

        final ArrayList<String> l_tmp1 = new ArrayList<String>();
        l_tmp1.add(IP_ADDRESS);
        l_tmp1.add(IP_HOST_ADDRESS);
        l_tmp1.add(TCP_PORT);
        l_tmp1.add(PORTNAME);
        l_tmp1.add(BAUDRATE);
        l_tmp1.add(DATABITS);
        l_tmp1.add(STOPBITS);
        l_tmp1.add(PARITY);
        l_tmp1.add(UDP_LOCALPORT);
        l_tmp1.add(UDP_PEERPORT);
        l_tmp1.add(UDP_MODE);
        l_tmp1.add(FRAGMENT_SIZE);
        PHYSICAL_PROPERTY_KEYS = Collections.unmodifiableCollection(l_tmp1);
    }

    /**
     * verifyContent runs before anything is copied, during this constructor and so before subclass
     * fields are initialised; a null key makes TreeMap.putAll throw NullPointerException.
     */
    CommInfo(final Map<String, ? extends Object> content) {
        verifyContent(content);
        m_delegate.putAll(content);
    }

    protected abstract void verifyContent(Map<String, ? extends Object> content);

    @Override
    public final int size() {

        return m_delegate.size();
    }

    @Override
    public final void clear() {

        m_delegate.clear();
    }

    @Override
    public final boolean isEmpty() {

        return m_delegate.isEmpty();
    }

    @Override
    public final boolean containsKey(final Object key) {

        return m_delegate.containsKey(key);
    }

    @Override
    public final boolean containsValue(final Object value) {

        return m_delegate.containsValue(value);
    }

    @Override
    public final Collection<Object> values() {

        return m_delegate.values();
    }

    @Override
    public final void putAll(final Map<? extends String, ? extends Object> map) {

        // Mutation through the Map interface is rejected; derive0 is the way to get changed
        // contents.
        throw new UnsupportedOperationException();
    }

    @Override
    public final Set<java.util.Map.Entry<String, Object>> entrySet() {

        // Returns the backing map's view, not a copy.
        return m_delegate.entrySet();
    }

    @Override
    public final Set<String> keySet() {

        return m_delegate.keySet();
    }

    @Override
    public final Object get(final Object key) {

        return m_delegate.get(key);
    }

    @Override
    public final String remove(final Object key) {

        throw new UnsupportedOperationException();
    }

    @Override
    public final String put(final String key, final Object value) {

        throw new UnsupportedOperationException();
    }

    /**
     * Copies the entries into a new HashMap and sets key to value, leaving this instance
     * unchanged; value must be non-null. For example deriving TCP_PORT=2112 from {IP_ADDRESS=x,
     * TCP_PORT=2111} yields {IP_ADDRESS=x, TCP_PORT=2112}.
     */
    protected final Map<String, Object> derive0(final String key,
            final Object value) {

        Assert.evalAssertion(value != null);
        final Map<String, Object> ret = new HashMap<String, Object>(
                m_delegate);
        ret.put(key, value);
        return ret;
    }

    @Override
    public final String toString() {

        return m_delegate.toString();
    }

    @Override
    public final boolean equals(final Object obj) {

        if (!(obj instanceof CommInfo)) {
            return false;
        }
        final CommInfo l_anotherCommInfo = (CommInfo) obj;
        // Comparing sizes first means checking this map's keys against the other also proves the
        // other has no extra keys.
        if (l_anotherCommInfo.size() != size()) {
            return false;
        }
        for (final java.util.Map.Entry<String, Object> l_entry : entrySet()) {
            if (!l_anotherCommInfo.containsKey(l_entry.getKey())) {
                return false;
            }
            // Entries match when the key is present in both and the values are equal by equals;
            // the subclass type plays no part.
            if (!l_anotherCommInfo.get(l_entry.getKey()).equals(
                    get(l_entry.getKey()))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {

        // Accumulates in key order with int overflow wrapping: for {A=x} the result is (hash("A")
        // + hash(x)) * 29, and each further entry adds its hashes before the next multiplication,
        // so maps with equal entries give equal hashes.
        int l_ret = 0;
        for (final java.util.Map.Entry<String, Object> l_entry : entrySet()) {
            l_ret += l_entry.getKey().hashCode();
            l_ret += l_entry.getValue().hashCode();
            l_ret *= 29;
        }
        return l_ret;
    }

    /**
     * Returns the shared unmodifiable list built in the static block.
     */
    public static final Collection<String> getAllKeys() {

        return ALL_KEYS;
    }

    /**
     * True only for keys in the physical list, such as TCP_PORT or BAUDRATE but not
     * CONNECT_TIMEOUT; a null key yields false.
     */
    public static final boolean isPhysicalProperty(final String key) {

        return PHYSICAL_PROPERTY_KEYS.contains(key);
    }
}
