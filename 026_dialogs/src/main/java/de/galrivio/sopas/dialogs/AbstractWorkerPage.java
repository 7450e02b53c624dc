package de.galrivio.sopas.dialogs;

import de.galrivio.sopas.resources.ResourceDriver;

import java.awt.SystemColor;

import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.SpringLayout;
import javax.swing.UIManager;

/**
 * Extendable page class that performs a task in a worker thread.
 * <p>
 * Controls contain a {@code ProgressPanel} component, an HTML message pane and, if enabled, a {@code JCheckBox} component for
 * automatic proceeding to the next page.
 * <p>
 * The layout places the controls vertically: the progress panel, below it the message area and below that the optional
 * checkbox for automatic continuation.
 * <p>
 * The worker thread executing {@code doWork} is started when the page is loaded with reason 1.
 * 
 */
public abstract class AbstractWorkerPage extends AbstractPropertyPage {

	/**
	 * The bundle used for looking up properties.
	 */
	private static final ResourceDriver RES = ResourceDriver.getResourceDriver(AbstractWorkerPage.class);

	private AbstractWorkerMessagePane m_message;

	private ProgressPanel m_progress;

	private JCheckBox m_chkAutoClose;

	private Worker m_worker;

	/**
	 * Fixed at construction. The checkbox exists only when this is true, and createControls,
	 * createLayout, load and store all check it before touching the checkbox.
	 */
	private boolean m_autoContinue = false;

	/**
	 * Creates a new property page.
	 */
	public AbstractWorkerPage() {
	}

	/**
	 * Creates a new property page.
	 * 
	 * @param autoContinue {@code true} to offer a checkbox that lets the page continue automatically when the work succeeded.
	 */
	public AbstractWorkerPage(final boolean autoContinue) {
		m_autoContinue = autoContinue;
	}

	/**
	 * Creates a new property page giving the page title.
	 * 
	 * @param strTitle The page title.
	 */
	public AbstractWorkerPage(final String strTitle) {
		super(strTitle);
	}

	/**
	 * Creates a new property page.
	 * 
	 * @param strTitle The page title.
	 * @param strSubTitle The page sub-title.
	 */
	public AbstractWorkerPage(final String strTitle, final String strSubTitle) {
		super(strTitle, strSubTitle);
	}

	public AbstractWorkerPage(final String strTitle, final String strSubTitle, final boolean autoContinue) {
		super(strTitle, strSubTitle);
		m_autoContinue = autoContinue;
	}

	/**
	 * Checks whether this page works on any specific task.
	 * <p>
	 * If the the return value is <code>true</code>, then this page blocks the events in order to prevent progression through
	 * wizzard pages while the worker task is still working.
	 * <p>
	 * {@code WorkerPage} does support worker tasks and return value will be <code>true</code>.
	 * 
	 * @return <code>true</code>
	 * 
	 * @see IPropertyPage#isWorkerPage()
	 * 
	 */
	public boolean isWorkerPage() {
		return true;
	}

	/**
	 * Tells if the page contents are updated by a worker thread.
	 * 
	 * @return <code>true</code> while the worker thread is running, <code>false</code> otherwise.
	 */
	@Override
	public boolean isWorking() {
		// m_worker is set just before the thread starts and is cleared by the thread itself once
		// doWork returns.
		if (m_worker != null) {
			return true;
		}

		return false;
	}

	/**
	 * Calls the inherited <code>load</code> and starts the worker thread executing <code>doWork()</code> on reason 1.
	 * 
	 * @see #load()
	 * @see #doWork()
	 */
	public void load(final int iReason) {
		// super.load runs first, so reason 1 validates before the worker starts. A reason-0 load
		// must have come earlier, because the worker uses the message and progress components
		// created there, and a sheet must be assigned.
		super.load(iReason);

		switch (iReason) {
		case REASON_PAGE_ACTIVATE:
			// m_worker is assigned before updateButtons, so the sheet sees isWorking as true. The
			// thread starts only afterwards, so it cannot clear the field before that update.
			m_worker = new Worker();
			getSheet().updateButtons();
			m_worker.start();
			break;
		default:
			break;
		}
	}

	/**
	 * Creates the controls.
	 * <p>
	 * <ul> <li>A {@code ProgressPanel} with the steps from <code>createSteps</code></li> <li>A read-only HTML message pane</li>
	 * <li>The auto-continue checkbox, if enabled</li> </ul>
	 */
	@Override
	protected void createControls() {
		m_progress = new ProgressPanel(createSteps());
		m_message = new AbstractWorkerMessagePane();
		// The content type is set before any text, so setText parses the markup as HTML.
		m_message.setContentType("text/html");
		// The font must be set before any text, because setText builds the CSS body rule from this
		// font's family and size.
		m_message.setFont(UIManager.getFont("Label.font"));
		m_message.setBackground(SystemColor.control);
		// The pane is read-only and not focusable, so keyboard focus skips it.
		m_message.setFocusable(false);
		m_message.setEditable(false);

		if (m_autoContinue) {
			m_chkAutoClose = new JCheckBox(RES.getString("workerpage.autocontinue"));
			m_chkAutoClose.setName("wizard_autocontinue");
		}
	}

	/**
	 * Creates the layout.
	 * 
	 * @see #createControls
	 */
	@Override
	protected void createLayout() {
		final SpringLayout l_layout = new SpringLayout();
		setLayout(l_layout);
		add(m_progress);
		add(m_message);
		l_layout.putConstraint(SpringLayout.NORTH, m_progress, 20, SpringLayout.NORTH, this);
		l_layout.putConstraint(SpringLayout.WEST, m_progress, 50, SpringLayout.WEST, this);
		l_layout.putConstraint(SpringLayout.EAST, m_progress, -20, SpringLayout.EAST, this);
		// Vertical chain: the message sits 20 px below the progress panel, and the optional
		// checkbox sits 10 px below the message.
		l_layout.putConstraint(SpringLayout.NORTH, m_message, 20, SpringLayout.SOUTH, m_progress);
		l_layout.putConstraint(SpringLayout.WEST, m_message, 50, SpringLayout.WEST, this);
		l_layout.putConstraint(SpringLayout.EAST, m_message, -20, SpringLayout.EAST, this);

		// The checkbox is added only when it was created in createControls.
		if (m_autoContinue) {
			add(m_chkAutoClose);
			l_layout.putConstraint(SpringLayout.NORTH, m_chkAutoClose, 10, SpringLayout.SOUTH, m_message);
			l_layout.putConstraint(SpringLayout.WEST, m_chkAutoClose, 50, SpringLayout.WEST, this);
			l_layout.putConstraint(SpringLayout.EAST, m_chkAutoClose, -20, SpringLayout.EAST, this);
		}
	}

	/**
	 * Creates the steps.
	 * <p>
	 * Subclass extensions define the phases this work is performed in. These phases will be displayed within the
	 * {@code ProgressPanel}.
	 * 
	 * @return The step names.
	 */
	protected abstract String[] createSteps();

	/**
	 * The action that should be executed in the worker thread.
	 * <p>
	 * Notifications of any progression should be made through the progress component or by directly setting {@code text} on
	 * the message component.
	 * <p>
	 * While this runs, the page reports itself as working.
	 * 
	 * @see #getSuccess()
	 */
	protected abstract void doWork();

	/**
	 * Determines if AutoContinue is enabled by user.
	 * 
	 * @return {@code true} if AutoContinue is enabled, {@code false}
	 */
	protected boolean loadAutoContinueState() {
		return false;
	}

	/**
	 * Used to store AutoContinue state.
	 * 
	 * @param state The current state
	 */
	protected void storeAutoContinueState(final boolean state) {
	}

	/**
	 * Gets whether this worker has finished successful or not.
	 * <p>
	 * The default implementation simply returns <code>true</code>, subclass extensions can override this in order to report
	 * the result of <code>doWork</code>.
	 * 
	 * @return <code>true</code>
	 * 
	 * @see #doWork()
	 */
	protected boolean getSuccess() {
		return true;
	}

	/**
	 * Gets the message pane.
	 * 
	 * @return The component.
	 */
	protected final JEditorPane getMessageComponent() {
		return m_message;
	}

	/**
	 * Gets the progress component.
	 * 
	 * @return The component.
	 */
	protected final ProgressPanel getProgress() {
		return m_progress;
	}

	protected final JCheckBox getAutoContinue() {
		return m_chkAutoClose;
	}

	@Override
	protected void load() {
		if (m_autoContinue) {
			// This relies on createControls having run, which load(0) ensures by calling
			// createContent before load().
			m_chkAutoClose.setSelected(loadAutoContinueState());
		}
	}

	@Override
	protected void store() {
		if (m_autoContinue) {
			storeAutoContinueState(m_chkAutoClose.isSelected());
		}
	}

	/**
	 * A JEditorPane subclass to handle the styles for the message pane.
	 *
	 */
	private static class AbstractWorkerMessagePane extends JEditorPane {

		@Override
		public void setText(final String message) {

			// Strips every "<html>" and "</html>" from the message and wraps the rest in a page
			// styled with the pane's font. For example, "<html>Done</html>" with font Dialog 12
			// becomes "<html><head><style> body {font-family:Dialog;font-size:12pt} ul
			// {...}</style></head><body>Done</body></html>". A null message gives an empty body.
			final String l_htmlStartTag = "<html>";
			final String l_htmlEndTag = "</html>";
			String l_htmlMessage = "";
			String l_htmlContent = new StringBuilder("<html><head><style> body {font-family:").append(getFont().getFamily())
					.append(";font-size:").append(getFont().getSize())
					.append("pt} ul { margin:0px; padding-left:14px; }</style></head><body>").toString();

			if (message != null) {
				l_htmlMessage = message.replace(l_htmlStartTag, "");
			}

			l_htmlContent = new StringBuilder(l_htmlContent).append(l_htmlMessage.replace(l_htmlEndTag, "")).toString();
			l_htmlContent = new StringBuilder(l_htmlContent).append("</body></html>").toString();
			super.setText(l_htmlContent);

		}
	}

	/**
	 * Worker thread.
	 * <p>
	 * Thread that executes <code>doWork</code>.
	 * 
	 * @see #doWork()
	 */
	private final class Worker extends Thread {

		/**
		 * Creates the thread.
		 */
		public Worker() {
			super("WorkerPage-Worker");
		}

		/**
		 * Performs <code>doWork</code>.
		 * 
		 * @see #doWork()
		 */
		@Override
		public void run() {
			// Reset
			m_message.setText(null);

			// Start!
			m_progress.start();
			// If doWork throws, m_worker is still cleared and the buttons refreshed before the
			// thread ends.
			try {
				doWork();
			} finally {
				// Completed
				m_worker = null;
				// The field is cleared before updateButtons, so the sheet sees isWorking as false when
				// it refreshes.
				getSheet().updateButtons();
			}

			// Clear, next follows automatically?
			if (m_autoContinue && getSuccess() && m_chkAutoClose.isSelected()) {
				// getSuccess is evaluated only after doWork has finished, so it can report that
				// run's result. This call is made on the worker thread.
				getSheet().doAutoContinue();
			}
		}
	}
}
