/*
 * Resets one device to factory defaults as a device task. A validation handler asks the user to
 * confirm through the device's message box handler. doWork looks up the set-factory-defaults
 * feature in the device's model context and calls it with a parameter built from the device's
 * model executor and model. A result handler reports success or failure in a message box. Both
 * handlers are static nested classes sharing only the message box handler and the resource bundle.
 */
package de.galrivio.sopas.etlogic.tasks.factorydefaults;

import de.galrivio.sopas.etlogic.modelcontext.FeatureType;
import de.galrivio.sopas.etlogic.tasks.DeviceTask;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.MessageBoxContent;
import de.galrivio.sopas.etlogic.tasks.common.MessageOption;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.idefix.model.api.DFXReturnCode;
import de.galrivio.sopas.idefix.model.api.feature.DFXSetFactoryDefaultsReturnCode;
import de.galrivio.sopas.idefix.model.api.feature.IDFXFeature;
import de.galrivio.sopas.idefix.model.api.feature.IDFXSetFactoryDefaultsParameter;
import de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler;
import de.galrivio.sopas.one.toolkit.fx.progress.IValidationHandler;
import de.galrivio.sopas.resources.ResourceDriver;

public class SetFactoryDefaultsTask extends DeviceTask<DFXReturnCode<DFXSetFactoryDefaultsReturnCode>>
{
    /**
     * Confirmation step: shows a question naming the device label with the cancel button hidden
     * and blocks until it is answered. Only YES lets the task run; any other option stops it, and
     * an InterruptedException from waiting propagates out of isValid.
     */
    private static class ValidationHandler implements IValidationHandler
    {
        private final IMessageBoxHandler m_messageBoxHandler;

        private final String m_label;

        public ValidationHandler(final IMessageBoxHandler messageBoxHandler, final String label)
        {
            m_messageBoxHandler = messageBoxHandler;
            m_label = label;
        }

        @Override
        public boolean isValid() throws InterruptedException
        {
            MessageOption option = m_messageBoxHandler.handleAndWait(MessageBoxContent.QuestionBuilder.create()
                                                                     .dialogTitle(RES.getString("SetFactoryDefaultsTask.title"))
                                                                     .title(RES.getString("SetFactoryDefaultsTask.question.title"))
                                                                     .message(RES.getMessage("SetFactoryDefaultsTask.question.message", m_label))
                                                                     .hideCancel()
                                                                     .build());

            if (option == MessageOption.YES)
            {
                return true;
            }
            return false;
        }
    }

    /**
     * Maps the feature's return code to a message. SUCCESS shows an info box. Every other code is
     * passed to handleException with the exception carried in the result, so failures reported by
     * the device and thrown failures end in the same error box.
     */
    private static class ResultHandler implements IResultHandler<DFXReturnCode<DFXSetFactoryDefaultsReturnCode>>
    {
        private final IMessageBoxHandler m_messageBoxHandler;

        public ResultHandler(final IMessageBoxHandler messageBoxHandler)
        {
            m_messageBoxHandler = messageBoxHandler;
        }

        @Override
        public void handleResult(final DFXReturnCode<DFXSetFactoryDefaultsReturnCode> result)
        {
            switch (result.getReturnCode())
            {
                case SUCCESS:
                    m_messageBoxHandler.handle(MessageBoxContent.InfoBuilder.create()
                                               .dialogTitle(RES.getString("SetFactoryDefaultsTask.title"))
                                               .title(RES.getString("SetFactoryDefaultsTask.success.title"))
                                               .message(RES.getString("SetFactoryDefaultsTask.success.message"))
                                               .build());
                    break;
                default:
                    // Passes false for the cancelled flag because a return code did arrive.
                    // handleException ignores the flag, so a cancelled task shows the same error
                    // box.
                    handleException(result.getException(), false);
            }
        }

        @Override
        public void handleException(final Exception exception, boolean isCancelled)
        {
            // The exception is attached as the box's details; title and message come from fixed
            // bundle keys.
            m_messageBoxHandler.handle(MessageBoxContent.ErrorBuilder.create()
                                       .dialogTitle(RES.getString("SetFactoryDefaultsTask.title"))
                                       .title(RES.getString("SetFactoryDefaultsTask.error.title"))
                                       .message(RES.getString("SetFactoryDefaultsTask.error.message"))
                                       .details(exception)
                                       .build());
        }
    }

    /**
     * Although it is declared after the nested classes, this static field is initialised with the
     * outer class, so the nested handlers can read it.
     */
    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(SetFactoryDefaultsTask.class);

    public SetFactoryDefaultsTask(final IETDevice device)
    {
        // The device label and message box handler are read from the device once, at construction,
        // and kept by the handlers.
        super(device,
              RES.getString("SetFactoryDefaultsTask.title"),
              false,
              new ValidationHandler(device.getMessageBoxHandler(), device.getLabel()),
              new ResultHandler(device.getMessageBoxHandler()));
    }

    @Override
    protected DFXReturnCode<DFXSetFactoryDefaultsReturnCode> doWork() throws Exception
    {
        // The feature is looked up by type and cast to the generic feature type whose call accepts
        // the factory-defaults parameter and yields the typed return code.
        IDFXFeature<IDFXSetFactoryDefaultsParameter, DFXReturnCode<DFXSetFactoryDefaultsReturnCode>> feature =
               (IDFXFeature<IDFXSetFactoryDefaultsParameter, DFXReturnCode<DFXSetFactoryDefaultsReturnCode>>) getDevice().getModelContext().getFeature(FeatureType.SET_FACTORY_DEFAULTS).get();
        // The device's return code becomes the task's result, which the result handler above
        // interprets.
        return feature.call(new SetFactoryDefaultsParameter(getDevice().getCoreDevice().getDeviceModelExecutor(),
                                                           getDevice().getModelContext().getModel()));
    }
}
