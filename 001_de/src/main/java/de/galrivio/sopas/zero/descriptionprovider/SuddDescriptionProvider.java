package de.galrivio.sopas.zero.descriptionprovider;

import de.galrivio.sopas.scl.DescriptionProvider;
import de.galrivio.sopas.scl.DeviceDescriptionFilter;
import de.galrivio.sopas.scl.IDeviceDescription;
import de.galrivio.sopas.scl.IDeviceIdent;
import de.galrivio.sopas.scl.IDeviceInfo;
import de.galrivio.sopas.scl.ISDDReader;
import de.galrivio.sopas.zero.api.IZASddAccess;
import de.galrivio.sopas.zero.api.ZAException;
import de.galrivio.sopas.zero.api.ZAUnsupportedDeviceException;

import java.io.IOException;
import java.net.URL;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Implements a basic concrete {@link DescriptionProvider} based on a {@link IZASddAccess}. To initialize it, the device
 * description is read from the sdd properties (property of key {@link SuddDescriptionProvider#KEY_SUDD}). The variant is
 * read via {@link IZASddAccess#getVariant()}.
 * Additionally the {@link ClassLoader} is initialized from this {@link IZASddAccess}.
 * <p>
 * The {@link SuddDescriptionProvider#setDescriptionCache(BasicDescriptionCache) setDescriptionCache}
 * method sets the {@link BasicDescriptionCache} to use. So we can read the CID only once, if multiple providers share
 * the same cache.
 * 
 * 
 * 
 */
public class SuddDescriptionProvider extends DescriptionProvider {

    private static final Logger LOG = Logger.getLogger(SuddDescriptionProvider.class.getName());

    private static final String KEY_CONDITION_SPEC_SUFFIX = ".conditions";

    public static final String KEY_SUDD = "sUDD.xml";

    private final IDeviceIdent m_variant;
    private final URL m_cid;
    private final URL m_conditionXml;
    private final ClassLoader m_deviceClassLoader;
    private final DeviceDescriptionFilter m_descriptionFilter;
    /**
     * Not final because the two-argument constructor overwrites it after delegating.
     */
    private boolean m_isEncrypted;

    private BasicDescriptionCache m_cache;

    /**
     * Creates a {@link SuddDescriptionProvider} for a concrete SDD file. Tries to find a key called <code>sUDD.xml</code>
     * in the properties of the {@link IZASddAccess}. The value of this key refers to a CID file. Reads the variant via the
     * {@link IZASddAccess#getVariant()} method.
     * 
     * @param sddAccess The IZASddAccess instance, which is used to read all informations to create this
     *            {@link SuddDescriptionProvider}.
     * @param isEncrypted true, if the CID is encrypted.
     * @throws de.galrivio.sopas.zero.api.ZAException
     * @throws de.galrivio.sopas.zero.api.ZAUnsupportedDeviceException if the SDD does not contain any condition specification.
     */
    public SuddDescriptionProvider(IZASddAccess sddAccess, boolean isEncrypted) throws ZAException {
        // The one-argument constructor runs first, so a missing conditions spec throws
        // ZAUnsupportedDeviceException before the encryption flag is applied.
        this(sddAccess);
        m_isEncrypted = isEncrypted;
    }

    /**
     * Assumes, that the SDD is encrypted. You can overwrite this value using
     * {@link #SuddDescriptionProvider(IZASddAccess, boolean)}.
     * 
     * @param sddAccess The IZASddAccess instance, which is used to read all informations to create this provider.
     * @throws ZAException
     */
    public SuddDescriptionProvider(IZASddAccess sddAccess) throws ZAException {
        Map<String, String> l_properties = sddAccess.getProperties();
        // Default value, which the two-argument constructor may replace.
        m_isEncrypted = true;
        m_variant = sddAccess.getVariant();
        // If the "sUDD.xml" property is missing, getURL receives null.
        m_cid = sddAccess.getURL(l_properties.get(KEY_SUDD));
        // Throws ZAUnsupportedDeviceException when no conditions spec is found, so construction
        // fails for an SDD without one.
        m_conditionXml = findConditionSpec(sddAccess);
        m_deviceClassLoader = sddAccess.getClassLoader();
        m_descriptionFilter = new DeviceDescriptionFilter() {
            @Override
            public boolean accept(IDeviceIdent ident) {
                // Matches both name and version. This is stricter than
                // BasicContractCIDDescriptionProvider, which compares names only.
                boolean l_accept = m_variant.getName().equals(ident.getName()) && m_variant.getVersion().equals(ident.getVersion());
                if (l_accept) {
                    LOG.fine("Accept variant: " + ident);
                } else {
                    LOG.fine("Decline variant: " + ident);
                }
                return l_accept;
            }
        };
    }

    public void setDescriptionCache(BasicDescriptionCache cache) {
        m_cache = cache;
    }

    @Override
    public IDeviceDescription getDescription(IDeviceInfo deviceInfo, ISDDReader sddReader) throws IOException {
        // setDescriptionCache must be called before this, because m_cache has no null check. The
        // cache key is the variant ident.
        IDeviceDescription l_ret = m_cache.getDescription(m_variant);
        if (l_ret != null) {
            // The inherited class loader is refilled from m_deviceClassLoader only on this
            // cache-hit path.
            if (m_sddClassLoader == null) {
                m_sddClassLoader = m_deviceClassLoader;
            }
            return l_ret;
        }

        IDeviceDescription l_deviceDescription = createFromCID(m_cid, m_isEncrypted, m_conditionXml,
                m_deviceClassLoader, m_descriptionFilter)
                .get(0);

        // Overwrites any earlier entry for this variant.
        m_cache.put(m_variant, l_deviceDescription);
        return l_deviceDescription;
    }

    private URL findConditionSpec(IZASddAccess sddAccess) throws ZAException {
        Map<String, String> l_properties = sddAccess.getProperties();
        // The first key ending with ".conditions" that has a resolvable URL wins. Among several
        // such keys, the map's iteration order decides.
        for (String l_key : l_properties.keySet()) {
            if (l_key.endsWith(KEY_CONDITION_SPEC_SUFFIX)) {
                URL l_conditionSpecURL = sddAccess.getURL(l_properties.get(l_key));
                if (l_conditionSpecURL != null) {
                    return l_conditionSpecURL;
                }
            }
        }
        throw new ZAUnsupportedDeviceException("The SDD file doesn't contain a conditions description.");
    }
}
