/*
 * Holds one scan target as a single IP address, an address range or a DNS name, chosen by a type
 * property, with each value kept in a JavaFX property and written as an XML attribute through JAXB
 * adapters. A string binding over the four text properties keeps the inherited label in step with
 * the current values. resolve turns the target into concrete addresses, expanding a range one IPv4
 * address at a time with a private increment and an unsigned byte comparator. equals and hashCode
 * compare the five values and the label text, but not the selection state.
 */
package de.galrivio.sopas.etlogic.scanwizard;

import de.galrivio.sopas.one.toolkit.fx.Selectable;
import de.galrivio.sopas.one.toolkit.fx.jaxb.StringPropertyXmlAdapter;
import de.galrivio.sopas.utils.Assert;
import de.galrivio.sopas.utils.ByteArrayUtil;
import de.galrivio.sopas.utils.ByteBuffer;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.StringBinding;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.adapters.XmlAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Domain model class to store a single IP adress/range/DNS Name for device scan
 */
public final class IPConfig extends Selectable implements Cloneable {
    private static final Logger LOG = Logger.getLogger(IPConfig.class.getName());

    /**
     * The value decides which of the text properties cleanup keeps, which one resolve reads and
     * which one the label shows.
     */
    public enum Type {
        SINGLE,
        RANGE,
        DNS;

        /**
         * Lets JAXB write the enum value inside the property as a plain attribute and wrap a read
         * value in a new property.
         */
        private static class Adapter extends XmlAdapter<Type, ObjectProperty<Type>> {
            @Override
            public ObjectProperty<Type> unmarshal(Type v) throws Exception {
                return new SimpleObjectProperty<>(v);
            }

            @Override
            public Type marshal(ObjectProperty<Type> v) throws Exception {
                return v.get();
            }
        }
    }

    @XmlAttribute(name = "type", required = true) @XmlJavaTypeAdapter(Type.Adapter.class)
    private final ObjectProperty<Type> m_type = new SimpleObjectProperty<>(null);

    @XmlAttribute(name = "ipAddress", required = true) @XmlJavaTypeAdapter(StringPropertyXmlAdapter.class)
    private final StringProperty m_address = new SimpleStringProperty(null);

    @XmlAttribute(name = "rangeStartIpAddress", required = true) @XmlJavaTypeAdapter(StringPropertyXmlAdapter.class)
    private final StringProperty m_from = new SimpleStringProperty(null);

    @XmlAttribute(name = "rangeEndIpAddress", required = true) @XmlJavaTypeAdapter(StringPropertyXmlAdapter.class)
    private final StringProperty m_to = new SimpleStringProperty(null);

    @XmlAttribute(name = "dns", required = true) @XmlJavaTypeAdapter(StringPropertyXmlAdapter.class)
    private final StringProperty m_dns = new SimpleStringProperty(null);

    /**
     * Derived from the current type and values; it is created in the constructor and pushed into
     * the label by a listener.
     */
    private StringBinding m_labelBinding;

    public IPConfig() {
        m_type.set(Type.SINGLE);
        // The binding depends on the four text properties only, so its text is recomputed when one
        // of them changes.
        m_labelBinding = Bindings.createStringBinding(new Callable<String>() { @Override public String call() throws Exception {
            switch(m_type.get()) {
            case SINGLE: return m_address.get();
            case RANGE: return new StringBuilder(String.valueOf(m_from.get())).append(" - ").append(m_to.get()).toString();
            case DNS: return m_dns.get();
            default: return "";
            }
        }}, m_address, m_from, m_to, m_dns);
        // Copies every recomputed label text into the inherited label, so the label always shows
        // the latest value of the binding.
        m_labelBinding.addListener(new ChangeListener<String>() { @Override public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
            setLabel(newValue);
        }});
    }

    /**
     * @return type of device enumeration used
     */
    public final ObjectProperty<Type> typeProperty() {
        return m_type;
    }

    /**
     * @return Property to store ip address, iff only a single ip address is used.
     */
    public StringProperty addressProperty() {
        return m_address;
    }

    /**
     * @return Property to store starting point of an ip range, iff a range of ip addresses must be evaluated.
     */
    public StringProperty fromProperty() {
        return m_from;
    }

    /**
     * @return Property to store ending point of an ip range, iff a range of ip addresses must be evaluated.
     */
    public StringProperty toProperty() {
        return m_to;
    }

    /**
     * @return Property storing dns host name, iff a dns name is needed for resolving ip address at runtime.
     */
    public StringProperty dnsProperty() {
        return m_dns;
    }

    /**
     * Clears the fields not needed for the choice stored in type property.
     */
    public void cleanup() {
        // Sets the properties that the current type does not use to null; for RANGE, only the
        // start and end addresses survive.
        switch(typeProperty().get()) {
        case SINGLE:
            m_to.set(null);
            m_from.set(null);
            m_dns.set(null);
            break;
        case RANGE:
            m_address.set(null);
            m_dns.set(null);
            break;
        case DNS:
            m_address.set(null);
            m_to.set(null);
            m_from.set(null);
            break;
        default:
            break;
        }
    }

    /**
     * Resolves ip addresses based on chosen configuration type (ip address, ip address range or dns name).
     * @return List of inet addresses referenced by this configuration, not null.
     * @throws UnknownHostException if any component can not be resolved.
     */
    public List<InetAddress> resolve() throws UnknownHostException{
        final List<InetAddress> l_ret = new ArrayList<>();

        switch (typeProperty().get()) {
        case SINGLE:
            l_ret.add(InetAddress.getByName(m_address.get()));
            break;
        // Both ends are resolved first, then every address from start to end is added in ascending
        // order.
        case RANGE:
            final InetAddress l_startAddress = InetAddress.getByName(m_from.get());
            final InetAddress l_endAddress = InetAddress.getByName(m_to.get());

            for(final InetAddress l_address : multiplyAddressRange(l_startAddress, l_endAddress)) {
                l_ret.add(l_address);
            }
            break;
        case DNS:
            l_ret.add(InetAddress.getByName(m_dns.get()));
            break;
        }

        return l_ret;
    }

    @Override
    public IPConfig clone() {
        // The new instance builds its own binding and listener, so the values set below update its
        // label through that binding.
        final IPConfig l_ret = new IPConfig();

        l_ret.setSelected(isSelected());
        l_ret.setLabel(getLabel());
        // Label and selection are copied before the values, and each value set afterwards can
        // change the new label through the binding.
        l_ret.m_type.set(m_type.get());
        l_ret.m_address.set(m_address.get());
        l_ret.m_from.set(m_from.get());
        l_ret.m_to.set(m_to.get());
        l_ret.m_dns.set(m_dns.get());

        return l_ret;
    }

    @Override
    public int hashCode() {
        final int prime = 31;

        int result = 1;
        // Uses the usual 31-based fold over the five values and the label text, with 0 for any
        // that is null, matching the fields compared in equals.
        result = prime * result + ((m_address == null || m_address.get() == null) ? 0 : m_address.get().hashCode());
        result = prime * result + ((m_dns == null || m_dns.get() == null) ? 0 : m_dns.get().hashCode());
        result = prime * result + ((m_from == null || m_from.get() == null) ? 0 : m_from.get().hashCode());
        result = prime * result + ((m_labelBinding == null || m_labelBinding.get() == null) ? 0 : m_labelBinding.get().hashCode());
        result = prime * result + ((m_to == null || m_to.get() == null) ? 0 : m_to.get().hashCode());
        result = prime * result + ((m_type == null || m_type.get() == null) ? 0 : m_type.get().hashCode());

        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (!(obj instanceof IPConfig))
            return false;
        final IPConfig l_other = (IPConfig) obj;
        // Each field follows the same pattern: both properties absent, both holding null, or both
        // holding equal values; the label compares by its binding's current text.
        if (m_address == null) {
            if (l_other.m_address != null)
                return false;
        } else if (m_address.get() == null) {
            if (l_other.m_address == null || l_other.m_address.get() != null)
                return false;
        } else if (!m_address.get().equals(l_other.m_address.get()))
            return false;
        if (m_dns == null) {
            if (l_other.m_dns != null)
                return false;
        } else if (m_dns.get() == null) {
            if (l_other.m_dns == null || l_other.m_dns.get() != null)
                return false;
        } else if (!m_dns.get().equals(l_other.m_dns.get()))
            return false;
        if (m_from == null) {
            if (l_other.m_from != null)
                return false;
        } else if (m_from.get() == null) {
            if (l_other.m_from == null || l_other.m_from.get() != null)
                return false;
        } else if (!m_from.get().equals(l_other.m_from.get()))
            return false;
        if (m_labelBinding == null) {
            if (l_other.m_labelBinding != null)
                return false;
        } else if (m_labelBinding.get() == null) {
            if (l_other.m_labelBinding == null || l_other.m_labelBinding.get() != null)
                return false;
        } else if (!m_labelBinding.get().equals(l_other.m_labelBinding.get()))
            return false;
        if (m_to == null) {
            if (l_other.m_to != null)
                return false;
        } else if (m_to.get() == null) {
            if (l_other.m_to == null || l_other.m_to.get() != null)
                return false;
        } else if (!m_to.get().equals(l_other.m_to.get()))
            return false;
        if (m_type == null) {
            if (l_other.m_type != null)
                return false;
        } else if (m_type.get() == null) {
            if (l_other.m_type == null || l_other.m_type.get() != null)
                return false;
        } else if (!m_type.get().equals(l_other.m_type.get()))
            return false;
        return true;
    }

    private static Collection<InetAddress> multiplyAddressRange(final InetAddress startAddress, final InetAddress endAddress) {
        final ArrayList<InetAddress> l_ret = new ArrayList<>();

        final Inet4AddressComparator l_addressComparator = new Inet4AddressComparator();

        InetAddress l_address = startAddress;

        do {
            l_ret.add(l_address);
            try {
                // If building the next address fails, the failure is logged and the current
                // address is left unchanged.
                l_address = increment(l_address);
            }
            catch (final UnknownHostException e) {
                LOG.log(Level.WARNING, e.toString());
            }
        }
        while (l_addressComparator.compare(endAddress, l_address) >= 0);

        return l_ret;
    }

    /**
     * Reads the four address bytes as one number through a byte buffer, adds one and builds a new
     * IPv4 address from the four resulting bytes.
     */
    private static InetAddress increment(final InetAddress address) throws UnknownHostException {
        final ByteBuffer l_buf = new ByteBuffer();

        l_buf.append(address.getAddress());

        long l_numVal = ByteArrayUtil.arrayToLong(l_buf, 0, 4);
        l_numVal += 1;
        l_buf.reset();

        final byte[] l_newAddress = new byte[4];
        ByteArrayUtil.longToArray(l_numVal, 4).copyInto(l_newAddress, 0, 0, 4);

        return InetAddress.getByAddress(l_newAddress);
    }

    /**
     * Orders IPv4 addresses byte by byte from the first byte, as unsigned values, and asserts that
     * both sides are four-byte IPv4 addresses.
     */
    private static final class Inet4AddressComparator implements Comparator<InetAddress> {
        @Override
        public int compare(final InetAddress first, final InetAddress second) {
            Assert.evalAssertion(first instanceof Inet4Address);
            Assert.evalAssertion(second instanceof Inet4Address);

            final byte[] l_address0 = ((Inet4Address)first).getAddress();
            final byte[] l_address1 = ((Inet4Address)second).getAddress();

            Assert.evalAssertion(l_address0.length == 4);
            Assert.evalAssertion(l_address1.length == 4);

            for(int i = 0; i < 4; i++) {
                // Masking with 0xff removes the sign, so byte 200, stored as -56, compares as 200
                // and sorts above 10.
                final short l_unsignedAddress0 = (short) (l_address0[i] & 0xff);
                final short l_unsignedAddress1 = (short) (l_address1[i] & 0xff);

                if(l_unsignedAddress0 != l_unsignedAddress1) {
                    return l_unsignedAddress0 - l_unsignedAddress1;
                }
            }

            return 0;
        }
    }
}
