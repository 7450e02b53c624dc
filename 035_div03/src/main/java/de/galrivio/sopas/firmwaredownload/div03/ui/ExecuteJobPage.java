/*
 * Runs the transfer job on a background thread each time the page is activated and shows the job's
 * messages in a read-only text area. The Worker moves m_state from STATE_INITIALIZED through
 * STATE_RUNNING to STATE_FINISHED. At each change it also updates the subtitle, refreshes the
 * sheet's buttons and switches the cursor. The Worker passes itself to the job as the progress
 * listener, so the job's output lands in the text area and its user messages appear as info boxes.
 * getState exposes the current state to other classes in the package.
 */
package de.galrivio.sopas.firmwaredownload.div03.ui;

import de.galrivio.sopas.dialogs.AbstractPropertyPage;
import de.galrivio.sopas.dialogs.MessageBox;
import de.galrivio.sopas.firmwaredownload.div03.common.IProgressListener;
import de.galrivio.sopas.firmwaredownload.div03.common.ITransferJob;
import de.galrivio.sopas.resources.ResourceDriver;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.io.IOException;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;

/**
 * Page to execute the job.
 * 
 */
final class ExecuteJobPage extends AbstractPropertyPage {

    /** Job is initialized. */
    static final int STATE_INITIALIZED = 0;

    /** Job is running. */
    static final int STATE_RUNNING = 1;

    /** Job has finished. */
    static final int STATE_FINISHED = 2;

    /** The resource driver. */
    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(ExecuteJobPage.class);

    /** Job to be executed. */
    private final ITransferJob m_transferJob;

    /** Progress area. */
    private JTextArea m_progressArea;

    /** Scroll pane around the progress area. */
    private JScrollPane m_scrollTextPane;

    /** State. */
    private int m_state;

    /**
     * Constructor.
     * 
     * @param transferJob
     *            Transfer job.
     */
    ExecuteJobPage(final ITransferJob transferJob) {
        super(RES.getString("transfer.title"));

        m_transferJob = transferJob;

        // The page stays in this state until the first worker starts.
        m_state = STATE_INITIALIZED;
    }

    @Override
    protected void createControls() {
        // Create progress area.
        m_progressArea = new JTextArea();
        m_progressArea.setEditable(false);
        m_scrollTextPane = new JScrollPane(m_progressArea);
        // The preferred size is 400 by 200 pixels, and a vertical scrollbar is always shown.
        m_scrollTextPane.setPreferredSize(new Dimension(400, 200));
        m_scrollTextPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
    }

    @Override
    protected void createLayout() {
        setLayout(new BorderLayout());

        add(m_scrollTextPane, BorderLayout.CENTER);
    }

    @Override
    public void load(final int reason) {
        super.load(reason);

        // Every activation starts a new worker and so a new run of the job; other reasons only
        // reach the base class.
        if (reason == REASON_PAGE_ACTIVATE) {
            new Worker().start();
        }
    }

    @Override
    protected void load() {
        // Nothing to do
    }

    @Override
    protected void store() {
        // Nothing to do
    }

    @Override
    public String getHelpItemId() {
        return null;
    }

    /**
     * Get the state.
     * 
     * @return The state.
     */
    int getState() {
        return m_state;
    }

    /**
     * Worker thread for job execution.
     */
    private final class Worker extends Thread implements IProgressListener {

        /** Carriage return. */
        private static final String CR = "\n";

        /** Constructor. */
        Worker() {
            super();
        }

        @Override
        public void run() {
            try {
                // The state is set before updateButtons, so anything that reads getState during
                // that refresh sees RUNNING.
                m_state = STATE_RUNNING;
                setSubTitle(RES.getString("transfer.subtitle.working"));
                getSheet().updateButtons();
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                m_transferJob.execute(this);
            } catch (IOException e) {
                // An IOException from the job is printed into the progress area with a closing
                // newline instead of propagating.
                displayMessage(e.getLocalizedMessage(), true);
            } finally {
                // The finally block runs after success or any exception, so the page always ends
                // in STATE_FINISHED with the default cursor.
                m_state = ExecuteJobPage.STATE_FINISHED;
                setSubTitle(RES.getString("transfer.subtitle.finished"));
                getSheet().updateButtons();
                setCursor(Cursor.getDefaultCursor());
            }
        }

        /**
         * With completeCR true, a newline is added unless the message already ends with one:
         * "Done" becomes "Done\n", while "Done\n" is left as it is. With false, the text is
         * appended as given, so the job can build a single line from several calls.
         */
        @Override
        public void displayMessage(final String msg, final boolean completeCR) {
            // Adjust buffer
            String l_msg;
            if (completeCR && !msg.endsWith(CR)) {
                l_msg = new StringBuilder(msg).append(CR).toString();
            } else {
                l_msg = msg;
            }

            // Output to progress area
            m_progressArea.append(l_msg);
            // Moving the caret to the end makes the area scroll to the newest output.
            m_progressArea.setCaretPosition(m_progressArea.getText().length());
        }

        @Override
        public void showUserMessage(final String msg) {
            // The box is parented to this page; the call comes from the worker thread.
            MessageBox.showInfo(ExecuteJobPage.this, msg);
        }

    }
}
