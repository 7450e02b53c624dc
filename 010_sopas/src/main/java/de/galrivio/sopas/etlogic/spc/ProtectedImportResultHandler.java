/*
 * Closes the device-model import that ProtectedDeviceImportTask opened, once the task has
 * finished. On success it reports either a clean result or warnings built from the conflicts the
 * task stored on the device. On failure it reports an error to the model and shows an error box.
 * Model calls run through the device's model executor with invokeAndWait and happen only when the
 * device has a model context. Interruptions and failures there are only logged.
 */
package de.galrivio.sopas.etlogic.spc;

import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.MessageBoxContent;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.idefix.model.api.DFXTaskResult;
import de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler;
import de.galrivio.sopas.resources.ResourceDriver;

import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ProtectedImportResultHandler implements IResultHandler<Void> {

    private static final Logger LOG = Logger.getLogger(ProtectedImportResultHandler.class.getName());
    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(ProtectedImportResultHandler.class);

    private final IMessageBoxHandler m_messageBoxHandler;
    private final IETDevice m_device;

    public ProtectedImportResultHandler(IMessageBoxHandler messageBoxHandler, IETDevice device) {
        m_device = device;
        m_messageBoxHandler = messageBoxHandler;
    }

    /**
     * If the conflict list is empty the result is SUCCESS with no details. Otherwise it is
     * COMPLETED_WITH_WARNINGS, with the conflicts converted by ImportConflict.
     */
    @Override
    public void handleResult(Void result) {
        if (m_device.hasModelContext()) {
            try {
                if (m_device.getConflictingParameters().isEmpty()) {
                    m_device.getCoreDevice().getDeviceModelExecutor().invokeAndWait(() -> {
                        m_device.getModelContext().getModel().endImportFromFile(DFXTaskResult.SUCCESS, null);
                        return null;
                    });
                } else {
                    m_device.getCoreDevice().getDeviceModelExecutor().invokeAndWait(() -> {
                        m_device.getModelContext().getModel().endImportFromFile(DFXTaskResult.COMPLETED_WITH_WARNINGS, ImportConflict.convertReadingConflicts(m_device.getConflictingParameters()));
                        return null;
                    });
                }
            } catch (InterruptedException | ExecutionException e) {
                LOG.log(Level.SEVERE, "Interrupt while executing the model callback.", e);
            }
        }
    }

    /**
     * A cancelled task or a null exception does nothing here: the model import is not ended and no
     * message box is shown.
     */
    @Override
    public void handleException(Exception exception, boolean isCancelled) {
        if (!isCancelled && exception != null) {

            if (m_device.hasModelContext()) {
                try {
                    m_device.getCoreDevice().getDeviceModelExecutor().invokeAndWait(() -> {
                        m_device.getModelContext().getModel().endImportFromFile(DFXTaskResult.ERROR, null);
                        return null;
                    });
                } catch (InterruptedException | ExecutionException e) {
                    LOG.log(Level.SEVERE, "Interrupt while executing the model callback.", e);
                }
            }

            // The box's message is the exception's own message, and the full exception is attached
            // as details.
            final MessageBoxContent l_messageBoxContent
                    = MessageBoxContent.ErrorBuilder.create()
                            .dialogTitle(RES.getMessage("protecteddeviceimport.task.title"))
                            .title(RES.getString("protecteddeviceimport.failed"))
                            .message(exception.getMessage())
                            .details(exception)
                            .build();
            m_messageBoxHandler.handle(l_messageBoxContent);
        }
    }
}
