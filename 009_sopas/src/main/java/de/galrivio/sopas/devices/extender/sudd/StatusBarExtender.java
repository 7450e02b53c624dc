/*
 * Exposes the status bar control description from the package's sUDD VisualizeData; initialize
 * captures it once and terminate clears it.
 */
package de.galrivio.sopas.devices.extender.sudd;

import de.galrivio.sopas.framework.common.repository.IPackageEntity;
import de.galrivio.sopas.framework.sudd.vid.VidInfo;
import de.galrivio.sopas.framework.sudd.vid.devicepages.ControlInfo;

/**
 * The implementation of the Status Bar extender.
 *
 */
public class StatusBarExtender implements IStatusBarExtender {
    /**
     * The control info for the status bar.
     */
    private ControlInfo m_controlInfo;


    /**
     * {@inheritDoc}
     */
    @Override
    public void initialize(IPackageEntity packageEntity) {

        ISUddExtender l_sUddExtender = (ISUddExtender) packageEntity.getExtender(ISUddExtender.EXTENDER);
        VidInfo l_vidInfo = l_sUddExtender.getVidInfo();
        // Without VisualizeData the field is left as it was, null on a fresh instance, so
        // getControlInfo returns null.
        if (l_vidInfo != null) {
            m_controlInfo = l_vidInfo.getStatusBarControlInfo();
        }
    }

    @Override
    public ControlInfo getControlInfo() {
        return m_controlInfo;
    }

    @Override
    public void terminate() {
        m_controlInfo = null;
    }
}
