/*
 * Packs one project device into a protected SPC container file, along with the target-device
 * settings chosen by the caller. doWork finds the device's project entry by its core UID, puts the
 * target device on that entry's persistence info, and wraps the info in ETSettings. It writes
 * those settings as the "ETSettings.xml" contribution, then writes the device's own data with its
 * description. ProtectedDeviceImportTask later opens that same contribution name and checks it.
 */
package de.galrivio.sopas.etlogic.spc;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.etlogic.project.Project;
import de.galrivio.sopas.etlogic.tasks.DeviceTask;
import de.galrivio.sopas.framework.VersionInfo;
import de.galrivio.sopas.framework.device.model.api.ICoreDevice;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler;
import de.galrivio.sopas.scl.IDeviceDescription;
import de.galrivio.sopas.zero.api.spc.ISpcAccess;
import de.galrivio.sopas.zero.api.spc.ISpcWriter;
import de.galrivio.sopas.zero.api.spc.SpcAccessFactory;

import java.io.File;
import java.io.InputStream;

public class ProtectedDeviceExportTask extends DeviceTask<Void> {
    private final File m_spc;
    private final TargetDevice m_targetDevice;

    public ProtectedDeviceExportTask(IETDevice device, IResultHandler<Void> resultHandler, File spc, TargetDevice targetDevice) {
        super(device, "ProtectedDeviceExport", resultHandler);

        m_spc = spc;
        m_targetDevice = targetDevice;
    }

    @Override
    protected Void doWork() throws Exception {
        ICoreDevice l_coreDevice = this.getDevice().getCoreDevice();
        IDeviceDescription l_description = l_coreDevice.getDescription();
        Long l_uid = l_coreDevice.getUID();

        // The core device's UID is the key into the project, and the project's entry is what
        // supplies the persistence info that the settings are built from.
        IETDevice l_etDevice = this.getProject().getETDeviceFromProjectByUID(l_uid);
        ETDeviceInfo l_deviceInfo = this.getProject().getDevicePersistence(l_etDevice);
        l_deviceInfo.setTargetDevice(m_targetDevice);
        ETSettings l_settings = new ETSettings(l_deviceInfo);

        ISpcAccess l_spcAccess = SpcAccessFactory.getInstance().createSpcAccess();
        // Both resources close in reverse order, so the settings stream closes before the writer
        // that holds the contribution. The creator text carries the tool's marketing version.
        try (ISpcWriter l_writer = l_spcAccess.createSpcWriter(m_spc, "SOPAS Engineering Tool [" + VersionInfo.getMarketingVersion() + "]")) {
            try (InputStream l_in = l_settings.createInputStream()) {
                // The contribution name must stay equal to the one createETSettings opens on
                // import, or the import cannot find its settings and fails.
                l_writer.addContribution("ETSettings.xml", l_in);
                l_writer.addDevice(l_coreDevice, l_description);
            }
        }

        return null;
    }

    private Project getProject() {
        return AppContext.getBean("Project", Project.class);
    }
}
