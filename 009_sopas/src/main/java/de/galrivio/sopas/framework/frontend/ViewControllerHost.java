package de.galrivio.sopas.framework.frontend;

import de.galrivio.sopas.device.integration.internal.InternalCommonContext;
import de.galrivio.sopas.device.integration.internal.action.actionhost.GenericActionHost;
import de.galrivio.sopas.dialogs.MessageBox;
import de.galrivio.sopas.framework.common.CommunicatorListenerAdapter;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.IViewControllerHost;
import de.galrivio.sopas.framework.common.NapiException;
import de.galrivio.sopas.framework.common.resources.Resources;
import de.galrivio.sopas.framework.common.util.DeviceUtils;
import de.galrivio.sopas.framework.core.device.CoreDeviceWrapper;
import de.galrivio.sopas.framework.device.model.api.ICoreDevice;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.framework.frontend.interfaces.IToolAction;
import de.galrivio.sopas.preferences.ETPrefs;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.util.Collection;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/** Handles the different ViewControllers of an ET session.
 */
public class ViewControllerHost implements IViewControllerHost {
	/** Logger */
	private final static Logger LOG = Logger.getLogger(ViewControllerHost.class.getName());
	
	/** Our ViewControllers (mapped to their host frames).
	 */
	private final Map<JFrame, ViewController> m_frame2Controller = new HashMap<JFrame, ViewController>();
	
	/** Our device frames (mapped to their devices).
	 */
	private final Map<IDeviceObject, JFrame> m_device2Frame;
	
	/** Tracker for ViewController activity. */
	private final Map<JFrame, WindowFocusListener> m_frame2Listener = new HashMap<JFrame, WindowFocusListener>();
	
	/** Our CommunicatorListener */
	private final MyCommunicatorListener m_myCommunicatorListener;

	/** Our current frame.
	 */
	private JFrame m_currentFrame;
	
	/** Constructor. */
	public ViewControllerHost() {
		m_device2Frame = new HashMap<IDeviceObject, JFrame>();
		m_myCommunicatorListener = new MyCommunicatorListener();
	}

	/** Given a weak indication of an event (an IToolAction and/or an ActionEvent),
	 * guess what the current frame is. 
	 * 
	 * @param action An IToolAction, from which we try to extract an attached 
	 * 				 IDeviceObject (and from this, the accompanying frame)
	 * 				 via IAttributes.
	 * @param event An ActionEvent. Trying to find Component sources, extracting 
	 * 				their ancestor windows and matching them to the list of 
	 * 				ViewController frames.
	 */
	public void guessCurrentFrame(IToolAction action, EventObject event) {
		// action must not be null. The sources are tried in order: the device argument, then the
		// device of a menu or toolbar action, then the window hierarchy. The first one with a
		// registered frame wins.
		IDeviceObject l_device = (IDeviceObject) action.getArguments().getValue("KEY_DEVICE");
		
		if (l_device != null) {
			JFrame l_frame = m_device2Frame.get(l_device);
			
			if (l_frame != null) {
				m_currentFrame = l_frame;
				LOG.fine(m_currentFrame + " is now the current frame");
				return;
			}
		}
		
		if (event != null) {
			Object l_source = event.getSource();
			
			// Catch actions in the menu bar (or the toolbar)
			if (l_source instanceof AbstractButton) {
				Action l_action = ((AbstractButton) l_source).getAction();
				
				// Actions in the menu bar are a GenericActionHost,
				// which (guess what!) has an attached device.
				if (l_action instanceof GenericActionHost) {
					InternalCommonContext l_context = ((GenericActionHost) l_action).getContext();
 
					IDeviceObject l_device2 = l_context.getDeviceObject();
					
					if (l_device2 != null) {
						JFrame l_frame = m_device2Frame.get(l_device2);
						if (l_frame != null) {
							m_currentFrame = l_frame;
							LOG.fine(m_currentFrame + " is now the current frame");
							return;
						}
					}
				}
			}
			
			// Catch actions in the device tree. Here, the component is
			// a child of the frame we're looking for.
			if (l_source instanceof Component) {
				Window w = SwingUtilities.getWindowAncestor((Component) l_source);
				// The source may sit in a dialog or other owned window, so owners are climbed
				// until a registered frame is found. If nothing matches, the current frame stays
				// unchanged.
				while (w != null) {
					if (m_frame2Controller.containsKey(w)) { 
						// The cast holds because only JFrames are ever put into
						// m_frame2Controller.
						m_currentFrame = (JFrame) w;
						LOG.fine(m_currentFrame + " is now the current frame");
						return;
					}
					w = w.getOwner();
				}
			}
		}
	}	
	
	/** Adds a frame (and ViewController) to our host.
	 * 
	 * @param frame The frame to add.
	 * @param vc The frame's ViewController.
	 */
	public void addFrame(JFrame frame, ViewController vc) {
		// Focus changes keep m_currentFrame in step with the window the user works in. The
		// listener is stored so removeFrame can detach exactly this instance.
		WindowFocusListener l_focusListener = new WindowFocusListener() {
			public void windowLostFocus(WindowEvent e) { /* just ignore */ }
			public void windowGainedFocus(WindowEvent e) {
				ViewControllerHost.this.m_currentFrame = (JFrame) e.getWindow();
				LOG.fine(m_currentFrame + " is now the current frame");
			} 
		};
		frame.addWindowFocusListener(l_focusListener);
		m_frame2Listener.put(frame, l_focusListener);
		
		m_frame2Controller.put(frame, vc);
		m_currentFrame = frame;
		LOG.fine(m_currentFrame + " is now the current frame");
		
		// A controller without an active device gets a frame entry but no device mapping, so
		// getFrame and the reconnect dialogs cannot reach it.
		IDeviceObject l_newDevice = vc.getActiveDevice();
		if (l_newDevice != null) {
			m_device2Frame.put(l_newDevice, frame);
			l_newDevice.addCommunicatorListener(m_myCommunicatorListener);
		}
	}
	
	/** Removes a frame (and accordingly updates the ViewController queue set).
	 * 
	 * @param frame The frame to remove.
	 */
	public void removeFrame(JFrame frame) {
		// frame must have been added before; an unknown frame fails here before anything is
		// changed.
		IDeviceObject l_device = m_frame2Controller.get(frame).getActiveDevice();
		if (l_device != null) {
			l_device.removeCommunicatorListener(m_myCommunicatorListener);
		}
		// With a null device this removes the null key, which HashMap permits and which is never
		// stored.
		m_device2Frame.remove(l_device);
		ViewController l_viewController = m_frame2Controller.get(frame);
		l_viewController.terminate();
		m_frame2Controller.remove(frame);
		frame.removeWindowFocusListener(m_frame2Listener.get(frame));
		m_frame2Listener.remove(frame);
		// The replacement is whichever key HashMap iteration yields first, not the most recently
		// used frame. It is null once no frames remain.
		m_currentFrame = nextAvailableFrame();
		LOG.fine(m_currentFrame + " is now the current frame");
	}
	
	/** Returns the next frame from our queue.
	 * 
	 * @return The next frame from our queue.
	 */
	private JFrame nextAvailableFrame() {
		Iterator<JFrame> l_availableFrames = m_frame2Controller.keySet().iterator();
		if (l_availableFrames.hasNext()) {
			return l_availableFrames.next();
		}
		return null;
	}

	/** Getter for the current frame.
	 * 
	 * @return The current frame.
	 */
	public JFrame getCurrentFrame() {
		return m_currentFrame;
	}
	
	/** Setter for the current frame.
	 * 
	 * @param frame The active frame.
	 */
	public void setCurrentFrame(JFrame frame) {
		// Frames that were never added are ignored, so the current frame is always either
		// registered or null.
		if (m_frame2Controller.containsKey(frame)) {
			m_currentFrame = frame;
		}
	}

	/** Getter for the active ViewController.
	 * 
	 * @return The ViewController of the active frame
	 */
	@Override
	public ViewController getViewController() {
		// Returns null when there is no current frame.
		return m_frame2Controller.get(m_currentFrame);
	}
	
	/** Getter for the active device object.
	 * 
	 * @return The device object of the active ViewController's frame.
	 */
	public IDeviceObject getDevice() {
		// Requires a current frame; with none, get returns null and the call dereferences it.
		return m_frame2Controller.get(m_currentFrame).getActiveDevice();
	}

	/**
	 * Inner class which employs a MessageBox as a Runnable, so we can run it
	 * on the EDT.
	 */
	private final class MessageBoxRunner implements Runnable {
		/** The concrete MessageBox */
		private final MessageBox m_messageBox;

		/**
		 * The result value of the MessageBox dialog. Is either 0, if the
		 * message box has not been shown, or the result of the dialog.
		 */
		private int m_result;

		/**
		 * Constructor.
		 * 
		 * @param messageBox
		 *            The concrete MessageBox to run.
		 */
		private MessageBoxRunner(final MessageBox messageBox) {
			this.m_messageBox = messageBox;
			this.m_result = 0;
		}

		public void run() {
			// A nonzero result means the outcome is already known, so a runner still queued for
			// the EDT skips its box. A call to setResult before run() therefore suppresses the
			// second dialog.
			if (m_result == 0) { // only show, if not already shown
				m_result = this.m_messageBox.show();
			}
		}

		/**
		 * Gets the result of the MessageBox.
		 */
		int getResult() {
			return this.m_result;
		}

		/**
		 * Simulates the result of the MessageBox when the MessageBoxRunner is
		 * already deployed.
		 */
		public void setResult(int result) {
			this.m_result = result;
		}
	} // MessageBoxRunner

	/**
	 * Utility class which handles all concurrency issues regarding the
	 * reconnect MessageBox.
	 * <p>
	 * For each disconnected device object, a new ReconnectHandler object is
	 * created, containing a MessageBoxRunner for exactly this device object.
	 * This is to ensure independent reconnection with multiple device objects.
	 * Service threads reporting for the same device are synchronized via this
	 * ReconnectHandler instance, so that only one MessageBox per device is
	 * enqueued at a time.
	 */
	private final class ReconnectHandler {

		/** Holds the associated device object */
		private final IDeviceObject m_device;
		/** The runner for the MessageBox */
		private MessageBoxRunner m_runner;
		/** The monitor object for m_runner */
		private final Object m_runnerMonitor = new Object();

		/**
		 * Constructor.
		 */
		public ReconnectHandler(final IDeviceObject device) {
			this.m_device = device;
		}

		/**
		 * Shows the connection lost message for the device.
		 */
		public void connectionLost() {
			if (SwingUtilities.isEventDispatchThread()) { // this is the EDT

				LOG.log(Level.INFO, "called in edt. Showing MessageBox directly");
				final MessageBox l_mb = this.createDisconnectMessageBox(m_device);
				l_mb.show();

				synchronized (m_runnerMonitor) {
					if (m_runner != null) {
						// another service thread is already synchronously
						// waiting for the result; simulate its result
						LOG.log(Level.INFO, "notifying MessageBoxRunner");
						// Any nonzero value makes the pending runner skip its own box; NO is only
						// that marker here.
						m_runner.setResult(MessageBox.NO);
					}
				}

			} else { // this is a service thread, not the EDT

				MessageBoxRunner l_runner = null;
				synchronized (m_runnerMonitor) {
					if (this.m_runner == null) {
						LOG.log(Level.INFO, "First Thread: starting MessageBoxRunner");
						final MessageBox l_mb = this.createDisconnectMessageBox(m_device);
						this.m_runner = new MessageBoxRunner(l_mb);
						l_runner = this.m_runner;
					} else {
						// another service thread is already asynchronously
						// waiting for the result
						LOG.log(Level.INFO, "MessageBoxRunner already enqueued, ignoring message.");
					}
				}
				if (l_runner != null) {
					try {
						SwingUtilities.invokeAndWait(l_runner);
						LOG.log(Level.INFO, "Got result from MessageBoxRunner: ");
					} catch (Exception e) {
						LOG.log(Level.SEVERE, e.getMessage() + " [" + e.getClass().getName() + "]");
					} finally {
						synchronized (m_runnerMonitor) {
							this.m_runner = null;
						}
					}
				}
			}
		}

		/**
		 * Convenience method to return a MessageBox for the
		 * connectionLost(Object) message. The MessageBox to return is
		 * identically within all threads, so we encapsulate this within a
		 * private method.
		 * 
		 * @return the MessageBox
		 */
		private MessageBox createDisconnectMessageBox(IDeviceObject device) {

			final String l_deviceName = DeviceUtils.getNameAndLabel(device);
			// The parent is looked up from this handler's device, not the parameter. The frame may
			// already be gone, so the parent can be null.
			final MessageBox l_mb = new MessageBox(MessageBox.INFO, (Container) m_device2Frame.get(m_device));
			l_mb.setTitle(Resources.getText("TOOL_TITLE_CONNECTION_LOST"));
			l_mb.setMessage(Resources.getMessage("TOOL_MSG_CONNECTION_LOST_SEVERE_1", l_deviceName));

			return l_mb;
		} // createDisconnectMessageBox(IDeviceObject)

		/**
		 * Asks the user whether to reconnect; returns false if a reconnect
		 * should be tried.
		 */
		public boolean continueGoingOffline() {

			int l_answer = MessageBox.YES;

			if (SwingUtilities.isEventDispatchThread()) { // this is the EDT

				LOG.log(Level.INFO, "called in edt. Showing MessageBox directly");
				final MessageBox l_mb = this.createReconnectMessageBox(m_device);
				l_answer = l_mb.show();

				LOG.log(Level.INFO, "Got result from MessageBox: " + l_answer);

				synchronized (m_runnerMonitor) {
					if (m_runner != null) {
						// another service thread is already synchronously
						// waiting for the result; simulate its result
						LOG.log(Level.INFO, "notifying MessageBoxRunner");
						// The EDT's own answer is handed to any pending runner, so that runner
						// returns the same choice without showing another box.
						m_runner.setResult(l_answer);
					}
				}

			} else { // this is a service thread, not the EDT

				MessageBoxRunner l_runner = null;
				synchronized (m_runnerMonitor) {
					if (this.m_runner == null) {
						LOG.log(Level.INFO, "First Thread: starting MessageBoxRunner");
						final MessageBox l_mb = this.createReconnectMessageBox(m_device);
						this.m_runner = new MessageBoxRunner(l_mb);
						l_runner = this.m_runner;
					} else {
						// another service thread is already asynchronously
						// waiting for the result
						LOG.log(Level.INFO, "MessageBoxRunner already enqueued, trying to reconnect.");
						l_answer = MessageBox.YES;
					}
				}
				if (l_runner != null) {
					try {
						SwingUtilities.invokeAndWait(l_runner);
						// The runner's result is 0 only if run() neither showed the box nor
						// was given a result.
						l_answer = l_runner.getResult();
						LOG.log(Level.INFO, "Got result from MessageBoxRunner: " + l_answer);
					} catch (Exception e) {
						LOG.log(Level.SEVERE, e.getMessage() + " [" + e.getClass().getName() + "]");
						l_answer = MessageBox.NO;
					} finally {
						// Cleared even on failure, so the next event for this device starts a
						// fresh runner instead of being ignored forever.
						synchronized (m_runnerMonitor) {
							this.m_runner = null;
						}
					}
				}
			}
			// Only the answer YES maps to false, the reconnect case in the method doc. The starting
			// value, the "already enqueued" branch and the EDT box all can yield YES; an exception
			// yields NO and so true.
			final boolean l_result = (l_answer != MessageBox.YES);
			LOG.log(Level.FINE, "Returning result: " + l_result);
			return (l_result);
		}

		/**
		 * Convenience method to read the auto reconnect timeout from the user
		 * settings. Returns 0 if the setting is not a number.
		 */
		private int getAutoReconnectTimeout() {

			int l_timeout = 0;

			try {
				final String l_timeoutSetting = ETPrefs.getUserSetting("AutoReconnectTimeout");
				// A missing setting also ends here, since parseInt(null) throws
				// NumberFormatException, so the timeout falls back to 0.
				l_timeout = Integer.parseInt(l_timeoutSetting);
			} catch (NumberFormatException e) {
				LOG.log(Level.SEVERE, "Bad Preferences setting: AutoReconnectTimeout must be a number!"); // TODO
																											// text
																											// resource
			}

			return (l_timeout);

		} // getAutoReconnectTimeout()

		/**
		 * Convenience method to return a MessageBox for the continueGoingOffline
		 * method call.
		 */
		private MessageBox createReconnectMessageBox(IDeviceObject device) {

			final String l_deviceName = DeviceUtils.getNameAndLabel(device);
			final int l_timeout = this.getAutoReconnectTimeout();
			final MessageBox l_mb = new MessageBox(MessageBox.QUESTION,
					(Container) m_device2Frame.get(m_device));
			l_mb.setMessage(Resources.getMessage("TOOL_MSG_RECONNECT_1", l_deviceName));
			l_mb.setButtons(12);
			l_mb.setDefaultButton(MessageBox.YES);
			l_mb.setTimeout(l_timeout);

			return (l_mb);

		} // createReconnectMessageBox()
	} // ReconnectHandler

	/**
	 * CommunicatorListener for all registered devices. Each device gets its
	 * own ReconnectHandler.
	 */
	private final class MyCommunicatorListener extends CommunicatorListenerAdapter {

		/**
		 * Associates each disconnected device with its own handler. Entries
		 * must be added the first time, when a device is disconnected.
		 */
		private final Map<Object, ReconnectHandler> m_reconnectHandlers = new HashMap<Object, ReconnectHandler>();

		/**
		 * Handlers are created lazily per device and shared by connectionLost and
		 * continueGoingOffline, so both look them up under the same monitor. Entries are never
		 * removed.
		 */
		private ReconnectHandler getReconnectHandler(final IDeviceObject device) {
			synchronized (m_reconnectHandlers) {
				ReconnectHandler l_handler = m_reconnectHandlers.get(device);
				if (l_handler == null) {
					l_handler = new ReconnectHandler(device);
					m_reconnectHandlers.put(device, l_handler);
				}
				return l_handler;
			}
		}

		/**
		 * Handles a lost connection without a reason.
		 */
		public void connectionLost(final Object src) {
			this.connectionLost(src, null);
		} // connectionLost(Object)

		/**
		 * Handles a lost connection of the given device object.
		 */
		public void connectionLost(final Object src, NapiException reason) {

			if (src instanceof IDeviceObject) {
				getReconnectHandler((IDeviceObject) src).connectionLost();
			}
		} // connectionLost(Object, NapiException)

		/**
		 * Asks the handler of the given device object whether to go offline.
		 */
		public boolean continueGoingOffline(Object src, NapiException reason) {

			boolean result = false;

			if (src instanceof IDeviceObject) {
				result = getReconnectHandler((IDeviceObject) src).continueGoingOffline();
			}

			// A source that is not an IDeviceObject gets false, the same value a reconnect answer
			// gives.
			return result;
		}
	}

	/** Get all registered IDeviceObjects.
	 */
	public Collection<IDeviceObject> getDevices() {
		// This is the live key set of the map, so removing from it removes the device-to-frame
		// mapping.
		return m_device2Frame.keySet();
	}

	@Override
	public JFrame getFrame(IDeviceObject device) {
		Iterator<IDeviceObject> it = getDevices().iterator();
		IDeviceObject openDevice;
		while (it.hasNext()) {
			openDevice = it.next();
			// Devices are matched by getIdent, not identity, so a different object with the same
			// ident finds the frame. device must not be null.
			if (openDevice.getIdent().equals(device.getIdent()))
				return m_device2Frame.get(openDevice);
		}
		return null;
	} // getFrame(IDeviceObject)

	/** Get frame for a core device.
	 * @param coreDevice The core device.
	 * @return The frame of the device object wrapping the core device, or null.
	 */
	public JFrame getFrame(ICoreDevice coreDevice) {
		if (coreDevice == null)
			return null;
		
		// Find IDeviceObject that wraps this ICoreDevice
		for (IDeviceObject openDevice : getDevices())
			if (openDevice instanceof CoreDeviceWrapper) {
				IETDevice l_iETDevice = ((CoreDeviceWrapper) openDevice).getDelegate();
				if (l_iETDevice != null) {
					ICoreDevice l_coreDevice = l_iETDevice.getCoreDevice();
					// Identity comparison: only the exact wrapped core-device instance matches.
					if (coreDevice == l_coreDevice)
						return m_device2Frame.get(openDevice);
				}
			}
		
		return null;
	}

} // ViewControllerHost
