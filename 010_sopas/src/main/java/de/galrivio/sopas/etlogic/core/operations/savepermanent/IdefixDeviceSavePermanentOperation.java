package de.galrivio.sopas.etlogic.core.operations.savepermanent;

import de.galrivio.sopas.etlogic.modelcontext.FeatureImpl;
import de.galrivio.sopas.etlogic.modelcontext.FeatureType;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.MessageBoxContent;
import de.galrivio.sopas.etlogic.tasks.common.MessageOption;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.idefix.model.api.DFXModel;
import de.galrivio.sopas.idefix.model.api.DFXReturnCode;
import de.galrivio.sopas.idefix.model.api.feature.DFXSavePermanentReturnCode;
import de.galrivio.sopas.idefix.model.api.feature.IDFXFeature;
import de.galrivio.sopas.idefix.model.api.feature.IDFXFeatureParameter;
import de.galrivio.sopas.idefix.model.api.feature.IDFXSavePermanentParameter;
import de.galrivio.sopas.one.toolkit.fx.progress.ITaskProgressSupport;
import de.galrivio.sopas.resources.ResourceDriver;

import java.util.Iterator;

/**
 * This class represents the device save permanent operation for an idefix model.
 * 
 * @see SavePermanentOperation
 */
public class IdefixDeviceSavePermanentOperation extends SavePermanentOperation
{
    /** The used ResouceDriver */
    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(IdefixDeviceSavePermanentOperation.class);

    /**
     * Creates a new instance of this save permanent operation
     *
     * @param device
     *            the device for which the operation has to be executed
     * @param silent
     *            whether the operation runs without asking the user
     * @param msgBoxHandler
     *            the handler for the message boxes
     * @param progressSupport
     *            the progressSupport which is used while this operation is performed
     */
    public IdefixDeviceSavePermanentOperation(IETDevice device, boolean silent,
            IMessageBoxHandler msgBoxHandler, ITaskProgressSupport progressSupport)
    {
        super(device, silent, msgBoxHandler, progressSupport);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Void call()
        throws Exception
    {
        // Stays NO unless an enabled save permanent feature is found or the model reports that
        // saving is required.
        MessageOption l_savePermanent = MessageOption.NO;
        // Built once up front and handed to the feature, which reaches the device model executor
        // and the model through it.
        IDFXSavePermanentParameter l_savePermanentParameter = new SavePermanentParameter(
                this.getDevice().getCoreDevice().getDeviceModelExecutor(), this.getDevice().getModelContext().getModel());
        IDFXFeature<? extends IDFXFeatureParameter, ?> f;
        FeatureType l_featureType;
        // Every feature must be a FeatureImpl implementing IDFXFeature. Anything else fails the
        // casts with ClassCastException.
        Iterator<?> iterator = getDevice().getModelContext().getFeatures().iterator();
        while (iterator.hasNext())
        {
            f = (IDFXFeature<? extends IDFXFeatureParameter, ?>)iterator.next();
            l_featureType = ((FeatureImpl)f).getFeatureType();
            if (l_featureType == FeatureType.SAVE_PERMANENT)
            {
                // A disabled save permanent feature ends call without saving and without falling
                // back to the direct model call below.
                if (f.enabledProperty().get())
                {
                    l_savePermanent = MessageOption.YES;
                    // Show the question
                    if (!isSilent() && l_savePermanent == MessageOption.YES)
                    {
                        // In silent mode the question is skipped and the save runs directly.
                        l_savePermanent = obtainSavePermanentAnswerFromUser();
                    }
                    if (l_savePermanent == MessageOption.YES)
                    {
                        // The feature is called on the current thread. Any work on the device
                        // executor is left to the feature through the parameter.
                        DFXReturnCode<DFXSavePermanentReturnCode> l_featureReturn =
                            (DFXReturnCode<DFXSavePermanentReturnCode>)((FeatureImpl)f).call(
                                    l_savePermanentParameter);
                        // Any return code other than ERROR counts as success. ERROR rethrows the
                        // feature's own exception when it has one, so callers see the real cause.
                        if (l_featureReturn.getReturnCode() == DFXSavePermanentReturnCode.ERROR)
                        {
                            if (l_featureReturn.getException() != null)
                            {
                                throw l_featureReturn.getException();
                            }
                            else
                            {
                                throw new Exception(
                                        "Error not further specified by SavePermanentFeature callable.");
                            }
                        }
                    }
                }
                // Only the first save permanent feature is used
                return null;
            }
        }
        // No save permanent feature is present -> save permanent via direct model call
        DFXModel l_model = this.getDevice().getModelContext().getModel();
        // Without such a feature the model decides. It is only saved when it reports that saving
        // is required.
        l_savePermanent = l_model.isSavePermanentRequired() ? MessageOption.YES : MessageOption.NO;
        // Show the question
        if (!isSilent() && l_savePermanent == MessageOption.YES)
        {
            l_savePermanent = obtainSavePermanentAnswerFromUser();
        }
        if (l_savePermanent == MessageOption.YES)
        {
            // The save runs on the device model executor, and this thread blocks until it
            // finishes. Its failures surface from invokeAndWait.
            this.getDevice().getCoreDevice().getDeviceModelExecutor().invokeAndWait(() -> {
                l_model.doSavePermanent();
                return null;
            });
        }
        return null;
    }

    /**
     * Shows the save permanent question box to the user.
     *
     * @return the user decision for save permanent
     */
    private MessageOption obtainSavePermanentAnswerFromUser()
    {
        // Cancel is hidden and YES is the default option.
        MessageBoxContent l_savePermanentQuestion = MessageBoxContent.QuestionBuilder
            .create()
            .dialogTitle(RES.getString("SavePermanentOperation.question.title"))
            .hideCancel()
            .defaultOption(MessageOption.YES)
            .message(RES.getString("SavePermanentOperation.question.text"))
            .title(RES.getString("SavePermanentOperation.question.dialogtitle"))
            .build();
        // The question goes through the device's own message box handler, not the one given to the
        // constructor. handleAndWait blocks until the user answers, and only YES leads to saving.
        return getDevice().getMessageBoxHandler().handleAndWait(l_savePermanentQuestion);
    }
}
