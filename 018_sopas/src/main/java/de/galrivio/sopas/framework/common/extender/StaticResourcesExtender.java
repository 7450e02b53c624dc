/*
 * Registers only the static resource pack entries of a package entity. It reuses the list walk and
 * framework filter inherited from ResourcesExtender, but uses the static registry both for
 * registering and for unregistering. Unlike the base method, creation here has no catch, so an
 * exception from the factory or from initialize propagates out of the extender's initialize, and
 * later entries are not processed.
 */
package de.galrivio.sopas.framework.common.extender;

import de.galrivio.sopas.framework.common.repository.IRepositoryAware;
import de.galrivio.sopas.framework.common.repository.packageinfo.ResourceInfo;
import de.galrivio.sopas.framework.common.resources.ResourcePack;
import de.galrivio.sopas.framework.common.resources.ResourcePackFactory;
import de.galrivio.sopas.framework.common.resources.Resources;

public class StaticResourcesExtender
extends ResourcesExtender
{
    @Override
    protected ResourcePack createAndRegisterResourcePack(ResourceInfo.ResourcePackInfo resourceInfo)
    {
        ResourcePack l_resourcePack = null;
        // Non-static entries are skipped and yield null, so they never reach the list.
        if (resourceInfo.isStatic())
        {
            l_resourcePack = ResourcePackFactory.createResourcePackForElement(
                    getPackageEntity().getClassLoader(),
                    resourceInfo);
            if (l_resourcePack instanceof IRepositoryAware)
            {
                ((IRepositoryAware) l_resourcePack).initialize(getPackageEntity());
            }
            if (l_resourcePack != null)
            {
                Resources.registerStaticResourcePack(getPackageEntity(), l_resourcePack);
            }
        }
        return l_resourcePack;
    }

    // === terminate ===============================================================

    @Override
    public void terminate()
    {
        while (!m_registeredResourcePacks.isEmpty())
        {
            final ResourcePack l_resourcePack = (ResourcePack) m_registeredResourcePacks.remove(0);
            // This must mirror the static registration above, because the inherited terminate
            // would unregister from the non-static registry.
            Resources.unregisterStaticResourcePack(getPackageEntity(), l_resourcePack);
        }
    }
}
