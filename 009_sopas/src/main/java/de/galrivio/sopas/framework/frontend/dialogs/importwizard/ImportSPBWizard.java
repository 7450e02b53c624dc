/*
 * Runs a three-page wizard that imports settings from an SPB file into a device. The file page
 * collects a readable path. The credentials page chooses between the current login and a custom
 * user level with password. The progress page then logs in if needed and streams the file through
 * Importer into the device's core device. The pages share the outer fields m_file,
 * m_bCustomCredentials, m_ul and m_strPwd, which are written in store(int) only for reason code 2
 * and read later by doWork. Both input pages must therefore store before the worker runs, and any
 * failure shows a message box and marks the current progress step fatal.
 */
package de.galrivio.sopas.framework.frontend.dialogs.importwizard;

import de.galrivio.sopas.dialogs.AbstractPropertyPage;
import de.galrivio.sopas.dialogs.AbstractWorkerPage;
import de.galrivio.sopas.dialogs.DefaultPropertySheet;
import de.galrivio.sopas.dialogs.MessageBox;
import de.galrivio.sopas.etlogic.tasks.common.MessageBoxContent;
import de.galrivio.sopas.framework.common.AuthenticationException;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.UserLevel;
import de.galrivio.sopas.framework.common.UserLevelLocalizer;
import de.galrivio.sopas.framework.core.device.CoreDeviceWrapper;
import de.galrivio.sopas.framework.device.model.api.ICoreDevice;
import de.galrivio.sopas.framework.frontend.actions.SwingMessageBoxHandler;
import de.galrivio.sopas.framework.frontend.actions.webserverexport.Importer;
import de.galrivio.sopas.framework.frontend.actions.webserverexport.WSErrorReason;
import de.galrivio.sopas.framework.frontend.actions.webserverexport.WSException;
import de.galrivio.sopas.framework.frontend.dialogs.LoadDeviceDataSheet;
import de.galrivio.sopas.preferences.ETPrefs;
import de.galrivio.sopas.resources.ResourceDriver;
import de.galrivio.sopas.utils.Safely;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ComboBoxEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.CompoundBorder;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Implements wizard for importing settings from SPB file.
 */
public class ImportSPBWizard extends DefaultPropertySheet {
	private static final Logger LOG = Logger.getLogger(ImportSPBWizard.class.getName());
	private static final ResourceDriver RES = ResourceDriver.getResourceDriver(ImportSPBWizard.class);
	/**
	 * Borrows the resources of LoadDeviceDataSheet so the credentials page shows the same login
	 * image and the same user level and password labels as that sheet.
	 */
	private static final ResourceDriver RES_LOGIN = ResourceDriver.getResourceDriver(LoadDeviceDataSheet.class); // the login texts of the dialogs package

	/** Device, data to import into */
	private final IDeviceObject m_device;
	/** File to import from */
	private File m_file;
	/** True if use custom credentials for loading instead of current */
	private boolean m_bCustomCredentials;
	/** User level for loading if custom credentials selected */
	private UserLevel m_ul;
	/** Password for loading if custom credentials selected */
	private String m_strPwd;

	/**
	 * @param dstDevice Device, data to import into
	 */
	public ImportSPBWizard(IDeviceObject dstDevice) {
		super(2, null);
		m_device = dstDevice;
		// Pages are added as file, credentials, progress; ProgressPage depends on the fields the
		// two pages before it store.
		addPage(new FilePage());
		addPage(new CredentialsPage());
		addPage(new ProgressPage());
	}

	/**
	 * Collects the SPB path; the page is valid only while the typed path names an existing
	 * readable file, and the path reaches m_file only when store is called with reason 2.
	 */
	private final class FilePage extends AbstractPropertyPage {
		private JTextField m_path;
		private JButton m_browse;
		private JTextArea m_useFileLabel;

		FilePage() {
			super(RES.getString("import.spb.file.page.title"), RES.getString("import.spb.file.page.subtitle"));
		}

		@Override
		protected void createControls() {
			m_browse = new JButton(RES.getString("import.spb.file.page.browse.title"));
			m_browse.setName("selectSpbFilePath");
			m_browse.setMnemonic(RES.getChar("import.spb.file.page.browse.mnem"));
			m_browse.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					onBrowse();
				}
			});
			m_path = new JTextField(30);
			// A non-editable, non-focusable text area painted with the label font and the control
			// color for background, selection and caret, so it looks like a static label and shows
			// no caret or highlight.
			m_useFileLabel = new JTextArea(RES.getString("import.spb.file.page.path.label"));
			m_useFileLabel.setFont(UIManager.getFont("Label.font"));
			m_useFileLabel.setBackground(SystemColor.control);
			m_useFileLabel.setSelectionColor(SystemColor.control);
			m_useFileLabel.setCaretColor(SystemColor.control);
			m_useFileLabel.setFocusable(false);
			m_useFileLabel.setEditable(false);
			registerValidatedControl(m_path);
		}

		@Override
		protected void createLayout() {
			this.setLayout(new GridBagLayout());
			GridBagConstraints l_useFileLabelConstr = new GridBagConstraints();
			l_useFileLabelConstr.gridx = 0;
			l_useFileLabelConstr.fill = GridBagConstraints.HORIZONTAL;
			l_useFileLabelConstr.gridwidth = 2;
			l_useFileLabelConstr.insets = new Insets(5, 30, 0, 10);
			l_useFileLabelConstr.gridy = 1;

			GridBagConstraints l_pathConstr = new GridBagConstraints();
			l_pathConstr.fill = GridBagConstraints.HORIZONTAL;
			l_pathConstr.gridy = 2;
			l_pathConstr.weightx = 1;
			l_pathConstr.gridwidth = 1;
			l_pathConstr.insets = new Insets(5, 30, 0, 0);
			l_pathConstr.gridx = 0;

			GridBagConstraints l_browseConstr = new GridBagConstraints();
			l_browseConstr.gridx = 1;
			l_browseConstr.fill = GridBagConstraints.HORIZONTAL;
			l_browseConstr.insets = new Insets(5, 10, 0, 10);
			l_browseConstr.gridy = 2;
			add(m_useFileLabel, l_useFileLabelConstr);
			add(m_path, l_pathConstr);
			add(m_browse, l_browseConstr);
			this.setPreferredSize(new Dimension(500, 220));
		}

		@Override
		protected void load() {
			// Nothing to load
		}

		@Override
		public void store(int reason) {
			super.store(reason);
			// Only reason 2 copies the path into m_file; any other reason leaves the previously
			// stored file untouched.
			if (reason == 2) {
				m_file = new File(m_path.getText());
			}
		}

		@Override
		protected void store() {
			// Nothing to store
		}

		@Override
		public String getHelpItemId() {
			return null;
		}

		@SuppressWarnings("serial")
		void onBrowse() {
			// Starts in the directory last saved under "LoadDeviceDataPath"; with no saved value
			// the path is null and JFileChooser opens the user's default directory.
			String l_strRecentPath = ETPrefs.getUserSetting("LoadDeviceDataPath", null);
			final JFileChooser l_fc = new JFileChooser(l_strRecentPath);
			FileFilter l_spbFilter = new FileFilter() {
				@Override
				public String getDescription() {
					return RES.getString("import.spb.file.filter.desc");
				}

				@Override
				public boolean accept(File f) {
					// Accepts every directory so the user can navigate, and any file whose
					// lowercased name ends in ".spb": "Config.SPB" passes, "config.txt" is hidden.
					return !(!f.isDirectory() && !f.getName().toLowerCase().endsWith(".spb"));
				}
			};
			l_fc.addChoosableFileFilter(l_spbFilter);
			l_fc.setFileFilter(l_spbFilter);

			if (l_fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
				// Remember recent path
				final File l_file = l_fc.getSelectedFile();
				String l_strCurrentPath = l_file.getParent();
				// Remembers the parent directory, not the file, so the next browse opens beside
				// it.
				ETPrefs.setUserSetting("LoadDeviceDataPath", l_strCurrentPath);
				// Set path to path field
				m_path.setText(l_file.getAbsolutePath());
			}
		}

		@Override
		protected boolean validateControls() {
			final File l_file = new File(m_path.getText());
			// Checks both existence and read permission, so a path to a file the user cannot read
			// keeps the page invalid.
			if (l_file.exists() && l_file.canRead()) {
				return true;
			}
			return false;
		}
	}

	/**
	 * Chooses between the current login and a custom user level plus password; the level list is
	 * rebuilt from the device's authenticator on each load.
	 */
	private final class CredentialsPage extends AbstractPropertyPage {
		/**
		 * Upper bound on password characters, enforced by the field's document below.
		 */
		private static final int MAX_PASSWORD_SIZE = 25;

		private JRadioButton m_current;
		private JRadioButton m_custom;
		private JComboBox<String> m_level;
		private JPasswordField m_pwd;

		CredentialsPage() {
			super(RES.getString("import.spb.credentials.page.title"), RES.getString("import.spb.credentials.page.subtitle"));
		}

		@Override
		protected void createControls() {
			m_current = new JRadioButton(RES.getString("import.spb.credentials.current.title"));
			m_current.setMnemonic(RES.getChar("import.spb.credentials.current.mnem"));
			registerValidatedControl(m_current);
			m_custom = new JRadioButton(RES.getString("import.spb.credentials.custom.title"));
			m_custom.setMnemonic(RES.getChar("import.spb.credentials.custom.mnem"));
			registerValidatedControl(m_custom);

			ButtonGroup l_group = new ButtonGroup();
			l_group.add(m_current);
			l_group.add(m_custom);

			m_level = new JComboBox<>();
			// Editable, so validation reads the editor's text rather than the selected item.
			m_level.setEditable(true);
			// Add a small space between the text and the border
			m_level.setBorder(new CompoundBorder(m_level.getBorder(), BorderFactory.createEmptyBorder(0, 2, 0, 0)));
			registerValidatedControl(m_level);
			// prevents entering too many characters in the password field
			m_pwd = new JPasswordField(15);
			m_pwd.setDocument(new PlainDocument() {
				@Override
				public void insertString(int offs, String text, AttributeSet attrs) throws BadLocationException {
					// An insert that would push the total past 25 characters is dropped as a
					// whole, not truncated: with 20 characters present, pasting 6 inserts nothing,
					// while pasting 5 fills the field to 25; null text is ignored.
					if (text != null && ((text.length() + getLength()) <= MAX_PASSWORD_SIZE))
						super.insertString(offs, text, attrs);
				}
			});
		}

		@Override
		protected boolean validateControls() {
			// Validation also toggles the level and password fields, so selecting a radio button
			// enables or disables them as a side effect.
			if (m_current.isSelected()) {
				m_level.setEnabled(false);
				m_pwd.setEnabled(false);
				return true;
			}
			// With custom credentials the page is valid once the level editor holds any text; the
			// password may be empty. If neither button is selected, the page is invalid.
			if (m_custom.isSelected()) {
				m_level.setEnabled(true);
				m_pwd.setEnabled(true);
				ComboBoxEditor l_editor = m_level.getEditor();
				if (l_editor != null) {
					if (l_editor.getItem().toString().length() > 0) {
						return true;
					}
					return false;
				}
			}
			return false;
		}

		@Override
		protected void createLayout() {
			this.setLayout(new GridBagLayout());
			this.setBorder(BorderFactory.createEmptyBorder(0, 0, 20, 0));

			GridBagConstraints l_gbc = new GridBagConstraints();
			l_gbc.gridx = 0;
			l_gbc.gridy = 0;
			l_gbc.gridwidth = 1;
			// The image spans all rows in column 0.
			l_gbc.gridheight = GridBagConstraints.REMAINDER;
			l_gbc.insets = new Insets(30, 10, 0, 10);
			l_gbc.anchor = GridBagConstraints.NORTH;
			this.add(new JLabel(new ImageIcon(RES_LOGIN.getImage("login.page.image"))), l_gbc);
			l_gbc.gridx = 1;
			l_gbc.weightx = 100;
			l_gbc.weighty = 100;
			l_gbc.gridwidth = 2;
			l_gbc.gridheight = 1;
			l_gbc.fill = GridBagConstraints.BOTH;
			l_gbc.insets = new Insets(5, 5, 0, 20);
			l_gbc.anchor = GridBagConstraints.LINE_START;
			final JLabel l_label = new JLabel(RES.getString("import.spb.credentials.desc"));
			// Zero preferred width keeps the description's text length from widening the page; the
			// fill and weights size it instead, while height 50 reserves room for the text.
			l_label.setPreferredSize(new Dimension(0, 50));
			this.add(l_label, l_gbc);
			l_gbc.gridy++;
			l_gbc.weightx = 0;
			l_gbc.weighty = 0;
			l_gbc.fill = GridBagConstraints.NONE;
			l_gbc.insets.top = 10;
			this.add(m_current, l_gbc);
			l_gbc.gridy++;
			l_gbc.insets.top = 10;
			this.add(m_custom, l_gbc);
			l_gbc.gridy++;
			l_gbc.gridwidth = 1;
			l_gbc.insets = new Insets(5, 40, 0, 0);
			this.add(new JLabel(RES_LOGIN.getString("login.page.userlevel.label")), l_gbc);
			l_gbc.gridy++;
			this.add(new JLabel(RES_LOGIN.getString("login.page.password.label")), l_gbc);
			l_gbc.gridx++;
			// Row is reset to 3 so the combo box and password field line up with their labels
			// added in rows 3 and 4.
			l_gbc.gridy = 3;
			l_gbc.weightx = 100;
			l_gbc.insets = new Insets(5, 5, 0, 20);
			l_gbc.fill = GridBagConstraints.HORIZONTAL;
			this.add(m_level, l_gbc);
			l_gbc.gridy++;
			this.add(m_pwd, l_gbc);
		}

		@Override
		protected void load() {
			// Prepare user levels
			m_current.setSelected(true);
			// Hidden user levels are removed and the rest sorted before being turned into
			// localized display strings; store converts the chosen string back with
			// convertLocalizedString, so both conversions must agree.
			final List<UserLevel> l_levels = UserLevel.removeInvisibleLevels(m_device.getAuthenticator().getSupportedUserLevels());
			Collections.sort(l_levels);
			Vector<String> l_strLevels = new Vector<String>(l_levels.size());
			for (Iterator<UserLevel> it = l_levels.iterator(); it.hasNext();) {
				final UserLevel l_userLevel = it.next();
				l_strLevels.add(UserLevelLocalizer.userLevelToString(l_userLevel, m_device));
			}
			m_level.setModel(new DefaultComboBoxModel<>(l_strLevels));
		}

		@Override
		public void store(int reason) {
			super.store(reason);
			if (reason == 2) {
				// When current credentials are kept, m_ul and m_strPwd keep whatever they held
				// before, and doWork skips the login.
				m_bCustomCredentials = m_custom.isSelected();
				if (m_bCustomCredentials) {
					final String l_strLevel = (String) m_level.getSelectedItem();
					m_ul = UserLevelLocalizer.convertLocalizedString(l_strLevel, m_device);
					// The password char array from the field is turned into a String held in
					// m_strPwd until doWork uses it.
					m_strPwd = new String(m_pwd.getPassword());
				}
			}
		}

		@Override
		protected void store() {
			// Nothing to store
		}

		@Override
		public String getHelpItemId() {
			return null;
		}
	}

	/**
	 * Runs the import with two progress steps, login then data load, each marked by one success()
	 * call.
	 */
	private final class ProgressPage extends AbstractWorkerPage {
		ProgressPage() {
			super(RES.getString("import.spb.progress.page.title"), RES.getString("import.spb.progress.page.subtitle"));
		}

		@Override
		protected String[] createSteps() {
			return new String[] { RES.getString("import.spb.progress.page.login"), RES.getString("import.spb.progress.page.load.data") };
		}

		@Override
		protected void doWork() {
			InputStream l_in = null;
			try {
				if (m_bCustomCredentials) {
					m_device.login(m_ul, m_strPwd, null);
				}
				// The login step is marked successful even when no login was needed.
				getProgress().success();
				// The stream is closed in the finally block whether the import succeeds or fails;
				// it stays null if opening the file throws.
				l_in = new FileInputStream(m_file);
				Importer l_importer = new Importer();
				l_importer.importData(l_in, toETCoreDevice(m_device));
				getProgress().success();
			} catch (AuthenticationException ae) {
				LOG.log(Level.SEVERE, "Failed to load device data.", ae);
				MessageBox.showError(ImportSPBWizard.this, RES.getString("import.spb.progress.page.invalid.credentials"));
				getProgress().fatal();
			} catch (Exception e) {
				final MessageBoxContent.ErrorBuilder l_content = MessageBoxContent.ErrorBuilder.create().details(e)
						.dialogTitle(RES.getMessage("import.spb.failure.dialogtitle", m_device.getName()));
				// Known WSException reasons set a specific message and title; any other reason
				// keeps only the dialog title and the exception details set above.
				if (e instanceof WSException) {
					final WSException l_wsException = (WSException) e;
					final WSErrorReason l_reason = l_wsException.getReason();
					switch (l_reason) {
					case IMPORT_ERROR_UNKNOWN_FILEHEADER_1:
						l_content.message(RES.getMessage("import.spb.failure.unknown.header.message", m_device.getName())).title(
								RES.getString("import.spb.failure.unknown.header.title"));
						break;
					case IMPORT_ERROR_RECORD_TOO_BIG_1:
						l_content.message(RES.getMessage("import.spb.failure.record.too.big.message", m_device.getName())).title(
								RES.getString("import.spb.failure.record.too.big.title"));
						break;
					case IMPORT_ERROR_UNEXPECTED_EOF:
						l_content.message(RES.getMessage("import.spb.failure.unexpected.eof", m_device.getName())).title(
								RES.getString("import.spb.failure.unexpected.eof.title"));
						break;
					default:
						break;
					}
					// Only the reason is logged here, without the stack trace, unlike the other
					// two failure paths.
					LOG.log(Level.SEVERE, new StringBuilder("Failed to load device data: ").append(l_reason).toString());
					new SwingMessageBoxHandler(getParent()).handleAndWait(l_content.build());
				} else {
					LOG.log(Level.SEVERE, "Failed to load device data.", e);
					MessageBox.showError(ImportSPBWizard.this, RES.getMessage("import.spb.failure.unexpected", m_device.getName()));
				}
				// Both failure kinds end by marking the current step fatal, after the user has
				// been shown the error.
				getProgress().fatal();
			} finally {
				Safely.close(l_in);
			}
		}

		@Override
		public String getHelpItemId() {
			return null;
		}
	}

	/**
	 * Reaches the core device through the wrapper's delegate; a device that is not a
	 * CoreDeviceWrapper throws ClassCastException, which doWork's generic handler reports as an
	 * unexpected failure.
	 */
	private static ICoreDevice toETCoreDevice(final IDeviceObject device) {
		return ((CoreDeviceWrapper) device).getDelegate().getCoreDevice();
	}
}
