/*
 * Opens the IP settings dialog for one device and reacts to each result its model reports. The
 * constructor hands this controller to IPConfigModel as its result handler, so the model's results
 * come back through doHandleResult. There, a null result reopens the plain dialog. A result
 * carrying message box content reopens the dialog with that message. A result for a device that
 * was not found shows a warning whose wording depends on whether DHCP or manual settings were
 * applied.
 */
package de.galrivio.sopas.et.ipconfig;

import de.galrivio.sopas.etlogic.ipconfig.ConfigResult;
import de.galrivio.sopas.etlogic.ipconfig.IPConfigModel;
import de.galrivio.sopas.etlogic.tasks.common.FXMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.MessageBoxContent;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.one.toolkit.fx.dialog.DialogOption;
import de.galrivio.sopas.one.toolkit.fx.progress.FXResultHandler;
import de.galrivio.sopas.resources.ResourceDriver;

import javafx.stage.Window;

public class IPConfigController extends FXResultHandler<ConfigResult> {

    /** Access point to i18n */
    protected static final ResourceDriver RES = ResourceDriver.getResourceDriver(IPConfigController.class);

    private final IPConfigModel m_model;
    private final Window m_owner;


    public IPConfigController(IETDevice device, Window owner) {
        // The model receives this handler, which ties its results to doHandleResult below.
        m_model = new IPConfigModel(device, this);
        m_owner = owner;
    }

    public DialogOption showDialog() {
        IPConfigDialog l_dialog = new IPConfigDialog(m_owner, m_model);

        return l_dialog.showModal();
    }

    @Override
    protected void doHandleResult(ConfigResult result) {
        if(result == null) {
            // Open dialog without any message
            showDialog();
        } else if(result.getMessageBoxContent() != null) {
            IPConfigDialog l_dialog = new IPConfigDialog(m_owner, m_model, result.getMessageBoxContent());
            l_dialog.showModal();
        } else if(!result.isDeviceFound()) {
            MessageBoxContent.WarningBuilder l_messageBuilder = MessageBoxContent.WarningBuilder.create().dialogTitle(RES.getString("error.device.notfound.dialogTitle"));

            l_messageBuilder.title(RES.getString("error.device.notfound.title"));
            if(result.getChangeActionType() == ConfigResult.IPChangeActionType.DHCP) {
                l_messageBuilder.detailsTxt(RES.getMessage("error.device.notfound.details.dhcp", new Object[] {m_model.getDeviceLabel()}));
                l_messageBuilder.message(RES.getMessage("error.device.notfound.message.dhcp", new Object[] {m_model.getDeviceLabel()}));
            } else {
                // The manual wording also names the address the model holds, in textual form.
                l_messageBuilder.detailsTxt(RES.getMessage("error.device.notfound.details.manual", new Object[] {m_model.getDeviceLabel(), m_model.getIpAddress().getHostAddress()}));
                l_messageBuilder.message(RES.getMessage("error.device.notfound.message.manual", new Object[] {m_model.getDeviceLabel(), m_model.getIpAddress().getHostAddress()}));
            }

            new FXMessageBoxHandler(m_owner).handle(l_messageBuilder.build());
        }
    }

    @Override
    protected void doHandleException(Exception exception, boolean isCancelled) {
        // Adds nothing to the inherited exception handling.
        super.doHandleException(exception, isCancelled);
    }
}
