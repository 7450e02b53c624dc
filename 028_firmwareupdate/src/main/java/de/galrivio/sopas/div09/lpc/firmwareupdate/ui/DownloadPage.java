/*
 * Runs the firmware download procedure on a background thread when the page becomes active, and
 * shows its progress in four rows of progress bar and status icon plus a result panel. The
 * procedure reports through an inner listener, which moves each update onto the Swing event thread
 * and fills the row for the reported step. On completion or error the listener also sets the
 * result icon and text. Two volatile flags, read by the owning sheet, keep Cancel enabled and
 * Finish disabled until the whole procedure reports success. The worker reference is guarded by
 * the page's own monitor, which interrupt also takes before asking the user whether to cancel.
 */
package de.galrivio.sopas.div09.lpc.firmwareupdate.ui;

import de.galrivio.sopas.dialogs.AbstractPropertyPage;
import de.galrivio.sopas.dialogs.MessageBox;
import de.galrivio.sopas.div09.lpc.firmwareupdate.model.IDownloadListener;
import de.galrivio.sopas.div09.lpc.firmwareupdate.model.IDownloadProcedure;
import de.galrivio.sopas.div09.lpc.firmwareupdate.model.Status;
import de.galrivio.sopas.resources.ResourceDriver;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

final class DownloadPage extends AbstractPropertyPage {

	/** The shared resource driver for this package */
	private static final ResourceDriver RES = ResourceDriver.getResourceDriver(DownloadPage.class);

	// --------------------------------------------------------------------------

	/** the size for image labels */
	private static final Dimension IMAGE_LABEL_SIZE = new Dimension(32, 32);

	/** the preferred size for the result message scrollpane */
	private static final Dimension SCROLLPANE_SIZE = new Dimension(320, 140);

	// --------------------------------------------------------------------------

	/** the download procedure to start */
	private final IDownloadProcedure m_procedure;

	/** the listener used to catch all messages sent by m_procedure */
	private final DownloadListener m_downloadListener;

	// --------------------------------------------------------------------------

	/** the progress bar reporting the current Erase state */
	private JProgressBar m_prgErase;

	/** the image label holding e.g. the success/error icon for the current Erase state */
	private JLabel m_lblErase;

	/** the progress bar reporting the current Transfer state */
	private JProgressBar m_prgTransfer;

	/** the image label holding e.g. the success/error icon for the current Transfer state */
	private JLabel m_lblTransfer;

	/** the progress bar reporting the current Store state */
	private JProgressBar m_prgStore;

	/** the image label holding e.g. the success/error icon for the current Store state */
	private JLabel m_lblStore;

	/** the progress bar reporting the current Validate state */
	private JProgressBar m_prgValidate;

	/** the image label holding e.g. the success/error icon for the current Validate state */
	private JLabel m_lblValidate;

	// --------------------------------------------------------------------------

	/** the multi-line label to display the result message after download has finished */
	private JTextPane m_txtResultMessage;

	/** the image label holding the result success/error icon */
	private JLabel m_lblResultIcon;

	// --------------------------------------------------------------------------

	/** whether the cancel button is enabled */
	private volatile boolean m_cancelEnabled;

	/** whether the finish button is enabled */
	private volatile boolean m_finishEnabled;

	// --------------------------------------------------------------------------

	/** the thread used to perform the download procedure */
	private Thread m_worker;

	// --------------------------------------------------------------------------

	/**
	 *
	 * @param a_procedure the download procedure to run
	 */
	public DownloadPage(final IDownloadProcedure a_procedure) {
		m_procedure = a_procedure;
		m_downloadListener = new DownloadListener();
		// No worker exists until the page is activated, and interrupt treats null as nothing to
		// stop.
		m_worker = null;
	}

	// --------------------------------------------------------------------------

	@Override
	protected void createControls() {

		// erase step
		m_lblErase = new JLabel();
		// A fixed 32 by 32 size keeps the icon column as wide when a label has no icon as when it
		// shows one, so the layout does not shift as icons appear.
		m_lblErase.setPreferredSize(IMAGE_LABEL_SIZE);
		m_prgErase = new JProgressBar();
		registerValidatedControl(m_prgErase);

		// transfer step
		m_lblTransfer = new JLabel();
		m_lblTransfer.setPreferredSize(IMAGE_LABEL_SIZE);
		m_prgTransfer = new JProgressBar();
		registerValidatedControl(m_prgTransfer);

		// store step
		m_lblStore = new JLabel();
		m_lblStore.setPreferredSize(IMAGE_LABEL_SIZE);
		m_prgStore = new JProgressBar();
		registerValidatedControl(m_prgStore);

		// validate step
		m_lblValidate = new JLabel();
		m_lblValidate.setPreferredSize(IMAGE_LABEL_SIZE);
		m_prgValidate = new JProgressBar();
		registerValidatedControl(m_prgValidate);

		// result
		m_lblResultIcon = new JLabel();
		m_lblResultIcon.setPreferredSize(IMAGE_LABEL_SIZE);
		m_txtResultMessage = new JTextPane();
		m_txtResultMessage.setEditable(false);
		// Taking the default JLabel font and clearing opacity makes the read-only text pane look
		// like a multi-line label on the page background.
		m_txtResultMessage.setFont(new JLabel().getFont());
		m_txtResultMessage.setOpaque(false);

	}

	@Override
	protected void createLayout() {
		setTitle(RES.getString("Download.Title"));
		setSubTitle(RES.getString("Download.SubTitle"));

		setLayout(new GridBagLayout());
		// One constraints object is reused for every cell. GridBagLayout copies the constraints
		// when a component is added, so later changes to these fields do not move components
		// already placed.
		final GridBagConstraints l_constraints = new GridBagConstraints();
		l_constraints.anchor = GridBagConstraints.LINE_START;
		l_constraints.insets = new Insets(10, 10, 10, 10);

		// erase row
		l_constraints.gridwidth = 1;
		l_constraints.gridheight = 1;
		l_constraints.gridx = 0;
		l_constraints.gridy = 0;
		// Captions fill their whole cell, while each progress bar in column 1 fills only
		// horizontally and keeps its own height.
		l_constraints.fill = GridBagConstraints.BOTH;
		add(new JLabel(RES.getString("Download.EraseCaption")), l_constraints);

		l_constraints.gridwidth = 1;
		l_constraints.gridheight = 1;
		l_constraints.gridx = 1;
		l_constraints.gridy = 0;
		l_constraints.fill = GridBagConstraints.HORIZONTAL;
		add(m_prgErase, l_constraints);

		l_constraints.gridwidth = 1;
		l_constraints.gridheight = 1;
		l_constraints.gridx = 2;
		l_constraints.gridy = 0;
		l_constraints.fill = GridBagConstraints.BOTH;
		add(m_lblErase, l_constraints);

		// transfer row
		l_constraints.gridwidth = 1;
		l_constraints.gridheight = 1;
		l_constraints.gridx = 0;
		l_constraints.gridy = 1;
		l_constraints.fill = GridBagConstraints.BOTH;
		add(new JLabel(RES.getString("Download.TransferCaption")), l_constraints);

		l_constraints.gridwidth = 1;
		l_constraints.gridheight = 1;
		l_constraints.gridx = 1;
		l_constraints.gridy = 1;
		l_constraints.fill = GridBagConstraints.HORIZONTAL;
		add(m_prgTransfer, l_constraints);

		l_constraints.gridwidth = 1;
		l_constraints.gridheight = 1;
		l_constraints.gridx = 2;
		l_constraints.gridy = 1;
		l_constraints.fill = GridBagConstraints.BOTH;
		add(m_lblTransfer, l_constraints);

		// store row
		l_constraints.gridwidth = 1;
		l_constraints.gridheight = 1;
		l_constraints.gridx = 0;
		l_constraints.gridy = 2;
		l_constraints.fill = GridBagConstraints.BOTH;
		add(new JLabel(RES.getString("Download.StoreCaption")), l_constraints);

		l_constraints.gridwidth = 1;
		l_constraints.gridheight = 1;
		l_constraints.gridx = 1;
		l_constraints.gridy = 2;
		l_constraints.fill = GridBagConstraints.HORIZONTAL;
		add(m_prgStore, l_constraints);

		l_constraints.gridwidth = 1;
		l_constraints.gridheight = 1;
		l_constraints.gridx = 2;
		l_constraints.gridy = 2;
		l_constraints.fill = GridBagConstraints.BOTH;
		add(m_lblStore, l_constraints);

		// validate row
		l_constraints.gridwidth = 1;
		l_constraints.gridheight = 1;
		l_constraints.gridx = 0;
		l_constraints.gridy = 3;
		l_constraints.fill = GridBagConstraints.BOTH;
		add(new JLabel(RES.getString("Download.ValidateCaption")), l_constraints);

		l_constraints.gridwidth = 1;
		l_constraints.gridheight = 1;
		l_constraints.gridx = 1;
		l_constraints.gridy = 3;
		l_constraints.fill = GridBagConstraints.HORIZONTAL;
		add(m_prgValidate, l_constraints);

		l_constraints.gridwidth = 1;
		l_constraints.gridheight = 1;
		l_constraints.gridx = 2;
		l_constraints.gridy = 3;
		l_constraints.fill = GridBagConstraints.BOTH;
		add(m_lblValidate, l_constraints);

		// result panel
		final JPanel l_resultPanel = new JPanel(new GridBagLayout());
		l_resultPanel.setBorder(BorderFactory.createTitledBorder(RES.getString("Download.DownloadResult")));

		l_constraints.gridwidth = 1;
		l_constraints.gridheight = 1;
		l_constraints.gridx = 0;
		l_constraints.gridy = 0;
		l_constraints.fill = GridBagConstraints.BOTH;
		l_resultPanel.add(m_lblResultIcon, l_constraints);

		l_constraints.gridwidth = 1;
		l_constraints.gridheight = 1;
		l_constraints.gridx = 1;
		l_constraints.gridy = 0;
		final JScrollPane l_scrollPane = new JScrollPane(m_txtResultMessage, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		// The visible message area is 320 by 140; longer messages scroll vertically and never
		// horizontally.
		l_scrollPane.setPreferredSize(SCROLLPANE_SIZE);
		// Added without constraints, so GridBagLayout uses default constraints and places the
		// scroll pane after the most recently added component, the icon.
		l_resultPanel.add(l_scrollPane);

		// layout result panel
		l_constraints.gridwidth = 3;
		l_constraints.gridheight = 1;
		l_constraints.gridx = 0;
		l_constraints.gridy = 4;
		l_constraints.fill = GridBagConstraints.BOTH;
		add(l_resultPanel, l_constraints);

	}

	@Override
	public void store(int reason) {
		super.store(reason);
	}

	@Override
	protected void load() {
	}

	@Override
	public void load(int reason) {
		super.load(reason);

		// Each activation clears every icon and sets every bar to 0 before starting a new worker,
		// so a repeated visit does not show the previous run's state.
		if (reason == REASON_PAGE_ACTIVATE) {
			// reset all
			m_lblErase.setIcon(null);
			m_lblTransfer.setIcon(null);
			m_lblStore.setIcon(null);
			m_lblValidate.setIcon(null);

			m_prgErase.setValue(0);
			m_prgTransfer.setValue(0);
			m_prgStore.setValue(0);
			m_prgValidate.setValue(0);

			// Cancel stays available and Finish unavailable until the listener sees the ALL step
			// reach 100 without error.
			m_cancelEnabled = true;
			m_finishEnabled = false;

			// create worker
			m_worker = new Thread("DownloadFirmware") {
				@Override
				public void run() {

					// run the download procedure
					m_procedure.addListener(m_downloadListener);
					try {
						m_procedure.run();
					} finally {
						m_procedure.removeListener(m_downloadListener);
						// Clearing the reference under the page monitor tells interrupt that
						// nothing is left to stop.
						synchronized (DownloadPage.this) {
							m_worker = null;
						}
					}
				}
			};

			// Starting the worker under the same monitor means its finally block cannot clear
			// m_worker before this block has finished.
			synchronized (this) {
				m_worker.start();
			}
		}

	}

	@Override
	protected void store() {
		// nothing
	}

	@Override
	public String getHelpItemId() {
		return null;
	}

	// --------------------------------------------------------------------------

	/**
	 * Interrupts a (potentially) running thread.
	 * <p>
	 * May display a question to the user.
	 * </p>
	 *
	 * @return <code>true</code>, if interruption has been commanded for downloadWorker, else <code>false</code>
	 */
	boolean interrupt() {

		// The monitor is held while the question dialog is open. A worker that finishes meanwhile
		// therefore waits in its finally block, and m_worker stays non-null until the user
		// answers.
		synchronized (this) {
			if (m_worker != null) {

				// ask for authorisation
				final int l_result = MessageBox.showQuestion(DownloadPage.this,
						RES.getString("Download.CancelQuestion"), false, MessageBox.NO, null, null);
				// On No the worker keeps running and false makes the sheet's doCancel return
				// without cancelling.
				if (MessageBox.NO == l_result) {
					return false;

				}

				// interrupt the worker
				m_worker.interrupt();
			}

			// Returns true both when no worker exists and after the worker has been interrupted.
			// Thread.interrupt only sets the thread's interrupt flag.
			return true;
		}
	}

	/**
	 * Builds the result text in this order: the resolved reason, a blank line, the first fixed
	 * error line, a blank line, then the second fixed line.
	 */
	private static String createErrorMessage(final Status a_status) {
		return resolveError(a_status) + "\n\n" + RES.getString("Download.Result.Error.Line1") + "\n\n"
				+ RES.getString("Download.Result.Error.Line2");
	}

	/**
	 * Each listed status maps to its own resource string. Any other status yields the generic
	 * undefined-error text followed by a space and the status's toString in square brackets; for
	 * example, an unlisted status S ends in " [S]".
	 */
	private static String resolveError(final Status a_status) {
		if (a_status == Status.FU_NOK_CHECKSUM_ERROR) {
			return RES.getString("Download.Error.NOK_Checksum_error");
		}
		if (a_status == Status.FU_NOK_FLASH_MEMORY_ERROR) {
			return RES.getString("Download.Error.NOK_Flash_memory_error");
		}
		if (a_status == Status.FU_NOK_IMAGE_TOO_LARGE) {
			return RES.getString("Download.Error.NOK_Image_too_large");
		}
		if (a_status == Status.FU_NOK_INCOMPATIBLE_PRODUCT_CODE) {
			return RES.getString("Download.Error.NOK_Incompatible_device_type");
		}
		if (a_status == Status.FU_NOK_INCONSISTENT_FIRMWARE) {
			return RES.getString("Download.Error.NOK_Inconsistent_firmware");
		}
		if (a_status == Status.FU_NOK_INVALID_BOARD_INDEX) {
			return RES.getString("Download.Error.NOK_Invalid_board_index");
		}
		if (a_status == Status.FU_NOK_INVALID_COMPONENT_INDEX) {
			return RES.getString("Download.Error.NOK_Invalid_component_index");
		}
		if (a_status == Status.FU_NOK_INVALID_VERSION_STRING) {
			return RES.getString("Download.Error.NOK_Invalid_version_string");
		}
		if (a_status == Status.FU_NOK_INVALID_BLOCK_LENGTH) {
			return RES.getString("Download.Error.NOK_Invalid_block_length");
		}
		if (a_status == Status.FU_NOK_SEQUENCE_NUMBER_TOO_LARGE) {
			return RES.getString("Download.Error.NOK_Sequence_number_too_large");
		}
		if (a_status == Status.FU_NOK_FW_WRITE_ERROR) {
			return RES.getString("Download.Error.NOK_Write_error");
		}
		if (a_status == Status.FU_NOK_MIXED_FW_BLOCKS) {
			return RES.getString("Download.Error.NOK_Mixed_fw_blocks");
		}
		if (a_status == Status.FU_NOK_ERASING_NOT_SUCCESSFUL) {
			return RES.getString("Download.Error.NOK_Erasing_not_successful");
		}
		if (a_status == Status.ERR_COMMUNICATION) {
			return RES.getString("Download.Error.Communication");
		}
		if (a_status == Status.ERR_VALIDATION) {
			return RES.getString("Download.Error.Validation");
		}
		return RES.getString("Download.Error.NOK_Undefined_error") + " [" + a_status.toString() + "]";
	}

	// --------------------------------------------------------------------------

	private final class DownloadListener implements IDownloadListener {

		@Override
		public void state(final Step a_step, final int a_percent, final Status a_status) {
			// state can be called from the worker thread, so all Swing updates are posted to the
			// event dispatch thread, where they run in the order posted.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					try {
						// update percentage
						getCurrentProgressBar(a_step).setValue(a_percent);

						// update label and validation status
						if (!a_status.isError()) {
							// A non-error update below 100 only moves the bar; at 100 or more the
							// step's icon turns to success. For example, a non-error state(MCU,
							// 100, ...) fills the store row and sets its icon, but only ALL at 100
							// enables Finish and writes the success text.
							if (a_percent >= 100) {
								setCurrentProgressLabel(a_step, RES.getImage("Download.Success"));
								// the whole procedure is successful
								if (a_step == Step.ALL) {

									m_finishEnabled = true;
									m_cancelEnabled = false;

									m_lblResultIcon.setIcon(new ImageIcon(RES.getImage("Download.Success")));
									m_txtResultMessage.setText(RES.getString("Download.Result.Success"));
								}
							}
						} else {
							// Any error status marks the reported step with the error icon and
							// replaces the result text, whatever the percentage. The flags keep
							// their activation values, so Finish stays disabled and Cancel
							// enabled.
							setCurrentProgressLabel(a_step, RES.getImage("Download.Error"));

							m_lblResultIcon.setIcon(new ImageIcon(RES.getImage("Download.Error")));
							m_txtResultMessage.setText(createErrorMessage(a_status));
						}
					} finally {
						// Runs in finally so the sheet's buttons are refreshed even if an update
						// above throws. For example, this happens when the step has no matching
						// progress bar and getCurrentProgressBar returns null.
						validateSheet();
					}
				}
			});
		}

		/**
		 * Queries validation state from DownloadPage and shows properly enabled/disabled buttons according this state.
		 */
		private void validateSheet() {
			// Reports the page's current validation result to the sheet, then asks the sheet to
			// refresh its buttons, since the two flags may just have changed.
			getSheet().setValidated(DownloadPage.this, validateControls());
			getSheet().updateButtons();
		}

		/**
		 * Maps steps to rows: THIRDSTAGE to the erase row, FPGA to transfer, MCU to store and ALL
		 * to validate. Any other step gives null.
		 */
		private JProgressBar getCurrentProgressBar(final IDownloadListener.Step a_step) {
			if (a_step == Step.THIRDSTAGE) {
				return m_prgErase;
			} else if (a_step == Step.FPGA) {
				return m_prgTransfer;
			} else if (a_step == Step.MCU) {
				return m_prgStore;
			} else if (a_step == Step.ALL) {
				return m_prgValidate;
			}
			return null;
		}

		/**
		 * Uses the same step-to-row mapping as getCurrentProgressBar. A step outside the four
		 * leaves every icon unchanged.
		 */
		private void setCurrentProgressLabel(final Step a_step, final Image a_image) {
			final ImageIcon l_icon = new ImageIcon(a_image);
			if (a_step == Step.THIRDSTAGE) {
				m_lblErase.setIcon(l_icon);
			} else if (a_step == Step.FPGA) {
				m_lblTransfer.setIcon(l_icon);
			} else if (a_step == Step.MCU) {
				m_lblStore.setIcon(l_icon);
			} else if (a_step == Step.ALL) {
				m_lblValidate.setIcon(l_icon);
			}
		}

	}

	/**
	 * Read by FirmwareUpdateSheet while this page is active. The volatile field lets any thread
	 * see the latest value written on the event thread.
	 */
	public boolean isCancelEnabled() {
		return m_cancelEnabled;
	}

	public boolean isFinishEnabled() {
		return m_finishEnabled;
	}

}
