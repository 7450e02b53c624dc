package de.galrivio.sopas.framework.core.device.devicedefinition.dynamic.compatibility;

import de.galrivio.sopas.framework.common.IProgressListener;
import de.galrivio.sopas.framework.core.device.devicedefinition.dynamic.DynamicDeviceDefinition;
import de.galrivio.sopas.framework.core.device.devicedefinition.dynamic.compatibility.cidswitch.CIDSwitchProvider;
import de.galrivio.sopas.framework.core.device.devicedefinition.dynamic.compatibility.cidupload.CIDUploadProvider;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Compatibility Manager to test for available compatibilities.
 * This class searches for the supported types. If no specific is found
 * a default compatibility handler is returned.
 */
public class CompatibilityManager {
    /**
     * List order is lookup order: the upload provider is asked before the switch provider. Adding
     * a provider means choosing its priority here.
     */
    private static List<ICompatibilityProvider> ms_providers = new ArrayList<ICompatibilityProvider>();

    static {
        ms_providers.add(new CIDUploadProvider());
        ms_providers.add(new CIDSwitchProvider());
    }

    /**
     * Get a configured compatibility context, a default if no context was configured.
     *
     * @param dd Dynamic device definition.
     * @param progress Progress listener to provide user feedback.
     *
     * @return Configured compatibility context or default context.
     */
    public static ICompatibilityContext getCompatibilityContext(DynamicDeviceDefinition dd, IProgressListener progress) {
        ICompatibilityContext l_context = null;

        Iterator<?> l_iterator = ms_providers.iterator();

        while (l_iterator.hasNext()) {
            ICompatibilityProvider l_provider = (ICompatibilityProvider)l_iterator.next();

            l_context = l_provider.getContext(dd, progress);

            // The first non-null context wins, and later providers are not asked.
            if (l_context != null) {
                break;
            }
        }

        // When no provider answers, the shared default instance is returned, so this method never
        // returns null.
        if (l_context == null) {
            l_context = DefaultCompatibility.getInstance();
        }

        return l_context;
    }
}
