/*
 * Routes device-description and class-loader requests to per-hub delegate providers, keyed by
 * hub-address list. Callers fill the map through getDescriptionProviders before any request. A
 * request whose key has no entry makes the map return null, and the following call on that null
 * throws NullPointerException.
 */
package de.galrivio.sopas.framework.device.communicator;

import de.galrivio.sopas.scl.DescriptionProvider;
import de.galrivio.sopas.scl.IDeviceDescription;
import de.galrivio.sopas.scl.IDeviceInfo;
import de.galrivio.sopas.scl.ISDDReader;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class MultiDescriptionProvider extends DescriptionProvider {

    private final Map<List<Integer>, DescriptionProvider> m_providers = new HashMap<>();

    /**
     * Returns the live map itself, so entries put into it are used by later lookups.
     */
    Map<List<Integer>, DescriptionProvider> getDescriptionProviders() {
        return m_providers;
    }

    @Override
    public IDeviceDescription getDescription(IDeviceInfo deviceInfo, ISDDReader sddReader) throws IOException {
        // Missing device info and a null hub address both map to the empty-list key.
        List<Integer> l_hubAddress = Collections.emptyList();

        if (deviceInfo != null) {
            l_hubAddress = deviceInfo.getHubAddress();
            if (l_hubAddress == null) {
                l_hubAddress = Collections.emptyList();
            }
        }

        final DescriptionProvider l_descriptionProvider = m_providers.get(l_hubAddress);
        // The delegate is asked with the given device info and reader.
        final IDeviceDescription l_description = l_descriptionProvider.getDescription(deviceInfo, sddReader);
        // A null result from the delegate becomes an IOException naming the device ident, or
        // "null" when no device info was given.
        if (l_description != null) {
            return l_description;
        } else {
            throw new IOException("Device description not available for: "
                    + (deviceInfo != null ? deviceInfo.getDeviceIdent() : null));
        }
    }

    // just delegate to the correct description provider
    @Override
    public ClassLoader getClassLoader(List<Integer> hubAddress) {
        // The hub address is used unchanged as the key, so it must equal a registered list element
        // by element.
        final DescriptionProvider l_descriptionProvider = m_providers.get(hubAddress);
        return l_descriptionProvider.getClassLoader(hubAddress);
    }

}
