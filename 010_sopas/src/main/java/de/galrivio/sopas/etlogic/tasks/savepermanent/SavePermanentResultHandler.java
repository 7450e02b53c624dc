/*
 * Turns the outcome of a single permanent save into a dialog that names the device. Success gives
 * an info box, and failure gives an error box with the exception details. Both dialogs use
 * handleAndWait, so the calling thread is held until the user closes them.
 */
package de.galrivio.sopas.etlogic.tasks.savepermanent;

import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.MessageBoxContent;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler;
import de.galrivio.sopas.resources.ResourceDriver;

public class SavePermanentResultHandler implements IResultHandler<Void> {
	private static final ResourceDriver RES = ResourceDriver.getResourceDriver(SavePermanentResultHandler.class);
  private final IETDevice m_device;
	private final IMessageBoxHandler m_msgBoxHandler;

	public SavePermanentResultHandler(IMessageBoxHandler msgBoxHandler, IETDevice device) {
	  this.m_msgBoxHandler = msgBoxHandler;
	  this.m_device = device;
	}

  @Override
  public void handleResult(Void result) {
    String l_dlgTitle = RES.getString("SaveAllPermanentTask.title");
    String l_title = RES.getString("SavePermanentTask.success.title");
    // The device label is placed into the success text, so each dialog says which device was
    // saved.
    String l_message = RES.getMessage("SavePermanentTask.success.msg", m_device.getLabel());
    MessageBoxContent l_msgContent = MessageBoxContent.InfoBuilder.create().dialogTitle(l_dlgTitle).title(l_title).message(l_message).build();    
    m_msgBoxHandler.handleAndWait(l_msgContent);
  }

  @Override
  public void handleException(Exception e, boolean isCancelled) {
    // A cancelled save shows nothing; only failures that were not cancellations reach the error
    // dialog.
    if (isCancelled)
      return;
    
    String l_dlgTitle = RES.getString("SaveAllPermanentTask.title");
    String l_title = RES.getString("SavePermanentTask.error.title");
    String l_message = RES.getMessage("SavePermanentTask.error.msg", m_device.getLabel());
    // The exception itself is attached as details, next to the message that names the device.
    MessageBoxContent l_msgContent = MessageBoxContent.ErrorBuilder.create().dialogTitle(l_dlgTitle).title(l_title).message(l_message).details(e).build();

    m_msgBoxHandler.handleAndWait(l_msgContent);
  }

}
