/*
 * Turns ShowHelpTask failures into user feedback. A normal result needs no action. An exception
 * that is neither null nor caused by cancellation becomes an error box naming the device's label.
 */
package de.galrivio.sopas.etlogic.tasks;

import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.MessageBoxContent;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler;
import de.galrivio.sopas.resources.ResourceDriver;

/**
 * A resulthandler for an instance of ShowHelpTask
 */
class ShowHelpResultHandler implements IResultHandler<Void>{

	private static final ResourceDriver RES = ResourceDriver.getResourceDriver(ShowHelpResultHandler.class); 

	private final IMessageBoxHandler m_messageBoxHandler;
	/**
	 * Used only for its label in the error text.
	 */
	private IETDevice m_device;

	/**
	 * Creates a ShowHelpResultHandler object as a helper class
	 * for an instance of ShowHelpTask.
	 */
	ShowHelpResultHandler(IMessageBoxHandler messageBoxHandler, IETDevice device) {
		m_messageBoxHandler = messageBoxHandler;
		m_device = device;
	}

	/** @see de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler#handleResult(java.lang.Object) */
	@Override
	public void handleResult(Void result) {
	}

	/** @see de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler#handleException(java.lang.Exception, boolean) */
	@Override
	public void handleException(Exception exception, boolean isCancelled) {
		// Cancellation or a missing exception shows no dialog.
		if (isCancelled || exception == null) {
			return;
		}                                        	
		// The message includes m_device.getLabel(), so the device must be non-null whenever an
		// error is reported.
		MessageBoxContent l_messageBoxContent = MessageBoxContent.ErrorBuilder.create()
				.dialogTitle(RES.getMessage("ShowHelpTask.title"))
				.title(RES.getString("ShowHelpTask.errors.general.title"))
				.message(RES.getMessage("ShowHelpTask.errors.general.message", m_device.getLabel()))
				.build();
		m_messageBoxHandler.handle(l_messageBoxContent);
	}
}
