/*
 * Runs the set-application-defaults feature on one device as a task with a confirmation step
 * before it and a result dialog after it. The validation handler shows a yes/no question naming
 * the device label and blocks until the user answers; isValid is true only for YES. doWork looks
 * the feature up in the device's model context and calls it with a parameter built from the core
 * device's executor and the model. The result handler shows an info box on SUCCESS. For any other
 * return code, and for any failure that was not a cancellation, it shows an error box carrying the
 * exception.
 */
package de.galrivio.sopas.etlogic.tasks.applicationdefaults;

import de.galrivio.sopas.etlogic.modelcontext.FeatureType;
import de.galrivio.sopas.etlogic.tasks.DeviceTask;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.MessageBoxContent;
import de.galrivio.sopas.etlogic.tasks.common.MessageOption;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.idefix.model.api.DFXReturnCode;
import de.galrivio.sopas.idefix.model.api.feature.DFXSetApplicationDefaultsReturnCode;
import de.galrivio.sopas.idefix.model.api.feature.IDFXFeature;
import de.galrivio.sopas.idefix.model.api.feature.IDFXSetApplicationDefaultsParameter;
import de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler;
import de.galrivio.sopas.one.toolkit.fx.progress.IValidationHandler;
import de.galrivio.sopas.resources.ResourceDriver;

public class SetApplicationDefaultsTask // 
  extends DeviceTask<DFXReturnCode<DFXSetApplicationDefaultsReturnCode>> {

  /**
   * Maps the feature's return code to a dialog: SUCCESS gives the info box, and every other code
   * goes through handleException.
   */
  private static class ResultHandler implements IResultHandler<DFXReturnCode<DFXSetApplicationDefaultsReturnCode>> {

    private final IMessageBoxHandler m_messageBoxHandler;

    public ResultHandler(IMessageBoxHandler messageBoxHandler) {
      m_messageBoxHandler = messageBoxHandler;
    }

    @Override
    public void handleResult(DFXReturnCode<DFXSetApplicationDefaultsReturnCode> result) {

      switch (result.getReturnCode()) {
        case SUCCESS:

          m_messageBoxHandler.handle(MessageBoxContent.InfoBuilder.create()//
            .dialogTitle(RES.getString("SetApplicationDefaultsTask.title"))//
            .title(RES.getString("SetApplicationDefaultsTask.success.title"))//
            .message(RES.getString("SetApplicationDefaultsTask.success.message"))//
            .build());

          break;

        default:

          // Passing false means a non-success return code is never treated as a cancellation, so
          // the error box is always shown, with the result's exception as details.
          handleException(result.getException(), false);

          break;
      }
    }

    @Override
    public void handleException(Exception exception, boolean isCancelled) {

      // A cancelled task ends silently, with no box shown.
      if (!isCancelled) {

        m_messageBoxHandler.handle(MessageBoxContent.ErrorBuilder.create()//
          .dialogTitle(RES.getString("SetApplicationDefaultsTask.title"))//
          .title(RES.getString("SetApplicationDefaultsTask.error.title"))//
          .message(RES.getString("SetApplicationDefaultsTask.error.message"))//
          .details(exception)//
          .build());
      }
    }
  }

  /**
   * Static so that the static nested handlers can read the same resource strings as the
   * constructors; all dialogs here reuse the same dialog-title key.
   */
  private static final ResourceDriver RES = ResourceDriver.getResourceDriver(SetApplicationDefaultsTask.class);

  public SetApplicationDefaultsTask(IETDevice device) {
    // Uses the device's own message box handler; the other constructor lets a caller pass a
    // different one, such as a DerivingMessageBoxHandler with another title.
    this(device, device.getMessageBoxHandler());
  }

  public SetApplicationDefaultsTask(IETDevice device, IMessageBoxHandler messageBoxHandler) {
    super(//
      device, //
      RES.getString("SetApplicationDefaultsTask.title"), //
      false, //
      new ValidationHandler(messageBoxHandler, device.getLabel()), //
      new ResultHandler(messageBoxHandler));
  }

  @Override
  protected DFXReturnCode<DFXSetApplicationDefaultsReturnCode> doWork() throws Exception {

    IDFXFeature<IDFXSetApplicationDefaultsParameter, DFXReturnCode<DFXSetApplicationDefaultsReturnCode>> l_feature;

    // The cast is unchecked: if the feature registered under SET_APPLICATION_DEFAULTS has other
    // type arguments, nothing fails here, only later where the parameter or the result is used.
    l_feature = (IDFXFeature<IDFXSetApplicationDefaultsParameter, DFXReturnCode<DFXSetApplicationDefaultsReturnCode>>) getDevice().getModelContext().getFeature(FeatureType.SET_APPLICATION_DEFAULTS).get();

    // A new parameter is built on every run from the executor and model the device holds at that
    // moment.
    return l_feature.call(new SetApplicationDefaultsParameter( //
      getDevice().getCoreDevice().getDeviceModelExecutor(), //
      getDevice().getModelContext().getModel()));
  }

  /**
   * Confirmation step: hideCancel leaves the user only the yes and no answers, and handleAndWait
   * blocks the calling thread until one is chosen.
   */
  private static class ValidationHandler implements IValidationHandler {

    private final IMessageBoxHandler m_messageBoxHandler;
    private final String m_label;

    public ValidationHandler(IMessageBoxHandler messageBoxHandler, String label) {
      m_messageBoxHandler = messageBoxHandler;
      m_label = label;
    }

    @Override
    public boolean isValid() throws InterruptedException {

      MessageOption l_messageOption;

      l_messageOption = m_messageBoxHandler.handleAndWait(//
        MessageBoxContent.QuestionBuilder.create()//
          .dialogTitle(RES.getString("SetApplicationDefaultsTask.title"))//
          .title(RES.getString("SetApplicationDefaultsTask.question.title"))//
          .message(RES.getMessage("SetApplicationDefaultsTask.question.message", m_label))//
          .hideCancel()//
          .build());

      // Any answer other than YES counts as not confirmed.
      return l_messageOption == MessageOption.YES;
    }
  }
}
