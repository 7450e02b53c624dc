package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.Assert;
import de.galrivio.sopas.utils.MapFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/// This read only Map contains all information which is required to establish
/// a connection to a host. Its protocol specific and therefore context dependent.
///
/// @fixme this protocol-depedent map should not be part of the communications
///   vertical and eventually moved by value to the protocol vertical.
public abstract class CommInfo implements Map {

    /// the communication port
    public static final String PORTNAME = "PORTNAME";
    public static final String BAUDRATE = "BAUDRATE";
    public static final String DATABITS = "DATABITS";
    public static final String STOPBITS = "STOPBITS";
    public static final String PARITY = "PARITY";
    /// the ip address of the host
    public static final String IP_ADDRESS = "IP_ADDRESS";
    /// the tcp port
    public static final String TCP_PORT = "TCP_PORT";
    /// the udp port
    public static final String UDP_LOCALPORT = "UDP_LOCALPORT";
    public static final String UDP_PEERPORT = "UDP_PEERPORT";
    // <protocol connection parameters>
    /// #protected param# implements IPacketConnection: specifies the framing dialect
    public static final String FRAMING_DIALECT = "FRAMING_DIALECT";
    /// #protected param# implements IPacketConnection: specifies the serialization dialect
    public static final String SERIALIZAION_DIALECT = "SERIALIZATION_DIALECT";
    /// specifies how Sopas requests will be addressed: by index or by name
    public static final String ADDRESSING_MODE = "ADDRESSING_MODE";
    /// #protected param# implements addressing at node level
    public static final String HUBADDRESS = "HUBADDRESS";
    /// #protected param# implements detailed protocol behaviour
    public static final String COMMSERVER_VARIANT = "COMMSERVER_VARIANT";
    /// #protected param# implements connect timeout. Unit milliseconds
    public static final String CONNECT_TIMEOUT = "CONNECT_TIMEOUT";
    /// #protected param# implements delay after connection has been established. Unit milliseconds
    public static final String CONNECT_DELAY = "CONNECT_DELAY";
    /// #protected param# implements a delay after receiving a DA/RN response to a Bp request. Unit milliseconds
    public static final String BUSY_TIMEOUT = "BUSY_TIMEOUT";
    // </protocol connection parameters>
    /// immutable collection with all existing props keys
    protected static final Collection ALL_KEYS;
    /// immutable collection with the physical properties keys
    protected static final Collection PHYSICAL_PROPERTY_KEYS;

    static {
        // The order of addition is the order getAllKeys exposes.
        final Collection allKeys = new ArrayList();
        allKeys.add(PORTNAME);
        allKeys.add(BAUDRATE);
        allKeys.add(DATABITS);
        allKeys.add(STOPBITS);
        allKeys.add(PARITY);
        allKeys.add(IP_ADDRESS);
        allKeys.add(TCP_PORT);
        allKeys.add(UDP_LOCALPORT);
        allKeys.add(UDP_PEERPORT);
        allKeys.add(FRAMING_DIALECT);
        allKeys.add(SERIALIZAION_DIALECT);
        allKeys.add(ADDRESSING_MODE);
        allKeys.add(HUBADDRESS);
        allKeys.add(COMMSERVER_VARIANT);
        allKeys.add(CONNECT_TIMEOUT);
        allKeys.add(CONNECT_DELAY);
        allKeys.add(BUSY_TIMEOUT);
        // Wrapped as unmodifiable so callers of getAllKeys cannot change the set of accepted keys.
        ALL_KEYS = Collections.unmodifiableCollection(allKeys);
        /// physical properties
        final Collection physicalKeys = new ArrayList();
        // A subset of ALL_KEYS. The dialect, addressing, hub and timing keys are not physical.
        physicalKeys.add(IP_ADDRESS);
        physicalKeys.add(TCP_PORT);
        physicalKeys.add(PORTNAME);
        physicalKeys.add(BAUDRATE);
        physicalKeys.add(DATABITS);
        physicalKeys.add(STOPBITS);
        physicalKeys.add(PARITY);
        physicalKeys.add(UDP_LOCALPORT);
        physicalKeys.add(UDP_PEERPORT);
        PHYSICAL_PROPERTY_KEYS = Collections.unmodifiableCollection(physicalKeys);
    }
    // - Members -------------------------------------------------------------------------------

    /// local delegate which performs the actual work
    protected final Map delegate;


    /// CTor. must explicitly be called by derivatives.
    /// @assert all keys and values in p are valid
    /// @param p a Map Object to be copied into this instance
    CommInfo(final Map p) {
        // The TreeMap sorts entries by key, so iteration and toString do not depend on the order
        // in p. Keys must be mutually comparable.
        delegate = new TreeMap();
        // This is called from the constructor before subclass fields are initialised, so
        // implementations may rely only on static state. A failing check leaves no instance.
        verifyContent(p);
        delegate.putAll(p);
    }

    /// template method for delegates
    protected abstract void verifyContent(final Map p);


    // - Map interface -------------------------------------------------------------------------

    public final int size() {
        return delegate.size();
    }

    public final void clear() {
        delegate.clear();
    }

    public final boolean isEmpty() {
        return delegate.isEmpty();
    }

    public final boolean containsKey(final Object key) {
        return delegate.containsKey(key);
    }

    public final boolean containsValue(final Object value) {
        return delegate.containsValue(value);
    }

    public final Collection values() {
        return delegate.values();
    }

    // read-only
    public final void putAll(final Map t) {
        // Adding entries is rejected. A changed value must go through derive0 into a new map.
        throw new UnsupportedOperationException();
    }

    public final Set entrySet() {
        return delegate.entrySet();
    }

    public final Set keySet() {
        return delegate.keySet();
    }

    public final Object get(final Object key) {
        return delegate.get(key);
    }

    public final Object remove(final Object key) {
        return delegate.remove(key);
    }

    // read-only
    public final Object put(final Object key, final Object value) {
        throw new UnsupportedOperationException();
    }

    /// central facility. to be used for deriving with a new key value
    /// pair. The returned Map can be used directly to construct a new
    /// protocol specific instance.
    /// @param key must exist.
    /// @param value must not be null.
    /// @return a new derived map which can be used as parameter for a different factory class
    protected final Map derive0(final String key, final Object value) {
        // The key must already exist, so derive0 only replaces a value and never adds a key.
        Assert.evalAssertion(delegate.containsKey(key));
        Assert.evalAssertion(value != null);
        // The result is a fresh map, and this instance is left unchanged.
        final Map result = MapFactory.getInstance().createMap(ConnectInfo.class);
        result.putAll(delegate);
        result.put(key, value);
        return result;
    }

    public final String toString() {
        return delegate.toString();
    }

    /**
     * Any CommInfo subclass with the same entries is equal. The sizes must match and every value
     * must be equal.
     */
    public final boolean equals(final Object o) {
        if (!(o instanceof CommInfo)) {
            return false;
        }
        final CommInfo other = (CommInfo) o;
        if (other.size() != size()) {
            return false;
        }
        final Set s = entrySet();
        for (Iterator it = s.iterator(); it.hasNext();) {
            final Map.Entry entry = (Map.Entry) it.next();
            if (!(other.containsKey(entry.getKey())) || !(other.get(entry.getKey()).equals(get(entry.getKey())))) {
                return false;
            }
        }
        return true;
    }

    public final int hashCode() {
        // Each entry adds its key and value hashes, then the total is multiplied by 29, with
        // silent int overflow. The result depends on order, but the sorted delegate gives equal
        // maps the same order.
        int hashCode = 0;
        final Set s = entrySet();
        for (Iterator it = s.iterator(); it.hasNext();) {
            final Map.Entry entry = (Map.Entry) it.next();
            hashCode += entry.getKey().hashCode();
            hashCode += entry.getValue().hashCode();
            hashCode *= 29;
        }
        return hashCode;
    }


    // - Class interface -------------------------------------------------------------------------

    /// retrieve all possible keys supported by this CommInfo
    ///@return an unmodifiable Collection of Strings with supported keys
    public static final Collection getAllKeys() {
        return ALL_KEYS;
    }

    /// check whether the key is a physical property
    public static final boolean isPhysicalProperty(final String key) {
        // True only for the nine keys added to PHYSICAL_PROPERTY_KEYS.
        return PHYSICAL_PROPERTY_KEYS.contains(key);
    }
}
