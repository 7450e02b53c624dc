/*
 * Walks the user through loading a device data file into a device: an optional file page collects
 * the path, an optional credentials page chooses between current and custom login, and a worker
 * page runs the load. The pages talk only through the outer sheet's fields: the file and
 * credential fields are written by the pages' store methods and read later by ProgressPage.doWork.
 * doWork runs up to five steps in a fixed order (go offline, import the file, go online, log in,
 * synchronize) and reports one outcome per step to the progress panel. Each step gets a fresh
 * ProgressPanelTaskHandler, so an error during that step can stop the sequence.
 */
package de.galrivio.sopas.framework.frontend.dialogs;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.dialogs.AbstractPropertyPage;
import de.galrivio.sopas.dialogs.AbstractWorkerPage;
import de.galrivio.sopas.dialogs.DefaultPropertySheet;
import de.galrivio.sopas.dialogs.MessageBox;
import de.galrivio.sopas.dialogs.ProgressPanel;
import de.galrivio.sopas.etlogic.auth.LoginResult;
import de.galrivio.sopas.etlogic.auth.SlotCredentials;
import de.galrivio.sopas.etlogic.project.Project;
import de.galrivio.sopas.etlogic.tasks.ImportSdvTask;
import de.galrivio.sopas.etlogic.tasks.common.Credentials;
import de.galrivio.sopas.etlogic.tasks.common.DecisionBoxContent;
import de.galrivio.sopas.etlogic.tasks.common.DerivingMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.MessageBoxContent;
import de.galrivio.sopas.etlogic.tasks.common.MessageOption;
import de.galrivio.sopas.etlogic.tasks.goonline.GoOnlineStrategy;
import de.galrivio.sopas.etlogic.tasks.goonline.SynchStrategy;
import de.galrivio.sopas.framework.common.AuthenticationException;
import de.galrivio.sopas.framework.common.DownloadMode;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.UserLevel;
import de.galrivio.sopas.framework.common.UserLevelLocalizer;
import de.galrivio.sopas.framework.device.model.api.ICoreDevice;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.framework.device.view.IETSystem;
import de.galrivio.sopas.framework.frontend.actions.SwingMessageBoxHandler;
import de.galrivio.sopas.framework.frontend.help.HelpDriver;
import de.galrivio.sopas.message.IMessage;
import de.galrivio.sopas.message.IMessageListener;
import de.galrivio.sopas.preferences.ETPrefs;
import de.galrivio.sopas.resources.ResourceDriver;
import de.galrivio.sopas.zero.apiimpl.sdv.DeviceDocument;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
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
import javax.swing.JDialog;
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
 *
 * <p/>This dialog loads a sdv-File into a device.
 * The dialog visits the following pages in the following order:
 * <ul>
 * <li> file page : shows informations about the file to be loaded </li>
 * <li> credentials page : show informations about the credentials that will be used when loading the file</li>
 * <li> progress page : shows the progress until the file has been loaded</li>
 * </ul>
 *
 */
public class LoadDeviceDataSheet extends DefaultPropertySheet {

  private static final Logger                 LOG      = Logger.getLogger(LoadDeviceDataSheet.class.getName());

  private static final ResourceDriver         RES      = ResourceDriver.getResourceDriver(LoadDeviceDataSheet.class);

  /**
   * The device being loaded; later code casts it to CoreDeviceWrapper to reach the core device,
   * hook functions and task factory.
   */
  private final IDeviceObject                       m_device;
  private final ProgressPage                        m_progressPage;

  /**
   * Set either by the constructor from the given file name or by FilePage.store, and read only by
   * doWork.
   */
  private File                                      m_file;

  /**
   * Written by CredentialsPage.store; when that page is not added, this stays false and m_ul and
   * m_strPwd stay null.
   */
  private boolean                                   m_bCustomCredentials;
  private UserLevel                                 m_ul;
  private String                                    m_strPwd;

  /**
   * Only set by the three-argument constructor; when true and the device supports auto-login, the
   * credentials page is left out and doWork raises the minimum download user level instead of
   * logging in.
   */
  private boolean m_legacySimpleUI;

  /**
   * Only added when no file name was given to the constructor; its validation keeps the sheet from
   * going on until the path names a readable file that DeviceDocument accepts.
   */
  private final class FilePage extends AbstractPropertyPage {

    private JTextField   m_path;
    private JButton      m_browse;
    private JRadioButton m_rbUseFile;
    private JTextArea    m_useDeviceLabel;
    private JTextArea    m_useFileLabel;

    FilePage() {
      super(RES.getString("load.device.data.sheet.file.page.title"), RES.getString("load.device.data.sheet.file.page.subtitle"));
    }

    protected void load() {
    }

    protected void createControls() {
      m_browse = new JButton(RES.getString("load.device.data.sheet.file.page.browse.title"));
      m_browse.setMnemonic(RES.getChar("load.device.data.sheet.file.page.browse.mnem"));
      m_browse.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          onBrowse();
        }
      });

      m_path = new JTextField(30);

      // A read-only, non-focusable text area with the label font serves as a label that can wrap;
      // selection and caret take the control colour so they do not show.
      m_useFileLabel = new JTextArea(RES.getString("load.device.data.sheet.file.page.path.label"));
      m_useFileLabel.setFont(UIManager.getFont("Label.font"));
      m_useFileLabel.setOpaque(false);
      m_useFileLabel.setSelectionColor(SystemColor.control);
      m_useFileLabel.setCaretColor(SystemColor.control);
      m_useFileLabel.setFocusable(false);
      m_useFileLabel.setEditable(false);

      m_useDeviceLabel = new JTextArea(RES.getString("load.device.data.sheet.file.page.devicelist.label"));
      m_useDeviceLabel.setFont(UIManager.getFont("Label.font"));
      m_useDeviceLabel.setBackground(SystemColor.control);
      m_useDeviceLabel.setFocusable(false);
      m_useDeviceLabel.setEditable(false);

      registerValidatedControl(m_rbUseFile);
      registerValidatedControl(m_path);
     }

    protected void createLayout() {
      setLayout(new GridBagLayout());

      GridBagConstraints l_rbUseFileConstr = new GridBagConstraints();
      l_rbUseFileConstr.gridx=0;
      l_rbUseFileConstr.gridwidth=2;
      l_rbUseFileConstr.insets=new java.awt.Insets(5, 10, 0, 10);
      l_rbUseFileConstr.fill=java.awt.GridBagConstraints.HORIZONTAL;
      l_rbUseFileConstr.weightx = 1.0;
      l_rbUseFileConstr.gridy=0;

      GridBagConstraints l_useFileLabelConstr = new GridBagConstraints();
      l_useFileLabelConstr.gridx=0;
      l_useFileLabelConstr.fill=java.awt.GridBagConstraints.HORIZONTAL;
      l_useFileLabelConstr.gridwidth=2;
      l_useFileLabelConstr.insets=new java.awt.Insets(5, 30, 0, 10);
      l_useFileLabelConstr.gridy=1;

      GridBagConstraints l_pathConstr = new GridBagConstraints();
      l_pathConstr.fill=java.awt.GridBagConstraints.HORIZONTAL;
      l_pathConstr.gridy=2;
      l_pathConstr.weightx=1.0;
      l_pathConstr.gridwidth=1;
      l_pathConstr.insets=new java.awt.Insets(5, 30, 0, 0);
      l_pathConstr.gridx=0;

      GridBagConstraints l_browseConstr = new GridBagConstraints();
      l_browseConstr.gridx=1;
      l_browseConstr.fill=java.awt.GridBagConstraints.HORIZONTAL;
      l_browseConstr.insets=new java.awt.Insets(5, 10, 0, 10);
      l_browseConstr.gridy=2;

      GridBagConstraints l_rbUseDeviceConstr = new GridBagConstraints();
      l_rbUseDeviceConstr.gridx=0;
      l_rbUseDeviceConstr.fill=java.awt.GridBagConstraints.HORIZONTAL;
      l_rbUseDeviceConstr.gridwidth=2;
      l_rbUseDeviceConstr.weightx=1.0;
      l_rbUseDeviceConstr.insets=new java.awt.Insets(10, 10, 0, 10);
      l_rbUseDeviceConstr.gridy=3;

      GridBagConstraints l_useDeviceLabelConstr = new GridBagConstraints();
      l_useDeviceLabelConstr.gridx=0;
      l_useDeviceLabelConstr.insets=new java.awt.Insets(5, 30, 0, 10);
      l_useDeviceLabelConstr.weightx=1.0;
      l_useDeviceLabelConstr.gridwidth=2;
      l_useDeviceLabelConstr.fill=java.awt.GridBagConstraints.HORIZONTAL;
      l_useDeviceLabelConstr.gridy=4;

      GridBagConstraints l_cbDevicesConstr = new GridBagConstraints();
      l_cbDevicesConstr.fill=java.awt.GridBagConstraints.HORIZONTAL;
      l_cbDevicesConstr.gridy=5;
      l_cbDevicesConstr.weightx=1.0;
      l_cbDevicesConstr.insets=new java.awt.Insets(5, 30, 30, 0);
      l_cbDevicesConstr.gridx=0;

      // Only the path label (row 1), the path field and the browse button (both row 2) are added;
      // the field takes the extra width through weightx 1.0 while the button keeps its preferred
      // width.
      add(m_useFileLabel,  l_useFileLabelConstr);
      add(m_path, l_pathConstr);
      add(m_browse, l_browseConstr);
      setPreferredSize(new Dimension(500, 220));
    }

    /**
     * Copies the path into m_file only when the reason code is 2; for any other reason the shared
     * field is left unchanged.
     */
    public void store(int reason) {
      super.store(reason);
      if (reason == 2) {
        m_file = new File(m_path.getText());
      }
    }

    protected void store() {
    }

    public String getHelpItemId() {
      return HelpDriver.getHelpID("load.device.data.sheet.file.page");
    }

    /**
     * Starts in the folder remembered under "LoadDeviceDataPath"; when that setting is absent the
     * null path makes JFileChooser open in its default directory.
     */
    void onBrowse() {
      String l_strRecentPath = ETPrefs.getUserSetting("LoadDeviceDataPath", null);
      JFileChooser l_fc = new JFileChooser(l_strRecentPath);

      l_fc.setFileFilter(new FileFilter() {

        public String getDescription() {
          return RES.getString("load.device.data.sheet.file.filter.desc");
        }

        public boolean accept(File f) {
          // Directories stay visible so the user can navigate; files are shown only when their
          // name ends with the localized filter suffix, a case-sensitive match.
          if (f.isDirectory() || f.getName().endsWith(RES.getString("load.device.data.sheet.file.filter"))) {
            return true;
          }
          return false;
        }
      });

      // On approval the parent folder is remembered for the next browse and the absolute path is
      // written into the text field; cancelling leaves both unchanged.
      if (l_fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
        File l_file = l_fc.getSelectedFile();
        String l_strCurrentPath = l_file.getParent();
        ETPrefs.setUserSetting("LoadDeviceDataPath", l_strCurrentPath);
        m_path.setText(l_file.getAbsolutePath());
      }
    }

    /**
     * A path is valid only if the file exists, can be read and is accepted by a DeviceDocument
     * built with a null argument; an empty field gives a File that does not exist, so it fails.
     */
    protected boolean validateControls() {
      File l_file = new File(m_path.getText());
      if(!l_file.exists() || !l_file.canRead()) {
        return false;
      }
      DeviceDocument l_document = new DeviceDocument(null);
      return l_document.isValidDocument(l_file);
    }
  };

  /**
   * Chooses whether the load uses the current login or a user level and password given here; its
   * validation also enables or disables the level and password inputs.
   */
  private final class CredentialsPage extends AbstractPropertyPage {

    /**
     * Limits how many characters the password field accepts, enforced by the document installed in
     * createControls.
     */
    private static final int    MAX_PASSWORD_SIZE = 25;

    private JRadioButton        m_current;
    private JRadioButton        m_custom;
    private JComboBox<String>   m_level;
    private JPasswordField      m_pwd;

    CredentialsPage() {
      super(RES.getString("load.device.data.sheet.credentials.page.title"), RES
          .getString("load.device.data.sheet.credentials.page.subtitle"));
    }

    protected void createControls() {
      m_current = new JRadioButton(RES.getString("load.device.data.sheet.credentials.current.title"));
      m_current.setMnemonic(RES.getChar("load.device.data.sheet.credentials.current.mnem"));
      registerValidatedControl(m_current);

      m_custom = new JRadioButton(RES.getString("load.device.data.sheet.credentials.custom.title"));
      m_custom.setMnemonic(RES.getChar("load.device.data.sheet.credentials.custom.mnem"));
      registerValidatedControl(m_custom);

      ButtonGroup l_group = new ButtonGroup();
      l_group.add(m_current);
      l_group.add(m_custom);

      m_level = new JComboBox<String>();
      // The combo box is editable, so validation reads the editor text rather than the selected
      // item.
      m_level.setEditable(true);
      m_level.setBorder(new CompoundBorder(m_level.getBorder(), BorderFactory.createEmptyBorder(0, 2, 0, 0)));

      registerValidatedControl(m_level);

      m_pwd = new JPasswordField(15);
      // An insertion is dropped as a whole when it would make the text longer than
      // MAX_PASSWORD_SIZE; for example, with 20 characters present a 6-character paste gives 26
      // and nothing is inserted, with no truncation. Null text is ignored.
      m_pwd.setDocument(new PlainDocument() {
        public void insertString(int offset, String text, AttributeSet attributes) throws BadLocationException {
          if(text != null) {
            if(text.length() + getLength() <= MAX_PASSWORD_SIZE) {
              super.insertString(offset, text, attributes);
            }
          }
        }
      });
    }

    /**
     * With "current" selected the page is valid and the inputs are disabled; with "custom" it is
     * valid only if the level editor holds non-empty text, whatever the password. With neither
     * button selected, or with no editor, it is invalid.
     */
    protected boolean validateControls() {
      if (m_current.isSelected()) {
        m_level.setEnabled(false);
        m_pwd.setEnabled(false);
        return true;
      } else if (m_custom.isSelected()) {
        m_level.setEnabled(true);
        m_pwd.setEnabled(true);
        ComboBoxEditor l_editor = m_level.getEditor();
        if(l_editor != null) {
          if (l_editor.getItem().toString().length() > 0) {
            return true;
          } else {
            return false;
          }
        }
      }
      return false;
    }

    protected void createLayout() {
      setLayout(new GridBagLayout());
      setBorder(BorderFactory.createEmptyBorder(0, 0, 20, 0));

      // The image sits in column 0 over all rows; column 1 holds, by row, the description (0), the
      // two radio buttons (1 and 2) and the level and password labels (3 and 4).
      GridBagConstraints l_gbc = new GridBagConstraints();
      l_gbc.gridx = 0;
      l_gbc.gridy = 0;
      l_gbc.gridwidth = 1;
      l_gbc.gridheight = GridBagConstraints.REMAINDER;
      l_gbc.insets = new Insets(30, 10, 0, 10);
      l_gbc.anchor = GridBagConstraints.NORTH;
      add(new JLabel(new ImageIcon(RES.getImage("login.page.image"))), l_gbc);

      l_gbc.gridx = 1;
      l_gbc.weightx = 100;
      l_gbc.weighty = 100;
      l_gbc.gridwidth = 2;
      l_gbc.gridheight = 1;
      l_gbc.fill = GridBagConstraints.BOTH;
      l_gbc.insets = new Insets(5, 5, 0, 20);
      l_gbc.anchor = GridBagConstraints.WEST;
      JLabel l_label = new JLabel(RES.getString("load.device.data.sheet.credentials.desc"));
      l_label.setPreferredSize(new Dimension(0, 50));
      add(l_label, l_gbc);
      l_gbc.gridy++;

      l_gbc.weightx = 0;
      l_gbc.weighty = 0;
      l_gbc.fill = GridBagConstraints.NONE;
      l_gbc.insets.top = 10;
      add(m_current, l_gbc);
      l_gbc.gridy++;

      l_gbc.insets.top = 10;
      add(m_custom, l_gbc);
      l_gbc.gridy++;

      l_gbc.gridwidth = 1;
      l_gbc.insets = new Insets(5, 40, 0, 0);
      add(new JLabel(RES.getString("login.page.userlevel.label")), l_gbc);
      l_gbc.gridy++;
      add(new JLabel(RES.getString("login.page.password.label")), l_gbc);

      // user level and password fields.
      l_gbc.gridx++;
      // gridy is set back to 3 so the level box lines up with its label in row 3 and the password
      // field with its label in row 4, both in column 2.
      l_gbc.gridy = 3;
      l_gbc.weightx = 100;
      l_gbc.insets = new Insets(5, 5, 0, 20);
      l_gbc.fill = GridBagConstraints.HORIZONTAL;
      add(m_level, l_gbc);
      l_gbc.gridy++;
      add(m_pwd, l_gbc);
    }

    /**
     * Preselects the current credentials, then fills the combo box with the device's supported
     * levels, invisible ones removed, sorted in UserLevel order and turned into localized strings.
     */
    protected void load() {
      m_current.setSelected(true);
      List<UserLevel> l_levels = UserLevel.removeInvisibleLevels(m_device.getAuthenticator().getSupportedUserLevels());
      Collections.sort(l_levels);

      Vector<String> l_strLevels = new Vector<String>(l_levels.size());
      for (Iterator<UserLevel> it = l_levels.iterator(); it.hasNext();) {
        UserLevel l_userLevel = it.next();
        l_strLevels.add(UserLevelLocalizer.userLevelToString(l_userLevel, m_device));
      }
      m_level.setModel(new DefaultComboBoxModel<>(l_strLevels));
    }

    /**
     * With reason code 2 it records the choice; for custom credentials the localized text is
     * mapped back to a UserLevel, which may be null if the text matches no level, and doWork then
     * reports invalid credentials.
     */
    public void store(int reason) {
      super.store(reason);
      if (reason == 2) {
        m_bCustomCredentials = m_custom.isSelected();
        if (m_bCustomCredentials) {
          String l_strLevel = (String) m_level.getSelectedItem();
          m_ul = UserLevelLocalizer.convertLocalizedString(l_strLevel, m_device);
          m_strPwd = new String(m_pwd.getPassword());
        }
      }
    }

    protected void store() {
    }

    public String getHelpItemId() {
      return HelpDriver.getHelpID("load.device.data.sheet.credentials.page");
    }
  }

  /**
   * The final worker page that runs the load in doWork; its message listener and progress
   * callbacks do nothing.
   */
  private final class ProgressPage extends AbstractWorkerPage implements IMessageListener {

    ProgressPage() {
      super(RES.getString("load.device.data.sheet.progress.page.title"), RES
          .getString("load.device.data.sheet.progress.page.subtitle"));
    }

    /**
     * The five step labels; doWork must report exactly one success, skip or fatal per step in this
     * order, or the panel and the work drift apart.
     */
    protected String[] createSteps() {
      return new String[] {
                           RES.getString("load.device.data.sheet.progress.page.set.offline"),
                           RES.getString("load.device.data.sheet.progress.page.load.data"),
                           RES.getString("load.device.data.sheet.progress.page.set.online"),
                           RES.getString("load.device.data.sheet.progress.page.login"),
                           RES.getString("load.device.data.sheet.progress.page.synchronize")
      };
    }

    /**
     * Requires the device object to be a CoreDeviceWrapper; any other implementation makes the
     * cast throw ClassCastException.
     */
    private ICoreDevice toETCoreDevice(IDeviceObject device) {
      return ((de.galrivio.sopas.framework.core.device.CoreDeviceWrapper)device).getDelegate().getCoreDevice();
    }

    /**
     * Looks up the project's view of the same device by UID and runs the steps on it. A fatal
     * report from any task handler ends the run at once, because that handler already marked the
     * current step fatal in the panel.
     */
    protected void doWork() {
      IMessageBoxHandler l_swingMessageBoxHandler = new DerivingMessageBoxHandler(new SwingMessageBoxHandler(this),
          RES.getString("load.device.data.sheet.title"));
      Project l_project = AppContext.getBean("Project", Project.class);
      IETDevice l_device = l_project.getETDeviceFromProjectByUID((m_device.getUID()).getValue());

      try {
        // The download mode and online state are captured first because going offline changes
        // them, and the later steps depend on the state before the load.
        DownloadMode l_oldDownloadMode = m_device.getDownloadMode();
        boolean l_oldOnline = m_device.isOnline();

        ProgressPanelTaskHandler l_handler;

        // A device that was offline skips the first step and later skips the last three, so it
        // stays offline after the import.
        if (l_oldOnline) {
          l_handler = new ProgressPanelTaskHandler(l_swingMessageBoxHandler, getProgress());
          l_device.getTaskFactory().createGoOfflineTask(l_handler, false, true).call();
          if (l_handler.isFatal()) {
            return;
          }

          getProgress().success();
        } else {
          getProgress().skip();
        }

        ((de.galrivio.sopas.framework.core.device.CoreDeviceWrapper)m_device).getDelegate().getHookFunctions().onBeforeUpdateConfiguration();
        // The configuration hooks bracket the import; the after hook runs before the fatal check,
        // so it also runs when the import reported an error, but not when the import throws.
        l_handler = new ProgressPanelTaskHandler(l_swingMessageBoxHandler, getProgress());
        ImportSdvTask l_sdvTask = new ImportSdvTask(l_device, m_file, l_handler);
        l_sdvTask.call();
        ((de.galrivio.sopas.framework.core.device.CoreDeviceWrapper)m_device).getDelegate().getHookFunctions().onAfterUpdateConfiguration();
        if (l_handler.isFatal()) {
          return;
        }

        getProgress().success();

        // Going online again, logging in and synchronizing happen only for a device that was
        // online and not in ON_DEMAND download mode; for example an online ON_DEMAND device does
        // the first two steps and skips the last three.
        if (l_oldOnline && !DownloadMode.ON_DEMAND.equals(l_oldDownloadMode)) {
          l_handler = new ProgressPanelTaskHandler(l_swingMessageBoxHandler, getProgress());
          l_device.getTaskFactory().createGoOnlineTaskWithoutSynchCheckCallback(GoOnlineStrategy.NO_ACTION, l_handler).call();
          if (l_handler.isFatal()) {
            return;
          }

          getProgress().success();

          if (m_bCustomCredentials) {
            // A custom choice whose level could not be resolved is turned into an
            // AuthenticationException, which the catch below shows as an invalid credentials
            // message.
            if (m_ul == null) {
              throw new AuthenticationException("Invalid user credentials.");
            }
            DAUserLevel l_userLevel = DAUserLevel.fromInteger(m_ul.intValue());
            l_handler = new ProgressPanelTaskHandler(l_swingMessageBoxHandler, getProgress());
            l_device.getTaskFactory().createLoginTask(l_userLevel, m_strPwd, l_handler, null, null).call();
            if (l_handler.isFatal()) {
              return;
            }
          } else if (m_legacySimpleUI && toETCoreDevice(m_device).isAutoLoginSupported()) {
            // In the legacy simple UI with auto-login and no credentials page, no login task runs;
            // the minimum download user level is raised here instead, and the finally block resets
            // it.
            toETCoreDevice(m_device).ensureMinDownloadUserLevel();
          }
          getProgress().success();

          // The synch check callback ignores its three arguments and always picks SILENT_DOWNLOAD,
          // so no question is shown to the user.
          l_handler = new ProgressPanelTaskHandler(l_swingMessageBoxHandler, getProgress());
          // always download silently.
          ((de.galrivio.sopas.framework.core.device.CoreDeviceWrapper)m_device).getDelegate().getTaskFactory().createSynchCheckTask(l_handler,
              (first, second, third) -> SynchStrategy.SILENT_DOWNLOAD).call();
          if (l_handler.isFatal()) {
            return;
          }
          getProgress().success();
        } else {
          // Three skips keep the panel in step with the go-online, login and synchronize steps
          // that were not run.
          getProgress().skip();
          getProgress().skip();
          getProgress().skip();
        }
      } catch (AuthenticationException ae) {
        // Authentication failures get a fixed localized message; any other exception shows its own
        // message. Either way the current step is marked fatal.
        LOG.log(Level.SEVERE, "Failed to load device data.", ae);
        MessageBox.showError(LoadDeviceDataSheet.this, RES.getString("load.device.data.sheet.progress.page.invalid.credentials"));
        getProgress().fatal();
      } catch (Exception e) {
        LOG.log(Level.SEVERE, "Failed to load device data.", e);
        MessageBox.showError(LoadDeviceDataSheet.this, e.getMessage());
        getProgress().fatal();
      } finally {
        // Runs on every exit, including early returns and caught exceptions, so the minimum
        // download level is reset whether or not it was raised.
        toETCoreDevice(m_device).resetMinDownloadUserLevel();
      }
    }

    public String getHelpItemId() {
      return HelpDriver.getHelpID("load.device.data.sheet.progress.page");
    }

    public void receive(IMessage message) {
    }

    public void progress(long done, long total) {
    }
  };

  /**
   * Creates a new instance of LoadDeviceDataSheet.
   */
  public LoadDeviceDataSheet(IDeviceObject device, String fileName) {
    // Given a file name, the file page is left out and the file is used as given; the credentials
    // page is always added, and the progress page comes last.
    super(2, null);
    this.m_device = device;

    if (fileName != null) {
      m_file = new File(fileName);
    } else {
      addPage(new FilePage());
    }
    addPage(new CredentialsPage());
    m_progressPage = new ProgressPage();
    addPage(m_progressPage);
  }

  /**
   * Same page set-up as the two-argument constructor, except that the legacy flag can drop the
   * credentials page.
   */
  public LoadDeviceDataSheet(IDeviceObject device, String fileName, boolean isLegacySimpleUI) {
    super(2, null);
    m_legacySimpleUI = isLegacySimpleUI;
    this.m_device = device;

    if (fileName != null) {
      m_file = new File(fileName);
    } else {
      addPage(new FilePage());
    }

    // The credentials page is left out only when the legacy simple UI is on and the core device
    // supports auto-login; in every other case it is added.
    if (!m_legacySimpleUI || !((de.galrivio.sopas.framework.core.device.CoreDeviceWrapper)device).getDelegate().getCoreDevice().isAutoLoginSupported()) {
      addPage(new CredentialsPage());
    }
    m_progressPage = new ProgressPage();
    addPage(m_progressPage);
  }

  @Override
  public boolean isFinishEnabled() {
    // Finish is offered only when the base sheet allows it and the load is not running, so the
    // dialog cannot close in the middle of a load.
    if (super.isFinishEnabled()) {
      if (m_progressPage != null) {
        return !m_progressPage.isWorking();
      }
    }

    return false;
  }

  @Override
  public boolean isBackEnabled() {
    // Back follows the same rule as Finish: never while the worker page is running.
    if (super.isBackEnabled()) {
      if (m_progressPage != null) {
        return !m_progressPage.isWorking();
      }
    }

    return false;
  }

  /**
   * Creates the dialog with the localized title of this sheet.
   *
   * @param owner
   *          the parent window, on which this dialog will be opened.
   */
  public JDialog createDialog(Container owner) {
    // Uses the same localized title as the message boxes raised during the load.
    return super.createDialog(owner, RES.getString("load.device.data.sheet.title"));
  }

  /**
   * Sits between the tasks and the Swing message handler: errors and warnings go to the progress
   * panel, and errors set a flag that doWork checks after each task.
   */
  private static class ProgressPanelTaskHandler implements IMessageBoxHandler {

    private final IMessageBoxHandler m_delegate;
    private final ProgressPanel m_progressPanel;
    /**
     * Never reset, which is why doWork creates a new handler for each step.
     */
    private boolean m_fatal = false;

    ProgressPanelTaskHandler(IMessageBoxHandler delegate, ProgressPanel progressPanel) {
      m_delegate = delegate;
      m_progressPanel = progressPanel;
    }

    /**
     * ERROR and WARNING messages are not passed on: an error marks the panel fatal and sets the
     * flag, a warning shows its title on the panel; every other type goes to the delegate.
     */
    @Override
    public void handle(MessageBoxContent messageBoxContent) {

      switch (messageBoxContent.getType()) {

        case ERROR:
          m_progressPanel.fatal();
          m_fatal = true;
          break;

        case WARNING:
          m_progressPanel.warning(messageBoxContent.getTitle());
          break;

        default:
          m_delegate.handle(messageBoxContent);
          break;
      }
    }

    /**
     * Unlike handle, every message is shown by the delegate first and the user's answer is
     * returned; afterwards an ERROR still marks the step fatal and a WARNING adds its title to the
     * panel.
     */
    @Override
    public MessageOption handleAndWait(MessageBoxContent messageBoxContent) {
      MessageOption l_option = m_delegate.handleAndWait(messageBoxContent);
      switch (messageBoxContent.getType()) {
        case ERROR:
          m_progressPanel.fatal();
          m_fatal = true;
          break;

        case WARNING:
          m_progressPanel.warning(messageBoxContent.getTitle());
          break;
        default:
          break;
      }
      return l_option;
    }

    /**
     * Decision boxes and the login dialogs below are passed to the delegate unchanged and do not
     * affect the progress panel or the flag.
     */
    @Override
    public <T extends Enum<T>> T handleAndWait(DecisionBoxContent<T> decisionBoxContent) {
      return m_delegate.handleAndWait(decisionBoxContent);
    }

    @Override
    public Credentials showLoginDialog(IETDevice device) {
      return m_delegate.showLoginDialog(device);
    }

    @Override
    public List<SlotCredentials> showSlotsLoginDialog(IETSystem system, List<LoginResult> loginResults) {
      return m_delegate.showSlotsLoginDialog(system, loginResults);
    }

    /**
     * True once any ERROR message has reached this handler; doWork reads it after the task returns
     * to decide whether to stop.
     */
    boolean isFatal() {
      return m_fatal;
    }
  }
}
