/*
 * Opens and tears down a Swing window that hosts a legacy view core bound to the application
 * project, and routes task progress from the JavaFX task system onto a busy glass pane in that
 * window. The constructor wires a legacy core to a fresh legacy project. open builds the frame on
 * the Swing event thread, waits until it exists, initializes the legacy project and registers a
 * task display on the JavaFX thread. Closing the window only enqueues a close task; close then
 * unregisters the display, disposes the frame, terminates the legacy project and clears the
 * per-window fields so open can build a new window.
 */
package de.galrivio.sopas.framework.ui;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.et.swinggui.multiview.ViewController;
import de.galrivio.sopas.et.swinggui.multiview.core.LegacyCore;
import de.galrivio.sopas.et.swinggui.multiview.core.ProjectImpl;
import de.galrivio.sopas.etlogic.project.Project;
import de.galrivio.sopas.etlogic.tasks.multideviceview.CloseMultiDeviceViewTask;
import de.galrivio.sopas.etlogic.tasks.multideviceview.IMultiDeviceViewCloser;
import de.galrivio.sopas.etlogic.tasks.multideviceview.IMultiDeviceViewOpener;
import de.galrivio.sopas.framework.frontend.ViewControllerHost;
import de.galrivio.sopas.framework.frontend.actions.SwingMessageBoxHandler;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.progress.IGlobalTaskManager;
import de.galrivio.sopas.one.toolkit.fx.progress.ITaskDisplay;
import de.galrivio.sopas.one.toolkit.fx.progress.LocalTask;
import de.galrivio.sopas.one.toolkit.fx.progress.TaskDisplayRegistry;
import de.galrivio.sopas.uiutils.BusyGlassPane;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * This class is responsible for setting up a multi device view window
 * comprising an ET View Core and a SWING Frontend
 */
public class MultiDeviceViewManager implements IMultiDeviceViewOpener, IMultiDeviceViewCloser {

	private final Project m_project;
	private final ProjectImpl m_legacyProject;
	private final LegacyCore m_legacyCore;
	/**
	 * Created by each open and cleared by close; the glass pane methods below and the progress
	 * property dereference it, so they only work while a window is open.
	 */
	private BusyGlassPane m_glassPane;
	/**
	 * close sets this to null and open recreates it, so progressProperty returns a working
	 * property again after a reopen.
	 */
	private DoubleProperty m_progress = createProgressProperty();
	private JFrame m_frame;
	private SwingTaskDisplay m_display;
	private WindowAdapter m_windowAdapter;
	private SwingMessageBoxHandler m_swingMessageBoxHandler;

	public MultiDeviceViewManager(final Project p_project) {
		m_project = p_project;

		// The legacy core is bound to its project once, here; open later initializes that project
		// and attaches a frontend to the same core.
		m_legacyProject = new ProjectImpl();
		m_legacyCore = new LegacyCore();
		m_legacyCore.setProject(m_legacyProject);
	}

	public void open() throws InterruptedException, ExecutionException {
		// A second open only raises the existing window instead of building another frame.
		if (m_frame != null) {
			m_frame.toFront();
			m_frame.requestFocus();
			return;
		}

		// Blocks until the frame exists, so the legacy project is initialized only after the core
		// has its frontend.
		m_frame = openSwingFrame("Multi Device View");
		m_legacyProject.initialize(m_project);

		m_glassPane = new BusyGlassPane();
		m_glassPane.setShowMessage(true);
		m_glassPane.setShowProgress(true);
		m_frame.setGlassPane(m_glassPane);
		if (m_progress == null) {
			m_progress = createProgressProperty();
		}

		m_windowAdapter = new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent p_event) {
				// Force losing focus so everything gets committed to dependent objects
				Component l_comp = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
				// Only text components are handled: their focus listeners are called directly with
				// a synthetic focus-lost event so pending edits are committed before the close
				// task is queued.
				if (l_comp instanceof JTextField || l_comp instanceof JTextArea || l_comp instanceof JEditorPane) {
					for (FocusListener l : l_comp.getFocusListeners()) {
						l.focusLost(new FocusEvent(m_frame, FocusEvent.FOCUS_LOST));
					}
				}
				// Fire event to manager
				final IGlobalTaskManager l_gtm = AppContext.getBean("GlobalTaskManager", IGlobalTaskManager.class);
				// The frame is not disposed here; the enqueued task receives this manager, which
				// implements the closer interface.
				l_gtm.enqueue(new CloseMultiDeviceViewTask(MultiDeviceViewManager.this));
			}
		};
		m_frame.addWindowListener(m_windowAdapter);

		// Register taskDisplay
		m_display = new SwingTaskDisplay();
		// Registration runs on the JavaFX thread and the caller waits for it, so the display is in
		// the registry before open returns.
		FXUtil.runLaterAndWait(() -> {
			final TaskDisplayRegistry taskDisplayRegistry = AppContext.getBean("TaskDisplayRegistry", TaskDisplayRegistry.class);
			taskDisplayRegistry.register(m_display);
		});

		SwingUtilities.invokeLater(() -> {
			// Restore if iconified and bring to front
			m_frame.setExtendedState(m_frame.getExtendedState() & ~JFrame.ICONIFIED);
			m_frame.toFront();
			m_frame.requestFocus();
		});
	}

	public void close() {
		// With no window open this does nothing, so a second close is a no-op.
		if (m_frame != null) {
			// Unregister taskDisplay
			FXUtil.runLaterAndWait(() -> {
				final TaskDisplayRegistry taskDisplayRegistry = AppContext.getBean("TaskDisplayRegistry", TaskDisplayRegistry.class);
				taskDisplayRegistry.unregister(m_display);
			});
			m_display = null;

			// Disposal is only scheduled on the Swing thread; the frame reference captured by that
			// task stays valid after m_frame is cleared below.
			closeSwingFrame(m_frame);

			// close legacy project
			m_legacyProject.terminate(m_project);

			// Free resources
			m_frame.removeWindowListener(m_windowAdapter);
			// Clearing the frame lets the next open build a new window.
			m_frame = null;
			m_glassPane = null;
			m_progress = null;
			m_windowAdapter = null;
		}
	}

	/**
	 * The returned property forwards each set to the glass pane instead of storing the value: a
	 * negative value hides the progress bar, otherwise the fraction is scaled to percent and
	 * truncated, e.g. 0.456 gives 45. m_glassPane must be non-null when set is called.
	 */
	private DoubleProperty createProgressProperty() {
		return new SimpleDoubleProperty() {
			@Override public void set(double value) {
				m_glassPane.setShowProgress(value >= 0D);
				m_glassPane.setProgress((int)(value*100D));
			}
			@Override
			public void setValue(Number value) {
				// The base setValue passes the number on to set, so both setters reach the glass
				// pane.
				super.setValue(value);
			}
		};
	}

	private void closeSwingFrame(JFrame frame) {
		// Hiding and disposing both run later on the Swing thread; the caller does not wait for
		// them.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				if (frame != null) {
					frame.setVisible(false);
					frame.dispose();
				}
			}
		});
	}

	private JFrame openSwingFrame(final String title) throws InterruptedException, ExecutionException {
		// The frame and its view controller are built on the Swing thread and get() waits for
		// them, rethrowing failures wrapped in ExecutionException. This must not be called on the
		// Swing event thread, since get() would wait for a task queued behind itself.
		final FutureTask<JFrame> l_future = new FutureTask<JFrame>(new Callable<JFrame>() {

			public JFrame call() throws Exception {
				final JFrame l_frame = new SwingDeviceWindow(title);
				final ViewController l_vc = new ViewController(l_frame);
				final ViewControllerHost l_vch = AppContext.getBean("ViewControllerHost", ViewControllerHost.class);
				// The frame is registered with the host before the core is initialized with the
				// view controller and given it as frontend.
				l_vch.addFrame(l_frame, l_vc);
				// Initialize view-core
				l_vc.initialize(m_legacyCore);
				// Set core frontend
				m_legacyCore.setFrontend(l_vc);
				l_frame.setBounds(new Rectangle(100, 100, 640, 480));
				l_frame.setVisible(true);
				return l_frame;
			}
		});
		SwingUtilities.invokeLater(l_future);
		return l_future.get();
	}

	public void startGlassPane(final BusyGlassPane.ICancelListener cancelListener) {
		// Requires an open window; the cancel listener may be null, as SwingTaskDisplay passes.
		m_glassPane.start(500, cancelListener);
	}

	public void stopGlassPane() {
		m_glassPane.stop();
	}

	/**
	 * Takes a 0 to 100 percentage; SwingTaskDisplay converts its fraction before calling this.
	 */
	public void setProgress(int percentage) {
		m_glassPane.setProgress(percentage);
	}

	public void setProgress(String message) {
		m_glassPane.setMessage(message);
	}

	public DoubleProperty progressProperty() {
		return m_progress;
	}

	/**
	 * Task display registered while the window is open; it accepts every task and mirrors title,
	 * progress and submission onto the glass pane, while message, cancellation and visibility are
	 * held only as properties.
	 */
	private class SwingTaskDisplay implements ITaskDisplay {

		private final StringProperty m_taskTitle = new SimpleStringProperty(null);
		private final StringProperty m_message = new SimpleStringProperty(null);
		private final DoubleProperty m_progr = new SimpleDoubleProperty(0D);
		private final BooleanProperty m_pane = new SimpleBooleanProperty(false);
		private final BooleanProperty m_cancelled = new SimpleBooleanProperty(false);
		private final BooleanProperty m_cancellable = new SimpleBooleanProperty(false);
		private final BooleanProperty m_visible = new SimpleBooleanProperty(false);

		SwingTaskDisplay() {
			m_taskTitle.addListener(new ChangeListener<String>() {
				@Override
				public void changed(final ObservableValue<? extends String> observable, final String oldValue,
						final String newValue) {
					// The task title, not messageProperty, becomes the glass pane message.
					setProgress(newValue);
				}
			});
			m_progr.addListener(new ChangeListener<Number>() {
				@Override
				public void changed(final ObservableValue<? extends Number> observable, final Number oldValue,
						final Number newValue) {
					// Progress arrives as a fraction; 0.75 becomes 75 percent after truncation.
					final double l_percent = newValue.doubleValue()*100.0;
					setProgress((int)l_percent);
				}
			});
			m_pane.addListener(new ChangeListener<Boolean>() {
				@Override
				public void changed(final ObservableValue<? extends Boolean> observable, final Boolean oldValue,
						final Boolean newValue) {
					// Submission starts the busy pane with no cancel listener, and the end of
					// submission stops it.
					if (newValue) {
						startGlassPane(null);
					} else {
						stopGlassPane();
					}
				}
			});
		}

		public StringProperty titleProperty() {
			return m_taskTitle;
		}

		@Override
		public StringProperty messageProperty() {
			return m_message;
		}

		@Override
		public DoubleProperty progressProperty() {
			return m_progr;
		}

		@Override
		public BooleanProperty submittedProperty() {
			return m_pane;
		}

		@Override
		public BooleanProperty cancelledProperty() {
			return m_cancelled;
		}

		public BooleanProperty visibleProperty() {
			return m_visible;
		}

		public boolean acceptTask(final LocalTask<?> p_task) {
			return true;
		}

		public BooleanProperty cancelableProperty() {
			return m_cancellable;
		}

	}

}
