package de.galrivio.sopas.framework.frontend.util;

import de.galrivio.sopas.framework.common.IProgressListener;
import de.galrivio.sopas.resources.ResourceDriver;

import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

/**
 * A basic progress dialog that implements the sopas progress listener.
 * If you want a progress dialog, instantiate one of these. The progress dialog will
 * automatically become visible, an dismiss itself when progress is complete.
 * There is (at least currently) not API to immediately dismiss the dialog.
 */
public class ProgressHelper implements IProgressListener {


	/**
	 * A progress dialog that displays a message, a progressbar and a status note.
	 * There is also an optional "Cancel" button. 
	 * The user can then press about the progress process, and check the isCancelled Property.
	 * The user may also press ESC to request a cancel.
	 */
	static class ProgressDialog extends JDialog {

		/**
		 * Title and cancel-button text come from this class's resource bundle.
		 */
		private static final ResourceDriver RES = ResourceDriver.getResourceDriver(ProgressDialog.class);
		private JButton m_cancel;
		JTextArea m_message;
		JLabel m_note;
		private JProgressBar m_progress;
		private boolean m_canCancel;
		boolean m_cancelled;
		

		public ProgressDialog(Dialog parent, String message, String note, boolean canCancel) {
			// Modal, so setVisible(true) blocks until the dialog is disposed. See makeVisible in
			// the outer class.
			super(parent, true);
			initialize(message, note, canCancel);
		}
		
		public ProgressDialog(Frame parent, String message, String note, boolean canCancel) {
			super(parent, true);
			initialize(message, note, canCancel);
		}
		
		
		private void initialize(String message, String note, boolean canCancel) {
			// Must be set before initComponents and automate, which only add and wire the cancel
			// button when it is true.
			m_canCancel = canCancel;
			initComponents();
			// Runs after initComponents because it attaches listeners to the m_cancel created
			// there.
			automate();
			// Overrides the DISPOSE_ON_CLOSE set in initComponents, so the window close button
			// does nothing. The dialog goes away only when progress reaches 100.
			setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
			setTitle(RES.getString("ProgressDialog.title"));
			m_message.setText(message);
			m_progress.setIndeterminate(true);
			// A placeholder keeps the label from having zero height during pack when the note is
			// empty. The real note is set after layout.
			m_note.setText("<LayoutDummy>"); // HACK: Make label non empty so pack works.
			m_cancel.setText(RES.getString("ProgressDialog.cancel"));
			pack();
			// Enforces a minimum width of 300 px. A short message would otherwise give a very
			// narrow dialog.
			if (getWidth() < 300) {
				setSize(300, getHeight());
			}
			doLayout();
			// Now, set note.
			m_note.setText(note);
			setLocationRelativeTo(getParent());
		}

		
		private void automate() {
			// Button and ESC are both wired only when cancelling is allowed. Otherwise m_cancelled
			// stays false.
			if (m_canCancel) {
				m_cancel.addActionListener(new ActionListener() {
					
					public void actionPerformed(ActionEvent e) {
						m_cancelled = true;
						
					}
				});
				 ((JComponent) getContentPane()).registerKeyboardAction(new ActionListener() {
					
					public void actionPerformed(ActionEvent e) {
						m_cancelled = true;
					}
				}, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
			}
		}


		private void initComponents() {
			
					m_message = new JTextArea();
					m_message.setEditable(false);
					m_message.setOpaque(false);
					m_progress = new JProgressBar();
					m_note = new JLabel();
					m_note.setHorizontalAlignment(SwingConstants.CENTER);
					m_cancel = new JButton();
			
					getContentPane().setLayout(new GridBagLayout());
			
					setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
					// Create Font, for this font family, returning the BOLD style, and all of
					// the other font attributes from l_font.
					Font l_font = m_note.getFont();
					m_message.setFont(l_font.deriveFont(Font.BOLD, l_font.getSize()));
					GridBagConstraints l_gridBagConstraints = new GridBagConstraints();
					l_gridBagConstraints.gridx = 1;
					l_gridBagConstraints.gridy = 1;
					l_gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
					l_gridBagConstraints.weightx = 1.0;
					l_gridBagConstraints.insets = new java.awt.Insets(4, 8, 4, 8);
					getContentPane().add(m_message, l_gridBagConstraints);
			
					l_gridBagConstraints = new GridBagConstraints();
					l_gridBagConstraints.gridx = 1;
					l_gridBagConstraints.gridy = 2;
					l_gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
					l_gridBagConstraints.weightx = 1.0;
					l_gridBagConstraints.insets = new java.awt.Insets(4, 4, 4, 4);
					getContentPane().add(m_progress, l_gridBagConstraints);

					l_gridBagConstraints = new GridBagConstraints();
					l_gridBagConstraints.gridx = 1;
					l_gridBagConstraints.gridy = 3;
					l_gridBagConstraints.fill = GridBagConstraints.BOTH;
					l_gridBagConstraints.anchor = GridBagConstraints.CENTER;
					l_gridBagConstraints.weightx = 1.0;
					l_gridBagConstraints.insets = new java.awt.Insets(4, 8, 4, 8);
					getContentPane().add(m_note, l_gridBagConstraints);
					if (m_canCancel) {
						l_gridBagConstraints = new GridBagConstraints();
						l_gridBagConstraints.gridx = 1;
						l_gridBagConstraints.gridy = 4;
						l_gridBagConstraints.insets = new java.awt.Insets(8, 4, 4, 4);
						getContentPane().add(m_cancel, l_gridBagConstraints);
					}
		}
		
		/**
		 * Text updates are queued on the event thread, so callers may invoke this from a worker
		 * thread.
		 */
		public void setMessage(final String text) {
			EventQueue.invokeLater(new Runnable() {
				public void run() {
					m_message.setText(text);					
				}
			});
		}
		
		public void setNotice(final String notice) {
			EventQueue.invokeLater(new Runnable() {
				public void run() {
					m_note.setText(notice);					
				}
			});
		}
		
		/**
		 * The first numeric value switches the bar from indeterminate to determinate. The default
		 * range is 0..100, and the bar's model clamps values outside it.
		 */
		public void setProgress(int progress) {
			if (m_progress.isIndeterminate()) {
				m_progress.setIndeterminate(false);
			}
			m_progress.setValue(progress);
		}
		
		public boolean isCancelled() {
			return m_cancelled;
		}
	}
	
	// ==== End of nested class ====
	
	private final ProgressDialog m_progressDialog;
	private boolean m_completed = false;
	
	
	public ProgressHelper(Frame parent, String message, String note) {
		this(parent, message, note, false);
	}
	
	/**
	 * The constructor returns at once. The dialog becomes visible later, on the event thread.
	 */
	public ProgressHelper(Frame parent, String message, String note, boolean canCancel) { 
		m_progressDialog = new ProgressDialog(parent, message, note, canCancel);
		makeVisible();
	}
	
	
	public ProgressHelper(Dialog parent, String message, String note) {
		this(parent, message, note, false);
	}
	
	
	public ProgressHelper(Dialog parent, String message, String note, boolean canCancel) {
		m_progressDialog = new ProgressDialog(parent, message, note, canCancel);
		makeVisible();
	}

	
	private void makeVisible() {
		// Queued rather than called directly, because setVisible on a modal dialog would block the
		// constructing thread until dispose.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				m_progressDialog.setVisible(true);
			}
		});
	}
	
	
	/*
	 * (non-Javadoc)
	 * @see de.galrivio.sopas.framework.common.IProgressListener#progress(java.lang.String)
	 */
	public void progress(String text) {
		// Once completed, further notes are ignored.
		if (!m_completed) {
			m_progressDialog.setNotice(text);
		}
	}

	
	/*
	 * (non-Javadoc)
	 * @see de.galrivio.sopas.framework.common.IProgressListener#progress(int)
	 */
	public void progress(int percentage) {
		if (!m_completed) {
			m_progressDialog.setProgress(percentage);
			// Any value of 100 or more ends the dialog. Completion is recorded once, and later
			// calls of either progress method have no effect.
			if (percentage >= 100) {
				m_completed = true;
				// Dispose dialog in EDT.
				EventQueue.invokeLater(new Runnable() {
					public void run() {
						m_progressDialog.dispose();
						
					}
				});
			}
		}

	}
	
	/**
	 * Did the user request a cancel?
	 * In most cases, you may want to interrupt the operation that you are observing with this progress monitor.
	 * There is (as yet) no corresponding interrupt() method.
	 * @return true if the user requested a cancel.
	 */
	public boolean isCancelled() {
		// Always false for a dialog created without canCancel.
		return m_progressDialog.isCancelled();
	}
}
