/*
 * Exposes the status view control group description from the package's sUDD VisualizeData;
 * initialize captures it once and terminate clears it.
 */
package de.galrivio.sopas.devices.extender.sudd;

import de.galrivio.sopas.framework.common.repository.IPackageEntity;
import de.galrivio.sopas.framework.sudd.vid.VidInfo;
import de.galrivio.sopas.framework.sudd.vid.controlgroup.ControlGroupInfo;

public class StatusViewExtender implements IStatusViewExtender {

    private ControlGroupInfo m_controlGroupInfo;

    @Override
    public void initialize(IPackageEntity packageEntity) {
        ISUddExtender l_sUddExtender = (ISUddExtender) packageEntity.getExtender(ISUddExtender.EXTENDER);
        VidInfo l_vidInfo = l_sUddExtender.getVidInfo();
        // Without VisualizeData the field stays null on a fresh instance, and getControlGroupInfo
        // returns null.
        if (l_vidInfo != null) {
            m_controlGroupInfo = l_vidInfo.getStatusViewControlGroupInfo();
        }
    }

    @Override
    public void terminate() {
        m_controlGroupInfo = null;
    }

    @Override
    public ControlGroupInfo getControlGroupInfo() {
        return m_controlGroupInfo;
    }
}
