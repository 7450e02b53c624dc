/*
 * A scan job that looks for devices by profile names, IP configurations and serial port names, and
 * JAXB stores each of these lists in its own wrapper element. The lists start out null and are
 * only set by the Builder, by the copy constructor or by unmarshalling, which makes the Builder
 * the way to create a usable job in code. The getters return read-only views. The copy constructor
 * copies the strings and clones each IP configuration.
 */
package de.galrivio.sopas.etlogic.scanwizard.jobs;

import de.galrivio.sopas.etlogic.scanwizard.IPConfig;
import de.galrivio.sopas.etlogic.scanwizard.ScanStrategy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "DeviceTypeJob")
@SuppressWarnings("javadoc")
public class DeviceTypeScanJob extends ScanJob {

    @XmlElementWrapper(name = "profiles", required = true)
    @XmlElements({ @XmlElement(name = "profile") })
    private List<String> m_profiles;

    @XmlElementWrapper(name = "ipconfigs", required = true)
    @XmlElements({ @XmlElement(name = "ipconfig") })
    private List<IPConfig> m_ipConfigs;

    @XmlElementWrapper(name = "serialports", required = true)
    @XmlElements({ @XmlElement(name = "serialport") })
    private List<String> m_serialPorts;

    /**
     * Default constructor
     */
    public DeviceTypeScanJob() {
        // Used by JAXB. It leaves all three lists null until unmarshalling sets them, so calling a
        // getter or toString before that fails.
        this("");
    }

    /**
     * Copy constructor
     *
     * @param other not <code>null</code>
     */
    DeviceTypeScanJob(DeviceTypeScanJob other) {
        super(other);
        // The source's lists must not be null. The new lists are sized to match them, the strings
        // can be shared because they are immutable, and each IPConfig is cloned so that edits to
        // the copy do not reach the source.
        m_profiles = new ArrayList<>(other.m_profiles.size());
        m_ipConfigs = new ArrayList<>(other.m_ipConfigs.size());
        m_serialPorts = new ArrayList<>(other.m_serialPorts.size());
        other.m_profiles.stream().forEach(profiles -> m_profiles.add(profiles));
        other.m_serialPorts.stream().forEach(ports -> m_serialPorts.add(ports));
        other.m_ipConfigs.stream().forEach(config -> m_ipConfigs.add(config.clone()));
    }

    private DeviceTypeScanJob(String name) {
        super(ScanStrategy.DEVICE_TYPE, name);
    }

    /**
     * Get profiles list
     * @return profiles profiles list
     */
    public List<String> getProfiles() {
        // Read-only view over the live list, so later additions through the Builder still appear
        // in it.
        return Collections.unmodifiableList(m_profiles);
    }

    /**
     * Get IP configs list
     * @return ipConfigs IP configs list
     */
    public List<IPConfig> getIpConfigs() {
        return Collections.unmodifiableList(m_ipConfigs);
    }

    /**
     * Get COM ports list
     * @return comPorts COM ports list
     */
    public List<String> getSerialPorts() {
        return Collections.unmodifiableList(m_serialPorts);
    }

    @Override
    public String toString() {

        StringBuffer l_buf = new StringBuffer();

        l_buf.append("Profiles=[");
        for (String l_profile : m_profiles) {
            l_buf.append(l_profile);
            // Leaves the separator off after the last element, so the profiles "A" and "B" give
            // "A, B".
            if (m_profiles.indexOf(l_profile) < m_profiles.size() - 1) {
                l_buf.append(", ");
            }
        }

        l_buf.append("], IpConfigs=[");
        for (IPConfig l_config : m_ipConfigs) {
            // IP configurations are shown by their label only.
            l_buf.append(l_config.getLabel());
            if (m_ipConfigs.indexOf(l_config) < m_ipConfigs.size() - 1) {
                l_buf.append(", ");
            }
        }

        l_buf.append("], COM ports=[");
        for (String l_port : m_serialPorts) {
            l_buf.append(l_port);
            if (m_serialPorts.indexOf(l_port) < m_serialPorts.size() - 1) {
                l_buf.append(", ");
            }
        }

        l_buf.append("]");

        // For example: DeviceTypeScanJob name='X' Profiles=[A], IpConfigs=[lan], COM ports=[COM1].
        return "DeviceTypeScanJob name='" + getLabel() + "' " + l_buf.toString();
    }

    /**
     * Builder for {@link DeviceTypeScanJob}
     */
    public static class Builder {

        private final DeviceTypeScanJob m_product;

        /**
         * Get new builder for device type job
         *
         * @param name name of scan job
         * @return builder
         */
        public static Builder create(String name) {
            return new Builder(name);
        }

        private Builder(String name) {
            m_product = new DeviceTypeScanJob(name);
            m_product.selectedProperty().set(false);
            // Sets empty lists so that the add methods, the getters and toString work before
            // anything has been added.
            m_product.m_profiles = new ArrayList<>();
            m_product.m_ipConfigs = new ArrayList<>();
            m_product.m_serialPorts = new ArrayList<>();
        }

        /**
         * Add profiles
         *
         * @param profileName profile
         * @return builder
         */
        public Builder addProfileName(String... profileName) {
            // Names are appended in the order given, and duplicates are kept.
            m_product.m_profiles.addAll(Arrays.asList(profileName));
            return this;
        }

        /**
         * Add IPConfig s
         *
         * @param ipConfig IP config
         * @return builder
         */
        public Builder addIpConfig(IPConfig... ipConfig) {
            // The IPConfig objects are stored as given, without cloning, so the caller still
            // shares them with the job.
            m_product.m_ipConfigs.addAll(Arrays.asList(ipConfig));
            return this;
        }

        /**
         * Add serial ports to scan
         *
         * @param serialPort Serial port
         * @return builder
         */
        public Builder addSerialPort(String... serialPort) {
            m_product.m_serialPorts.addAll(Arrays.asList(serialPort));
            return this;
        }

        /**
         * Get complete {@link DeviceTypeScanJob}
         *
         * @return complete {@link DeviceTypeScanJob}
         */
        public DeviceTypeScanJob build() {
            // Returns the same instance on each call, so later add calls still change a job that
            // was already built.
            return m_product;
        }
    }
}
