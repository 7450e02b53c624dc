/*
 * Scan settings for the TCP form of Cola Ethernet scanning: the class reports itself as the TCP
 * variant and converts to itself, leaving most fields and validation to its Ethernet parent. Its
 * Builder fills a fresh product either from explicit addresses, ports and dialect, or by copying
 * each listed field from auto-IP settings or from other TCP settings.
 */
package de.galrivio.sopas.zero.api.scan.settings;

import de.galrivio.sopas.scl.ColaDialect;

import java.net.InetAddress;
import java.util.List;

public class ColaTCPScanSettings extends ColaEthernetScanSettings {

    /**
     * Adds no checks of its own; validation is only what the parent performs.
     */
    @Override
    public void verify() {
        super.verify();
    }

    @Override
    public boolean isColaTCPVariant() {
        return true;
    }

    /**
     * Returns the same object, not a copy; callers test isColaTCPVariant first.
     */
    @Override
    public ColaTCPScanSettings toColaTCPVariant() {
        return this;
    }

    public static final class Builder
            extends ColaEthernetScanSettings.Builder<Builder, ColaTCPScanSettings> {

        /**
         * Only dialect, addresses and ports are set here; every other field keeps the parent's
         * default.
         */
        public Builder(final List<InetAddress> ipAddresses, final List<Integer> ports, final ColaDialect colaDialect) {
            super(new ColaTCPScanSettings(), colaDialect);
            getProduct().m_ipAddresses.addAll(ipAddresses);
            getProduct().m_ports.addAll(ports);
        }

        /**
         * The dialect goes through the parent constructor and the remaining fields are assigned
         * afterwards; any field not assigned here keeps its default in the converted settings.
         */
        public Builder(final AutoIPScanSettings autoIPSettings) {
            super(new ColaTCPScanSettings(), autoIPSettings.getDialect());
            getProduct().m_scanTimeout = autoIPSettings.getScanTimeout();
            getProduct().m_connectTimeout = autoIPSettings.getConnectTimeout();
            getProduct().m_additionalTimeout = autoIPSettings.getAdditionalTimeout();
            getProduct().m_deviceFilter = autoIPSettings.getDeviceFilter();
            getProduct().m_byteOrder = autoIPSettings.getByteOrder();
            getProduct().m_colaAddressingMode = autoIPSettings.getAddressingMode();
            getProduct().m_duplexMode = autoIPSettings.getDuplexMode();
            getProduct().m_hubscanEnabled = autoIPSettings.isHubscanEnabled();
            getProduct().m_ipAddresses.addAll(autoIPSettings.getIpAddresses());
            getProduct().m_ports.addAll(autoIPSettings.getPorts());
            getProduct().m_useHttp = autoIPSettings.m_useHttp;
        }

        /**
         * Values land in a new product, so later builder calls leave the source object unchanged.
         */
        public Builder(final ColaTCPScanSettings colaSettings) {
            super(new ColaTCPScanSettings(), colaSettings.getDialect());
            getProduct().m_scanTimeout = colaSettings.getScanTimeout();
            getProduct().m_connectTimeout = colaSettings.getConnectTimeout();
            getProduct().m_additionalTimeout = colaSettings.getAdditionalTimeout();
            getProduct().m_deviceFilter = colaSettings.getDeviceFilter();
            getProduct().m_byteOrder = colaSettings.getByteOrder();
            getProduct().m_colaAddressingMode = colaSettings.getAddressingMode();
            getProduct().m_duplexMode = colaSettings.getDuplexMode();
            getProduct().m_hubscanEnabled = colaSettings.isHubscanEnabled();
            getProduct().m_ipAddresses.addAll(colaSettings.getIpAddresses());
            getProduct().m_ports.addAll(colaSettings.getPorts());
            getProduct().m_useHttp = colaSettings.m_useHttp;
        }
    }

    /** {@inheritDoc} **/
    @Override
    public String toString() {
        // Addresses and then ports follow the parent's text directly, with no separator between
        // them.
        final StringBuilder l_sb = new StringBuilder(super.toString());
        l_sb.append(getIpAddresses());
        l_sb.append(getPorts());
        return l_sb.toString();
    }
}
