package de.galrivio.sopas.framework.device.view;

import de.galrivio.sopas.etlogic.auth.LoginResult;
import de.galrivio.sopas.etlogic.auth.SlotCredentials;
import de.galrivio.sopas.etlogic.tasks.common.Credentials;
import de.galrivio.sopas.etlogic.tasks.common.DecisionBoxContent;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.MessageBoxContent;
import de.galrivio.sopas.etlogic.tasks.common.MessageOption;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Message box handler that can dynamically switch between a device
 * specific window handler and a default one for the framework.
 * 
 */
class AutomaticMessageHandler implements IMessageBoxHandler {

	/**
	 * Held weakly so this handler does not keep the device alive; once the device is gone, every
	 * call goes to the framework handler.
	 */
	private final WeakReference<IETDevice> m_deviceRef;
	private final IMessageBoxHandler m_frameworkWindowHandler;
	/**
	 * Set after construction and read on every call, so a handler set later takes effect for the
	 * next message.
	 */
	private IMessageBoxHandler m_deviceWindowHandler;
	
	AutomaticMessageHandler(IETDevice device, IMessageBoxHandler frameworkWindowHandler) {
		m_deviceRef = new WeakReference<>(device);
		m_frameworkWindowHandler = frameworkWindowHandler;
	}
	
	/**
	 * Returns the default message handler for the framework.
	 * @return Message handler.
	 */
	IMessageBoxHandler getFrameworkWindowHandler() {
		return m_frameworkWindowHandler;
	}
	/**
	 * Sets the message handler for the device specific window.
	 * @param deviceWindowHandler Message handler for the window.
	 */
	void setDeviceWindowHandler(IMessageBoxHandler deviceWindowHandler) {
		m_deviceWindowHandler = deviceWindowHandler;
	}
	/**
	 * Returns the message handler for the device window.
	 * @return Message handler. May be {@code null}.
	 */
	IMessageBoxHandler getDeviceWindowHandler() {
		return m_deviceWindowHandler;
	}
	@Override
	public void handle(MessageBoxContent messageBoxContent) {
		// The target is chosen again on each call, so opening or closing the device window changes
		// where the next message goes.
		if (isDeviceWindowOpen()) {
			m_deviceWindowHandler.handle(messageBoxContent);
		} else {
			m_frameworkWindowHandler.handle(messageBoxContent);
		}
	}

	@Override
	public MessageOption handleAndWait(MessageBoxContent messageBoxContent) {
		if (isDeviceWindowOpen()) {
			return m_deviceWindowHandler.handleAndWait(messageBoxContent);
		} else {
			return m_frameworkWindowHandler.handleAndWait(messageBoxContent);
		}
	}

	@Override
	public <T extends Enum<T>> T handleAndWait(DecisionBoxContent<T> decisionBoxContent) {
		if (isDeviceWindowOpen()) {
			return m_deviceWindowHandler.handleAndWait(decisionBoxContent);
		} else {
			return m_frameworkWindowHandler.handleAndWait(decisionBoxContent);
		}
	}

	@Override
	public Credentials showLoginDialog(IETDevice device) {
		if (isDeviceWindowOpen()) {
			return m_deviceWindowHandler.showLoginDialog(device);
		} else {
			return m_frameworkWindowHandler.showLoginDialog(device);
		}
	}

	@Override
	public List<SlotCredentials> showSlotsLoginDialog(IETSystem system, List<LoginResult> loginResults) {
		if (isDeviceWindowOpen()) {
			return m_deviceWindowHandler.showSlotsLoginDialog(system, loginResults);
		} else {
			return m_frameworkWindowHandler.showSlotsLoginDialog(system, loginResults);
		}
	}
	
	/**
	 * A collected device counts as a closed window, sending all messages to the framework handler.
	 */
	private boolean isDeviceWindowOpen() {
		IETDevice l_device = m_deviceRef.get();
		if (l_device != null) {
			return l_device.isDeviceWindowOpen();
		} else {
			return false;
		}
	}
}
