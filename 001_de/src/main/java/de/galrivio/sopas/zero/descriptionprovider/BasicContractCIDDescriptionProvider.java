package de.galrivio.sopas.zero.descriptionprovider;

import de.galrivio.sopas.scl.DescriptionProvider;
import de.galrivio.sopas.scl.DeviceDescriptionFilter;
import de.galrivio.sopas.scl.IDeviceDescription;
import de.galrivio.sopas.scl.IDeviceIdent;
import de.galrivio.sopas.scl.IDeviceInfo;
import de.galrivio.sopas.scl.ISDDReader;

import java.io.IOException;
import java.net.URL;
import java.util.logging.Logger;

/**
 * This class is a simple implementation of a description provider, which is configured with the contract-CID and the
 * device-ident which describes the actual variant. It is assumed, that the provided CID contains multiple device variant
 * descriptions and this specfied variant will be returned if {@link #getDescription(IDeviceInfo, ISDDReader)} is called. An
 * instance of this class can only be used for devices with the same supported variant.
 * 
 * 
 */
public class BasicContractCIDDescriptionProvider extends DescriptionProvider {

    protected static Logger ms_log = Logger.getLogger(BasicContractCIDDescriptionProvider.class.getName());

    protected final IDeviceIdent m_variant;
    protected final URL m_cid;
    protected DeviceDescriptionFilter m_descriptionFilter;
    private final boolean m_isEncrypted;

    private BasicDescriptionCache m_cache;

    /**
     * Creates a {@link BasicContractCIDDescriptionProvider} for the given contract-CID and variant.
     * 
     * @param contractCid The url of the CID which describes one or more variants (the contract).
     * @param variant The variant which this provider shall return.
     * @param isEncrypted true, if the cid given by contractCid is encrypted.
     */
    public BasicContractCIDDescriptionProvider(URL contractCid, IDeviceIdent variant, boolean isEncrypted) {
        // Fields are assigned before the filter is built because the filter reads m_variant on
        // every call. A null variant fails on the first accept.
        m_variant = variant;
        m_cid = contractCid;
        m_isEncrypted = isEncrypted;

        // Matches on name only, so any version carrying the configured variant name is accepted.
        m_descriptionFilter = new DeviceDescriptionFilter() {
            @Override
            public boolean accept(IDeviceIdent ident) {
                boolean l_accept = m_variant.getName().equals(ident.getName());
                if (l_accept) {
                    ms_log.fine("Accept variant: " + ident);
                } else {
                    ms_log.fine("Decline variant: " + ident);
                }
                return l_accept;
            }
        };
    }

    public void setDescriptionCache(BasicDescriptionCache cache) {
        m_cache = cache;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IDeviceDescription getDescription(IDeviceInfo deviceInfo, ISDDReader sddReader) throws IOException {
        // setDescriptionCache must be called first, because m_cache is used without a null check.
        // deviceInfo and sddReader are ignored, so the result depends only on the configured
        // variant.
        IDeviceDescription l_ret = m_cache.getDescription(m_variant);
        if (l_ret != null) return l_ret;

        IDeviceDescription l_deviceDescription = getDeviceDescription();
        // Stored under the variant, so later calls and other providers sharing the cache skip
        // parsing the CID.
        m_cache.put(m_variant, l_deviceDescription);

        return l_deviceDescription;
    }

    protected IDeviceDescription getDeviceDescription() throws IOException {

        // Uses the first element of the list that createFromCID returns for the filtered CID.
        return createFromCID(m_cid, m_isEncrypted, null, null, m_descriptionFilter).get(0);
    }

}
