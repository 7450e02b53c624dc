/*
 * Wraps a ShareParametersModel in a device task, so its writes run under the task machinery with
 * the given validation and result handlers.
 */
package de.galrivio.sopas.etlogic.tasks.sharewithgroup;

import de.galrivio.sopas.etlogic.tasks.DeviceTask;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler;
import de.galrivio.sopas.one.toolkit.fx.progress.IValidationHandler;
import de.galrivio.sopas.resources.ResourceDriver;

public class ShareParameterTask extends DeviceTask<ShareParametersModel> {
  private static final ResourceDriver RES = ResourceDriver.getResourceDriver(ShareParameterTask.class);
  private ShareParametersModel m_model;

  public ShareParameterTask(IETDevice device, ShareParametersModel model, IValidationHandler validationHandler, IResultHandler<ShareParametersModel> resultHandler) {
    super(device, RES.getString("ShareParameterTask.title"), false, validationHandler, resultHandler);
    m_model = model;
  }

  @Override
  protected ShareParametersModel doWork() throws Exception {
    // The same model is returned after execute, so the result handler receives the targets along
    // with their selection state.
    m_model.execute();
    return m_model;
  }

}
