/*
 * Shows a two-step device swap, each step with a status icon label. When loaded with reason 1, the
 * page marks itself unvalidated and runs a SwingWorker that sets the remove icon to success, then
 * keeps running until it is cancelled. done then marks the page validated, shows success and
 * auto-continues, or marks it unvalidated and shows an error icon. m_worker is shared by the event
 * thread and the worker thread and is cleared under the page's monitor by both doCancel and the
 * worker.
 */
package de.galrivio.sopas.firmwaredownload.common.ui;

import de.galrivio.sopas.resources.ResourceDriver;

import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.SwingWorker;

final class RemoveAndAddDevicePage extends AbstractFwDownloadPage {
	private static final long serialVersionUID = -5456333184160691551L;
	private static final ResourceDriver RES = ResourceDriver.getResourceDriver(RemoveAndAddDevicePage.class);

	private JLabel m_lblRemoveDevice;
	private JLabel m_lblAddDevice;
	/**
	 * Null when no task is running; start sets it, and doCancel and the worker's finally block
	 * clear it.
	 */
	private SwingWorker<Boolean, Object> m_worker = null;

	public RemoveAndAddDevicePage(final InternalModel model) {
		super(model);
	}

	@Override
	protected void createControls() {
		m_lblRemoveDevice = new JLabel();
		m_lblRemoveDevice.setPreferredSize(IMAGE_LABEL_SIZE);

		m_lblAddDevice = new JLabel();
		m_lblAddDevice.setPreferredSize(IMAGE_LABEL_SIZE);

	}

	@Override
	protected void createLayout() {
		setTitle(RES.getString("RemoveAndAddDevice.Title"));
		setSubTitle(RES.getString("RemoveAndAddDevice.SubTitle"));

		setLayout(new GridBagLayout());

		GridBagConstraints l_constraints;
		
		l_constraints = new GridBagConstraints();
		l_constraints.anchor = GridBagConstraints.LINE_START;
		l_constraints.insets = new Insets(10, 10, 10, 10);

		l_constraints.gridwidth = 1;
		l_constraints.gridheight = 1;
		l_constraints.gridx = 0;
		l_constraints.gridy = 0;
		l_constraints.fill = GridBagConstraints.BOTH;
		add(new JLabel(RES.getString("RemoveAndAddDevice.Remove")), l_constraints);

		l_constraints.gridwidth = 1;
		l_constraints.gridheight = 1;
		l_constraints.gridx = 1;
		l_constraints.gridy = 0;
		l_constraints.fill = GridBagConstraints.BOTH;
		add(m_lblRemoveDevice, l_constraints);

		l_constraints.gridwidth = 1;
		l_constraints.gridheight = 1;
		l_constraints.gridx = 0;
		l_constraints.gridy = 1;
		l_constraints.fill = GridBagConstraints.BOTH;
		add(new JLabel(RES.getString("RemoveAndAddDevice.Add")), l_constraints);

		l_constraints.gridwidth = 1;
		l_constraints.gridheight = 1;
		l_constraints.gridx = 1;
		l_constraints.gridy = 1;
		l_constraints.fill = GridBagConstraints.BOTH;
		add(m_lblAddDevice, l_constraints);

	}

	@Override
	protected void load() {
	}

	@Override
	public void load(final int reason) {
		super.load(reason);
		// Only reason 1 starts the background task; other reasons just delegate.
		if (reason == 1)
			start();
	}

	void doCancel() {
		// Uses the same monitor as the worker's finally block, so the field is never cleared by
		// both at once; cancel(true) makes isCancelled true, which ends the worker's loop.
		synchronized (this) {
			if (m_worker != null) {
				m_worker.cancel(true);
				m_worker = null;
			}
		}
	}

	@Override
	protected void store() {
		/* nothing to do here */
	}

	private void start() {
		// The page stays unvalidated until done reaches its success branch.
		getSheet().setValidated(this, false);
		m_worker = new SwingWorker<Boolean, Object>() {
			@Override
			protected Boolean doInBackground() throws Exception {
				setIcon(m_lblRemoveDevice, ICON_SUCCESS);
				try {
					/* wait until the worker is cancelled */
					while (!isCancelled()) {
					}
					return Boolean.valueOf(true);
				} finally {
					// Runs whether the loop ends normally or by an exception, so the field never
					// points at a finished worker.
					synchronized (RemoveAndAddDevicePage.this) {
						m_worker = null;
					}
				}
			}

			@Override
			protected void done() {
				try {
					get();
					getSheet().setValidated(RemoveAndAddDevicePage.this, true);
					setIcon(m_lblAddDevice, ICON_SUCCESS);
					getSheet().doAutoContinue();
				} catch (final Exception e) {
					getSheet().setValidated(RemoveAndAddDevicePage.this, false);
					setIcon(m_lblAddDevice, ICON_ERROR);
				} finally {
					// Undoes the wait cursor set at the end of start, whatever the outcome.
					setCursor(Cursor.getDefaultCursor());
				}
			}
		};
		m_worker.execute();
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	}

}
