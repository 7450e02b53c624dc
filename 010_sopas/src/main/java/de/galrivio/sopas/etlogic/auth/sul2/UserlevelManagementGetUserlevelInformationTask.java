/*
 * Reads the userlevel information from the device as a LocalTask. It posts a status line naming
 * the device and its location, then calls the device's get-userlevel-information operation. The
 * list goes to the result handler given at construction.
 */
package de.galrivio.sopas.etlogic.auth.sul2;

import de.galrivio.sopas.device.api.Cola2UserlevelInformation;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler;
import de.galrivio.sopas.one.toolkit.fx.progress.LocalTask;
import de.galrivio.sopas.resources.ResourceDriver;

import java.util.List;

public class UserlevelManagementGetUserlevelInformationTask extends LocalTask<List<Cola2UserlevelInformation>> {
    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(UserlevelManagementGetUserlevelInformationTask.class);

    private final IETDevice m_device;

    public UserlevelManagementGetUserlevelInformationTask(IETDevice device, IResultHandler<List<Cola2UserlevelInformation>> resultHandler,
            IMessageBoxHandler msgBoxHandler) {
        // The title comes from the resources.
        this(RES.getString("UserlevelManagementGetUserlevelInformationTask.title"), device, resultHandler);
    }

    private UserlevelManagementGetUserlevelInformationTask(String title, IETDevice device,
            IResultHandler<List<Cola2UserlevelInformation>> resultHandler) {
        super(title, true, resultHandler);
        m_device = device;
    }

    @Override
    protected List<Cola2UserlevelInformation> doWork() throws Exception {
        String l_deviceName = m_device.getIdent().getName();
        String l_locationName = m_device.getLocationName();

        String l_message = RES.getString("UserlevelManagementGetUserlevelInformationTask.message.loading.userlevels");
        // The status text has the form "device name (location): text", the same as in the other
        // userlevel tasks.
        updateMessage(l_deviceName + " (" + l_locationName + "): " + l_message);

        // The operation result is returned unchanged. Exceptions from call propagate out of
        // doWork.
        return m_device.getOperationFactory().createGetUserlevelInformationOperation()
                .call();
    }
}
