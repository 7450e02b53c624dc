/*
 * Creates group folding bars for a device from the folding bar descriptions in the package's sUDD
 * VisualizeData, and remembers the last bar created under each name. initialize must run first: it
 * requires the package entity to be an IDeviceObject, takes the descriptions from the "sUdd"
 * extender and starts a fresh instance map. getInitializedGroupFoldingBar returns a bar only after
 * createGroupFoldingBar has made it and the bar reports itself initialized. terminate drops all
 * three fields.
 */
package de.galrivio.sopas.devices.extender.sudd;

import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.repository.IPackageEntity;
import de.galrivio.sopas.framework.common.repository.extender.IExtender;
import de.galrivio.sopas.framework.frontend.groupfoldingbar.ETGroupFoldingBar;
import de.galrivio.sopas.framework.sudd.vid.VidInfo;
import de.galrivio.sopas.framework.sudd.vid.groupfoldingbar.GroupFoldingBarInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The implementation of the Device Data extender.
 *
 */
public class GroupFoldingBarExtender implements IGroupFoldingBarExtender, IExtender {

    private static final Logger LOG = Logger.getLogger(GroupFoldingBarExtender.class.getName());

    /**
     * Lock for m_groupFoldingBarInstances, which both creation and lookup use.
     */
    private final Object m_mutex = new Object();

    /**
     * Keys are bar names; values are cast to GroupFoldingBarInfo when read.
     */
    private Map<?, ?> m_groupFoldingBarInfos; // maps String/GroupFoldingBarInfo

    private Map<String, ETGroupFoldingBar> m_groupFoldingBarInstances;

    private IDeviceObject m_device;

    /**
     * {@inheritDoc}
     */
    @Override
    public ETGroupFoldingBar createGroupFoldingBar(String name) {
        GroupFoldingBarInfo l_groupFoldingBarInfo = (GroupFoldingBarInfo) m_groupFoldingBarInfos.get(name);
        if (l_groupFoldingBarInfo != null) {
            // Each call builds a new bar. The put replaces any earlier instance under the same
            // name, so lookups see only the newest one.
            ETGroupFoldingBar l_groupFoldingBar = new ETGroupFoldingBar(l_groupFoldingBarInfo, m_device);
            synchronized (m_mutex) {
                m_groupFoldingBarInstances.put(name, l_groupFoldingBar);
            }
            return l_groupFoldingBar;
        }
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ETGroupFoldingBar getInitializedGroupFoldingBar(String name) {

        synchronized (m_mutex) {
            if (m_groupFoldingBarInstances.containsKey(name)) {
                ETGroupFoldingBar l_bar = m_groupFoldingBarInstances.get(name);
                // A bar that was created but is not yet initialized yields null, the same as an
                // unknown name.
                if (l_bar.isInitialized()) {
                    return l_bar;
                }
            }
            return null;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void initialize(IPackageEntity packageEntity) {

        // Each initialize starts with an empty instance map, so bars created before it are no
        // longer found.
        m_groupFoldingBarInstances = new HashMap<String, ETGroupFoldingBar>();

        if (packageEntity instanceof IDeviceObject) {
            m_device = (IDeviceObject) packageEntity;

            ISUddExtender l_sUddExtender = (ISUddExtender) packageEntity.getExtender(ISUddExtender.EXTENDER);
            VidInfo l_vidInfo = l_sUddExtender.getVidInfo();
            if (l_vidInfo != null) {
                m_groupFoldingBarInfos = l_vidInfo.getFoldingBarInfos();
            } else {
                // no FoldingBarInfos available
                LOG.log(Level.INFO, "No FoldingBarInfos available."); //$NON-NLS-1$
                // With no VisualizeData the map is empty, so createGroupFoldingBar returns null
                // for every name.
                m_groupFoldingBarInfos = Collections.EMPTY_MAP;
            }
        } else {
            LOG.log(Level.SEVERE,
                    "Error initializing GroupFoldingBarExtender: packageEntity is not an IDeviceObject."); //$NON-NLS-1$
            // Any entity that is not an IDeviceObject is rejected. The exception carries no
            // message, so the cause appears only in the log.
            throw new RuntimeException();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void terminate() {
        m_groupFoldingBarInstances = null;
        m_groupFoldingBarInfos = null;
        m_device = null;
    }
}
