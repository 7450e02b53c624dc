package de.galrivio.sopas.zero.descriptionprovider;

import de.galrivio.sopas.scl.IDeviceDescription;
import de.galrivio.sopas.scl.IDeviceInfo;
import de.galrivio.sopas.scl.ISDDReader;
import de.galrivio.sopas.zero.api.IZASddAccess;
import de.galrivio.sopas.zero.api.ZAException;

import java.io.IOException;
import java.net.URL;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Implements a basic concrete {@link BasicContractCIDDescriptionProvider} with a concrete initialization
 * based on a {@link IZASddAccess}. To initialize it, the device description is read from the sdd properties (property of
 * key {@link ContractCIDDescriptionProvider#KEY_CID}). The variant is read via {@link IZASddAccess#getVariant()}.
 * Additionally the {@link ClassLoader} is initialized from this {@link IZASddAccess}.
 * 
 * 
 */
public class ContractCIDDescriptionProvider extends BasicContractCIDDescriptionProvider {

    private static final String KEY_CONDITION_SPEC_SUFFIX = ".conditions";
    protected static Logger ms_log = Logger.getLogger(ContractCIDDescriptionProvider.class.getName());

    public static final String KEY_CID = "ContractCID";
    private URL m_conditionXml;
    private ClassLoader m_deviceClassLoader;

    /**
     * Creates a {@link ContractCIDDescriptionProvider} for a concrete SDD file. Tries to find a key called
     * <code>ContractCID</code> in the properties of the {@link IZASddAccess}. The value of this key refers to a CID
     * file. Reads the variant via the {@link IZASddAccess#getVariant()} method.
     * 
     * @param sddAccess The IZASddAccess instance, which is used to read all informations to create this
     *            {@link ContractCIDDescriptionProvider}.
     * @throws de.galrivio.sopas.zero.api.ZAException
     */
    public ContractCIDDescriptionProvider(IZASddAccess sddAccess) throws ZAException {
        // The CID is always treated as encrypted. Its URL comes from the "ContractCID" property,
        // so if that property is missing, getURL receives null.
        super(sddAccess.getURL(sddAccess.getProperties().get(KEY_CID)), sddAccess.getVariant(), true);

        // The inherited m_sddClassLoader and m_deviceClassLoader both come from the SDD's class
        // loader. The second copy lets getDescription restore the first.
        m_sddClassLoader = sddAccess.getClassLoader();

        // Returns null when no property key ends with ".conditions". SuddDescriptionProvider
        // throws in that case instead.
        m_conditionXml = findConditionSpec(sddAccess);

        m_deviceClassLoader = sddAccess.getClassLoader();

    }

    private URL findConditionSpec(IZASddAccess sddAccess) throws ZAException {
        Map<String, String> l_properties = sddAccess.getProperties();
        // The first key ending with ".conditions" whose value resolves to a URL wins. With several
        // such keys, the map's iteration order decides.
        for (String l_key : l_properties.keySet()) {
            if (l_key.endsWith(KEY_CONDITION_SPEC_SUFFIX)) {
                URL l_conditionSpecURL = sddAccess.getURL(l_properties.get(l_key));
                if (l_conditionSpecURL != null) {
                    return l_conditionSpecURL;
                }
            }
        }
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected IDeviceDescription getDeviceDescription() throws IOException {
        return createFromCID(m_cid, true, m_conditionXml, m_deviceClassLoader, m_descriptionFilter)
                .get(0);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IDeviceDescription getDescription(IDeviceInfo deviceInfo, ISDDReader sddReader) throws IOException {
        IDeviceDescription l_desc = super.getDescription(deviceInfo, sddReader);
        if (l_desc != null) {
            // Refills the inherited class loader whenever it is null after a description was
            // found, on cache hits and misses alike.
            if (m_sddClassLoader == null) {
                m_sddClassLoader = m_deviceClassLoader;
            }
            return l_desc;
        }
        // Only reached if the base class returns null.
        return null;
    }

}
