/*
 * Ethernet COLA scan settings for an AutoIP scan, adding the UDP port on which answers are
 * awaited. The builder can start from a dialect alone or copy every field of an existing AutoIP
 * settings object into a new product. After that copy, sourcePort may replace the copied port.
 */
package de.galrivio.sopas.zero.api.scan.settings;

import de.galrivio.sopas.scl.ColaDialect;

/** settings for a scan using the AutoIP paradigma */
public class AutoIPScanSettings extends ColaEthernetScanSettings {
    /**
     * Default answer port 30719, kept when the builder's sourcePort is never called.
     */
    protected Integer m_sourcePort = 30719;

    @Override
    public boolean isAutoIPVariant() {
        // Reports the AutoIP variant so callers can then call toAutoIPVariant, which here returns
        // this object itself without a cast.
        return true;
    }

    @Override
    public AutoIPScanSettings toAutoIPVariant() {
        return this;
    }

    public Integer getSourcePort(){
        return m_sourcePort;
    }

	public static final class Builder extends ColaEthernetScanSettings.Builder<AutoIPScanSettings.Builder, AutoIPScanSettings> {

        public Builder(final ColaDialect colaDialect) {
            super(new AutoIPScanSettings(), colaDialect);
        }

        /**
         * Copies each field one by one into a new product. Addresses and ports are added with
         * addAll into the product's own collections instead of taking over the source's collection
         * references.
         */
        public Builder(final AutoIPScanSettings scanSettings) {
            super(new AutoIPScanSettings(), scanSettings.getDialect());
            getProduct().m_scanTimeout = scanSettings.getScanTimeout();
            getProduct().m_connectTimeout = scanSettings.getConnectTimeout();
            getProduct().m_additionalTimeout=scanSettings.getAdditionalTimeout();
            getProduct().m_deviceFilter=scanSettings.getDeviceFilter();
            getProduct().m_byteOrder=scanSettings.getByteOrder();
            getProduct().m_colaAddressingMode=scanSettings.getAddressingMode();
            getProduct().m_duplexMode=scanSettings.getDuplexMode();
            getProduct().m_hubscanEnabled=scanSettings.isHubscanEnabled();
            getProduct().m_ipAddresses.addAll(scanSettings.getIpAddresses());
            getProduct().m_ports.addAll(scanSettings.getPorts());
            getProduct().m_sourcePort = scanSettings.getSourcePort();
		}

		/** Defines the UDP port on which the client will await answer packages */
		public AutoIPScanSettings.Builder sourcePort(final Integer port){
            getProduct().m_sourcePort = port;
            return this;
        }

    }
}
