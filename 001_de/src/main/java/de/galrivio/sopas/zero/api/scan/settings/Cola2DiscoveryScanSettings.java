package de.galrivio.sopas.zero.api.scan.settings;

/** A configuration for a discover scan*/
public class Cola2DiscoveryScanSettings extends Cola2EthernetScanSettings{

    /**
     * Same default answer port as AutoIPScanSettings.
     */
    protected Integer m_sourcePort = 30719;

    /**
     * Reports itself as the Cola2 ColaScan variant, so toCola2ColaScanVariant returns this instead
     * of the base class's null.
     */
    @Override
    public boolean isCola2ColaScanVariant() {
        return true;
    }

    @Override
    public Cola2DiscoveryScanSettings toCola2ColaScanVariant() {
        return this;
    }

    public Integer getSourcePort(){
        return m_sourcePort;
    }

    public static final class Builder extends Cola2EthernetScanSettings.Builder<Cola2DiscoveryScanSettings.Builder, Cola2DiscoveryScanSettings> {

        public Builder() {
            super(new Cola2DiscoveryScanSettings());
        }

        /** Defines the UDP port on which the client will await answer packages */
        public Cola2DiscoveryScanSettings.Builder sourcePort(final Integer port){
            getProduct().m_sourcePort = port;
            return this;
        }

    }
}
