/*
 * Turns the resource pack entries of one package entity into registered ResourcePack objects and
 * later removes them again. initialize stores the entity and walks its resource info list. Each
 * entry that passes the framework filter goes to createAndRegisterResourcePack, which here handles
 * only non-static entries, and every pack it returns is kept in m_registeredResourcePacks.
 * terminate drains that list and unregisters each pack, so initialize must have run first.
 * Subclasses change which entries are handled and where they are registered by overriding the
 * create method and terminate.
 */
package de.galrivio.sopas.framework.common.extender;

import de.galrivio.sopas.framework.common.repository.IPackageEntity;
import de.galrivio.sopas.framework.common.repository.IRepositoryAware;
import de.galrivio.sopas.framework.common.repository.extender.IExtender;
import de.galrivio.sopas.framework.common.repository.packageinfo.PackageEntityInfo;
import de.galrivio.sopas.framework.common.repository.packageinfo.ResourceInfo;
import de.galrivio.sopas.framework.common.resources.ResourcePack;
import de.galrivio.sopas.framework.common.resources.ResourcePackFactory;
import de.galrivio.sopas.framework.common.resources.Resources;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Default resource extender. Registers all non static resources.
 */
public class ResourcesExtender
implements IExtender
{
    // === fields ==================================================================

    private final static Logger LOG = Logger.getLogger(ResourcesExtender.class.getName());

    private IPackageEntity m_packageEntity;

    /**
     * Holds the non-null packs from initialize; it is protected so a subclass's terminate can
     * drain it with its own unregister call.
     */
    protected List<?> m_registeredResourcePacks;

    protected IPackageEntity getPackageEntity()
    {
        return m_packageEntity;
    }

    // === initialize ==============================================================

    public void initialize(IPackageEntity p_entity)
    {
        m_packageEntity = p_entity;
        // The entity must be set before registering, because the creation steps read its class
        // loader and info through getPackageEntity().
        m_registeredResourcePacks = registerResources();
    }

    private List<?> registerResources()
    {
        final List<Object> result = new ArrayList<Object>();
        final PackageEntityInfo entityInfo =
                getPackageEntity().getPackageEntityInfo();
        final ResourceInfo resourceInfo = entityInfo.getResourceInfo();
        final List<?> resourceInfos = resourceInfo.getResourceInfos();
        for (Iterator<?> iter = resourceInfos.iterator(); iter.hasNext();)
        {
            final ResourceInfo.ResourcePackInfo l_resInfo =
                    (ResourceInfo.ResourcePackInfo) iter.next();
            // Filtering runs before creation, so a filtered entry is never built or registered,
            // whatever subclass is in use.
            if (!isFiltered(l_resInfo))
            {
                final ResourcePack l_resourcePack = createAndRegisterResourcePack(l_resInfo);
                // Null stands for a skipped entry, a failure, or a factory that built nothing;
                // only real packs are kept for terminate.
                if (l_resourcePack != null)
                {
                    result.add(l_resourcePack);
                }
            }
        }
        return result;
    }

    private final static String[] FILTER_LIST =
    { "UnitResourcePack", "ParameterGroupsResourcePack" };

    private boolean isFiltered(ResourceInfo.ResourcePackInfo l_resInfo)
    {
        // type 2: resource pack given by class name
        if (l_resInfo.getType() == 2)
        {
            final String l_packageName = l_resInfo.getPackageName();
            // The prefix uses slashes, so only package names written in slash form match. For
            // example, package de/galrivio/sopas/framework/x with class UnitResourcePack is
            // filtered, while the dotted form of that package is not.
            if (l_packageName.startsWith(FRAMEWORK_PACKAGE))
            {
                final String l_className = l_resInfo.getArg0();
                for (int i = 0; i < FILTER_LIST.length; i++)
                {
                    if (FILTER_LIST[i].equals(l_className))
                    {
                        LOG.log(Level.FINE, "filtered out "+l_className);
                        return true;
                    }
                }
            }
        }

        return false;
    }

    private static final String FRAMEWORK_PACKAGE =
            "de/galrivio/sopas/framework/";

    protected ResourcePack createAndRegisterResourcePack(ResourceInfo.ResourcePackInfo resourceInfo)
    {
        ResourcePack l_resourcePack = null;
        // Static entries are skipped here and yield null.
        if (!resourceInfo.isStatic())
        {
            try
            {
                l_resourcePack = ResourcePackFactory.createResourcePackForElement(
                        getPackageEntity().getClassLoader(),
                        resourceInfo);
                // instanceof is false for null, so a missing pack skips initialization and is
                // caught by the null check below.
                if (l_resourcePack instanceof IRepositoryAware)
                {
                    ((IRepositoryAware) l_resourcePack).initialize(getPackageEntity());
                }
                if (l_resourcePack != null)
                {
                    Resources.registerResourcePack(getPackageEntity(), l_resourcePack);
                }
            }
            catch (Throwable e)
            {
                // Any Throwable, including errors from class loading or initialize, is logged and
                // turned into null, so the remaining entries are still processed.
                LOG.log(Level.SEVERE,"Error initializing Resource Pack\n{0}", resourceInfo);
                LOG.log(Level.SEVERE,"Cause:", e);
                l_resourcePack = null;
            }
        }
        return l_resourcePack;
    }

    // === terminate ===============================================================

    public void terminate()
    {
        while (!m_registeredResourcePacks.isEmpty())
        {
            // remove(0) empties the list while unregistering packs in registration order, so a
            // second terminate call does nothing.
            final ResourcePack l_resourcePack = (ResourcePack) m_registeredResourcePacks.remove(0);
            Resources.unregisterResourcePack(getPackageEntity(), l_resourcePack);
        }
    }
}
