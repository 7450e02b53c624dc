/*
 * Intercepts browser download requests for a device's web UI. When the device is offline, it shows
 * an error message box and cancels the download. Otherwise it hands the request to the wrapped
 * callback.
 */
package de.galrivio.sopas.framework.ui;

import com.teamdev.jxbrowser.browser.callback.StartDownloadCallback;

import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.etlogic.tasks.common.MessageBoxContent;
import de.galrivio.sopas.resources.ResourceDriver;

import java.util.Objects;
import java.util.function.Consumer;

public class WebUiDownloadHandler implements StartDownloadCallback {

	private static final ResourceDriver RES =
			ResourceDriver.getResourceDriver(WebUiDownloadHandler.class);
	
	private final StartDownloadCallback m_delegate;
	private final Consumer<MessageBoxContent> m_messageBoxHandler;
	private final IDADevice m_device;
	
	public WebUiDownloadHandler(
			IDADevice device,
			StartDownloadCallback delegate,
			Consumer<MessageBoxContent> messageBoxContentHandler) {
		m_device = Objects.requireNonNull(device, "device is null");
		m_delegate = Objects.requireNonNull(delegate, "delegate is null");
		m_messageBoxHandler = Objects.requireNonNull(messageBoxContentHandler, "messageBoxHandler is null");
	}

	@Override
	public void on(StartDownloadCallback.Params params, StartDownloadCallback.Action action) {
		if (!m_device.isOnline()) {
			// The message consumer is invoked before cancelling, so the user sees the reason for
			// the refusal.
			m_messageBoxHandler.accept(
					MessageBoxContent.ErrorBuilder.create()
							.dialogTitle(RES.getString("WebUiDownloadHandler.error.title"))
							.title(RES.getString("WebUiDownloadHandler.error.titlebar"))
							.message(RES.getString("WebUiDownloadHandler.error.messages.deviceoffline"))
					.build()
			);
			// The request is cancelled and the method returns, so the delegate never sees a
			// download for an offline device.
			action.cancel();
			return;
		}
		
		// For an online device all download behaviour, such as where the file is saved, is left to
		// the delegate.
		m_delegate.on(params, action);
	}

}
