/*
 * Holds a device package's SimpleUI settings, read once in initialize from the sUDD VisualizeData.
 * These are the group folding bar name, the always-open pages, the task help id, and the context
 * help and forced-start flags. Pages whose device page the "DevicePages" extender does not know
 * are dropped at that point. Creating the SimpleUI folding bar is delegated to the GroupFoldingBar
 * extender under the stored name. If the VisualizeData or its SimpleUIInfo is missing, the fields
 * keep their defaults: no pages, no bar name, null help id and both flags false.
 */
package de.galrivio.sopas.devices.extender.sudd;

import de.galrivio.sopas.framework.common.repository.IPackageEntity;
import de.galrivio.sopas.framework.common.repository.extender.IExtender;
import de.galrivio.sopas.framework.common.resources.Resources;
import de.galrivio.sopas.framework.frontend.devicepage.dynamic.IDevicePageExtender;
import de.galrivio.sopas.framework.frontend.groupfoldingbar.ETGroupFoldingBar;
import de.galrivio.sopas.framework.sudd.vid.VidInfo;
import de.galrivio.sopas.framework.sudd.vid.simpleui.AlwaysOpenPageInfo;
import de.galrivio.sopas.framework.sudd.vid.simpleui.SimpleUIInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Default implementation for ISimpleUiExtender.
 * 
 *
 */
public class SimpleUiExtender implements IExtender, ISimpleUiExtender {

    private static final Logger LOG = Logger.getLogger(SimpleUiExtender.class.getName());

    private IGroupFoldingBarExtender m_gfbExtender;

    private String m_gfbName;

    private List<AlwaysOpenPageInfo> m_pageInfos;

    private String m_taskHelpId;

    private boolean m_contextHelpVisible;

    private boolean m_forceSimpleUI = false;

    /**
     * {@inheritDoc}
     */
    @Override
    public void initialize(IPackageEntity packageEntity) {

        ISUddExtender l_sUddExtender = (ISUddExtender) packageEntity.getExtender(ISUddExtender.EXTENDER);
        VidInfo l_vidInfo = l_sUddExtender.getVidInfo();
        // Needed only to filter the always-open pages below; it is consulted once per page.
        IDevicePageExtender l_devicePageExtender = (IDevicePageExtender) packageEntity
                .getExtender("DevicePages"); //$NON-NLS-1$

        if (l_vidInfo != null) {
            SimpleUIInfo l_simpleUIInfo = l_vidInfo.getSimpleUIInfo();
            if (l_simpleUIInfo != null) {
                m_gfbName = l_simpleUIInfo.getGroupFoldingBarName();
                m_pageInfos = new ArrayList<AlwaysOpenPageInfo>();
                // filter pages that do not exist
                for (final AlwaysOpenPageInfo l_devicePageInfo : l_simpleUIInfo.getAlwaysOpenPages()) {
                    // Example: with always-open pages "A" and "B" where only "A" exists as a
                    // device page, m_pageInfos holds just "A".
                    if (l_devicePageExtender.devicePageExists(l_devicePageInfo.getDevicePageName())) {
                        m_pageInfos.add(l_devicePageInfo);
                    }
                }

                if (l_simpleUIInfo.getTaskHelpResourceKey() != null) {
                    // The key is resolved against this package's resources, so m_taskHelpId holds
                    // the resolved text rather than the key.
                    m_taskHelpId = Resources.getText(packageEntity, l_simpleUIInfo.getTaskHelpResourceKey());
                } else {
                    m_taskHelpId = null;
                }

                m_contextHelpVisible = l_simpleUIInfo.isContextHelpVisible();
                m_forceSimpleUI = l_simpleUIInfo.isForceSimpleUI();
            }
        } else {
            // no VisualizeData information available
            LOG.log(Level.INFO, "No SimpleUIInfo available."); //$NON-NLS-1$
        }

        // Fetched whether or not SimpleUI info exists; createGroupFoldingBar uses it only when a
        // bar name was read.
        m_gfbExtender = (IGroupFoldingBarExtender) packageEntity.getExtender(IGroupFoldingBarExtender.EXTENDER);

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<AlwaysOpenPageInfo> getAlwaysOpenPages() {
        if ((m_pageInfos == null) || (m_pageInfos.isEmpty())) {
            // Covers both the case where initialize found no SimpleUI info and the case where
            // every page was filtered out.
            return Collections.unmodifiableList(Collections.<AlwaysOpenPageInfo> emptyList());
        }

        // Callers get a read-only copy, so they cannot alter m_pageInfos, and later changes to
        // m_pageInfos do not reach a list already returned.
        List<AlwaysOpenPageInfo> l_pages = new ArrayList<AlwaysOpenPageInfo>();
        l_pages.addAll(m_pageInfos);
        return Collections.unmodifiableList(l_pages);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ETGroupFoldingBar createGroupFoldingBar() {
        if (m_gfbName != null) {
            // Returns null when the folding bar extender has no description under this name.
            return m_gfbExtender.createGroupFoldingBar(m_gfbName);
        }

        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isContextHelpVisible() {
        return m_contextHelpVisible;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isForceSimpleUI() {
        return m_forceSimpleUI;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void terminate() {
        m_gfbExtender = null;
        m_gfbName = null;
        m_pageInfos = null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getTaskHelpID() {
        return m_taskHelpId;
    }

}
