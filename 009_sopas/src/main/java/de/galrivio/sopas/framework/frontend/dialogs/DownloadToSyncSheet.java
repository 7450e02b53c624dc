/*
 * Asks whether to upload or download data for a device and, when credentials are required, lets
 * the user choose which login to use for the download. The option page's buttons record the
 * result: upload hides the sheet at once, and download either hides it or, if a credentials page
 * exists, moves on to that page. On finish, the credentials page's choices are copied into the
 * sheet's fields and, for custom credentials, a device login is attempted; any login failure shows
 * an error and keeps the sheet open. Loading the credentials page may also log the core device in
 * at its minimum download level.
 */
package de.galrivio.sopas.framework.frontend.dialogs;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.devices.extender.errors.IErrorResolver;
import de.galrivio.sopas.dialogs.AbstractPropertyPage;
import de.galrivio.sopas.dialogs.DefaultPropertySheet;
import de.galrivio.sopas.dialogs.MessageBox;
import de.galrivio.sopas.framework.common.AuthenticationException;
import de.galrivio.sopas.framework.common.ErrorTelegramException;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.NapiException;
import de.galrivio.sopas.framework.common.UserLevel;
import de.galrivio.sopas.framework.common.UserLevelLocalizer;
import de.galrivio.sopas.framework.common.resources.Resources;
import de.galrivio.sopas.framework.core.device.CoreDeviceWrapper;
import de.galrivio.sopas.framework.device.model.CoreDevice;
import de.galrivio.sopas.framework.frontend.help.HelpDriver;
import de.galrivio.sopas.resources.ResourceDriver;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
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
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.border.CompoundBorder;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class DownloadToSyncSheet extends DefaultPropertySheet {

  /**
   * The dialog's result.
   * 
   */
  public static enum Result {
    UPLOAD,
    DOWNLOAD,
    /**
     * The dialog was canceled
     */
    CANCEL
  };

  private static final Dimension DIALOG_SIZE = new Dimension(550, 320);
  private static final Logger LOG = Logger.getLogger(DownloadToSyncSheet.class
      .getName());

  private static final ResourceDriver RES = ResourceDriver
      .getResourceDriver(DownloadToSyncSheet.class);

  private final IDeviceObject m_device;
  private final OptionPage m_optionPage;
  private CredentialsPage m_credentialsPage = null;
  /**
   * m_bCustomCredentials, m_ul and m_strPwd are filled only by CredentialsPage.doStore during
   * doFinish; m_ul and m_strPwd are left unchanged when current credentials are chosen.
   */
  private boolean m_bCustomCredentials = false;
  private UserLevel m_ul;
  private String m_strPwd;
  private Result m_result;

  /**
   * The credentials page is created only when credentialsRequired is true; otherwise
   * m_credentialsPage stays null, and doFinish and doDownload test for that.
   */
  public DownloadToSyncSheet(IDeviceObject device, boolean credentialsRequired) {
    super(2, null);
    m_device = device;
    m_optionPage = new OptionPage();
    addPage(m_optionPage);
    if (credentialsRequired) {
      m_credentialsPage = new CredentialsPage();
      addPage(m_credentialsPage);
    }
  }

  public Result getResult() {
    return m_result;
  }

  @Override
  public Dimension getPreferredSize() {
    return DIALOG_SIZE;
  }

  @Override
  public boolean isProceedEnabled() {
    // Always false on the option page, so a choice must come from a button or from cancel.
    if (!m_optionPage.equals(getActivePage()) && super.isProceedEnabled()) {
      return true;
    } else {
      return false;
    }
  }

  @Override
  protected void doFinish() {
    // Copies the radio choice, level and password into the sheet's fields first, because the login
    // below reads them.
    if (m_credentialsPage != null) {
      m_credentialsPage.doStore();
    }
    if (m_bCustomCredentials) {
      try {
        // Each failure below shows a message and returns before super.doFinish, so the sheet stays
        // open for another attempt and m_result remains DOWNLOAD.
        m_device.login(m_ul, m_strPwd, null);
      } catch (AuthenticationException e) {
        MessageBox.showError(this, Resources.getText("TOOL_MSG_LOGIN_ERROR"));
        return;
      } catch (ErrorTelegramException e) {
        // Turns the device error code into readable text through the device's ErrorResolver
        // extender.
        IErrorResolver l_errorResolver = (IErrorResolver) m_device
            .getExtender("ErrorResolver");
        String l_errorMessage = l_errorResolver.resolveErrorNumber(e
            .getErrorCode());

        MessageBox.showError(this, Resources
            .getText("TOOL_TITLE_DEVICE_ERROR"), l_errorMessage);
        return;
      } catch (NapiException ne) {
        MessageBox.showError(this, ne, Resources
            .getText("TOOL_TITLE_COMMUNICATION_ERROR"));
        return;
      }
    }
    // Reached only when current credentials were kept or the custom login succeeded.
    super.doFinish();
  }

  @Override
  protected void doCancel() {
    m_result = Result.CANCEL;
    super.doCancel();
  }

  private void doUpload() {
    m_result = Result.UPLOAD;
    this.setVisible(false);
  }

  /**
   * With a credentials page, download calls doNext instead of closing, so m_result is already
   * DOWNLOAD while the user picks credentials; without one it closes at once, like upload.
   */
  private void doDownload() {
    m_result = Result.DOWNLOAD;
    if (m_credentialsPage != null) {
      doNext();
    } else {
      this.setVisible(false);
    }
  }

  private final class OptionPage extends AbstractPropertyPage {

    private final Dimension m_buttonSize = new Dimension(48, 48);
    private JButton m_btnUpload;
    private JButton m_btnDownload;
    private JLabel m_lblUpload;
    private JLabel m_lblDownload;

    OptionPage() {
      super(RES.getString("downloadtosyncsheet.optionpage.title"), RES
          .getString("downloadtosyncsheet.optionpage.subtitle"));
    }

    protected void createControls() {
      m_btnUpload = new JButton(new ImageIcon(RES
          .getImage("downloadtosyncsheet.optionpage.icon.upload"))) {

        @Override
        public Dimension getPreferredSize() {
          return m_buttonSize;
        }
      };
      m_btnUpload.addActionListener(new ActionListener() {

        @Override
        public void actionPerformed(ActionEvent e) {
          doUpload();
        }
      });
      m_btnUpload.setName("upload");

      m_btnDownload = new JButton(new ImageIcon(RES
          .getImage("downloadtosyncsheet.optionpage.icon.download"))) {

        @Override
        public Dimension getPreferredSize() {
          return m_buttonSize;
        }
      };
      m_btnDownload.addActionListener(new ActionListener() {

        @Override
        public void actionPerformed(ActionEvent e) {
          doDownload();
        }
      });
      m_btnDownload.setName("download");

      m_lblUpload = new JLabel(RES
          .getString("downloadtosyncsheet.optionpage.label.upload"));
      m_lblDownload = new JLabel(RES
          .getString("downloadtosyncsheet.optionpage.label.download"));
    }

    protected void createLayout() {
      setLayout(new GridBagLayout());
      GridBagConstraints l_constraints = new GridBagConstraints();

      // Buttons go in column 0 with no weight and labels in column 1 with weight 1.0, so the
      // labels take the spare width; rows 0 and 1 pair each button with its label.
      l_constraints.anchor = GridBagConstraints.LINE_START;
      l_constraints.fill = GridBagConstraints.BOTH;
      l_constraints.insets = new Insets(10, 10, 10, 10);

      l_constraints.weightx = 0.0;
      l_constraints.gridx = 0;
      l_constraints.gridy = 0;
      add(m_btnUpload, l_constraints);
      l_constraints.gridy = 1;
      add(m_btnDownload, l_constraints);

      l_constraints.weightx = 1.0;
      l_constraints.gridx = 1;
      l_constraints.gridy = 0;
      add(m_lblUpload, l_constraints);
      l_constraints.gridy = 1;
      add(m_lblDownload, l_constraints);
    }

    protected void load() {

    }

    protected void store() {

    }

    public String getHelpItemId() {
      return null;
    }
  }

  private final class CredentialsPage extends AbstractPropertyPage {

    /**
     * Upper bound on password characters, enforced by the document installed in createControls.
     */
    private static final int MAX_PASSWORD_SIZE = 25;

    private JRadioButton m_current;

    // ui part
    private JRadioButton m_custom;
    private JComboBox<String> m_level;

    private JPasswordField m_pwd;

    CredentialsPage() {
      super(RES.getString("load.device.data.sheet.credentials.page.title"),
          RES.getString("load.device.data.sheet.credentials.page.subtitle"));
    }

    protected void createControls() {
      m_current = new JRadioButton(RES
          .getString("load.device.data.sheet.credentials.current.title"));
      m_current.setMnemonic(RES
          .getChar("load.device.data.sheet.credentials.current.mnem"));
      registerValidatedControl(m_current);

      m_custom = new JRadioButton(RES
          .getString("load.device.data.sheet.credentials.custom.title"));
      m_custom.setMnemonic(RES
          .getChar("load.device.data.sheet.credentials.custom.mnem"));
      registerValidatedControl(m_custom);

      // Create button group to avoid multiple selection at a time.
      ButtonGroup l_group = new ButtonGroup();
      l_group.add(m_current);
      l_group.add(m_custom);

      // user level combobox
      m_level = new JComboBox<String>();
      // Editable, so a level can be typed as well as picked; validateControls checks the editor
      // text rather than the selection.
      m_level.setEditable(true);
      m_level.setBorder(new CompoundBorder(m_level.getBorder(),
          BorderFactory.createEmptyBorder(0, 2, 0, 0)));
      registerValidatedControl(m_level);

      // password
      m_pwd = new JPasswordField(15);
      m_pwd.setDocument(new PlainDocument() {

        @Override
        public void insertString(int offs, String text, AttributeSet attributes)
            throws BadLocationException {
          // An insert is accepted only as a whole: if it would push the length past 25 it is
          // dropped, not truncated. With 20 characters present, pasting 6 does nothing while
          // pasting 5 gives 25. Null text is ignored.
          if (text != null) {
            if (((text.length() + getLength()) <= MAX_PASSWORD_SIZE)) {
              super.insertString(offs, text, attributes);
            }
          }
        }

      });
    }

    protected boolean validateControls() {
      // Besides validating, this toggles the level and password fields: disabled for current
      // credentials, enabled for custom ones.
      if (m_current.isSelected()) {
        m_level.setEnabled(false);
        m_pwd.setEnabled(false);
        return true;
      } else if (m_custom.isSelected()) {
        m_level.setEnabled(true);
        m_pwd.setEnabled(true);
        ComboBoxEditor l_editor = m_level.getEditor();
        // Custom credentials are valid only when the combo editor holds non-empty text; the
        // password may be empty. With neither radio button selected, or with no editor, the page
        // is invalid.
        if (l_editor != null) {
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
      // wizard equivalent
      setBorder(BorderFactory.createEmptyBorder(0, 0, 20, 0));

      GridBagConstraints l_gbc = new GridBagConstraints();

      // wizard image
      l_gbc.gridx = 0;
      l_gbc.gridy = 0;
      l_gbc.gridwidth = 1;
      // The login image spans all remaining rows of column 0.
      l_gbc.gridheight = GridBagConstraints.REMAINDER;
      l_gbc.insets = new Insets(30, 10, 0, 10);
      l_gbc.anchor = GridBagConstraints.NORTH;
      add(new JLabel(new ImageIcon(RES.getImage("login.page.image"))), l_gbc);

      // Text
      l_gbc.gridx = 1;
      l_gbc.weightx = 100.0;
      l_gbc.weighty = 100.0;
      l_gbc.gridwidth = 2;
      l_gbc.gridheight = 1;
      l_gbc.fill = GridBagConstraints.BOTH;
      l_gbc.insets = new Insets(5, 5, 0, 20);
      l_gbc.anchor = GridBagConstraints.LINE_START;

      JLabel l_label = new JLabel(RES
          .getString("load.device.data.sheet.credentials.desc"));
      // Zero preferred width keeps the description from dictating the page width, while the height
      // of 50 sets its preferred height.
      l_label.setPreferredSize(new Dimension(0, 50));
      add(l_label, l_gbc);

      // Current credentials radiobutton
      l_gbc.gridy++;
      l_gbc.weightx = 0.0;
      l_gbc.weighty = 0.0;
      l_gbc.fill = GridBagConstraints.NONE;
      l_gbc.insets.top = 10;
      add(m_current, l_gbc);

      // Custom credentials radiobutton
      l_gbc.gridy++;
      l_gbc.insets.top = 10;
      add(m_custom, l_gbc);

      // User level
      l_gbc.gridy++;
      l_gbc.gridwidth = 1;
      // The 40-pixel left inset indents the level and password labels beneath the radio buttons;
      // they now span a single column.
      l_gbc.insets = new Insets(5, 40, 0, 0);
      add(new JLabel(RES.getString("login.page.userlevel.label")), l_gbc);

      // Password
      l_gbc.gridy++;
      add(new JLabel(RES.getString("login.page.password.label")), l_gbc);

      l_gbc.gridx++;
      // Back to row 3, so the combo box and password field sit in column 2 beside their labels in
      // rows 3 and 4.
      l_gbc.gridy = 3;
      l_gbc.weightx = 100.0;
      l_gbc.insets = new Insets(5, 5, 0, 20);
      l_gbc.fill = GridBagConstraints.HORIZONTAL;
      add(m_level, l_gbc);

      l_gbc.gridy++;
      add(m_pwd, l_gbc);
    }

    protected void load() {
      // Current credentials are preselected, so the page starts valid with the level and password
      // fields disabled.
      m_current.setSelected(true);
      // Only visible levels are offered, sorted by UserLevel's natural order and shown as
      // localized strings; doStore converts the chosen string back with UserLevelLocalizer.
      List<UserLevel> l_levels = UserLevel.removeInvisibleLevels(m_device
          .getAuthenticator().getSupportedUserLevels());
      Collections.sort(l_levels);
      Vector<String> l_strLevels = new Vector<String>(l_levels.size());
      for (UserLevel l_userLevel : l_levels) {
        l_strLevels.add(UserLevelLocalizer.userLevelToString(l_userLevel,
            m_device));
      }
      m_level.setModel(new DefaultComboBoxModel<String>(l_strLevels));
      // The device is cast to CoreDeviceWrapper to reach the core device, which supplies the
      // minimum level and password for a download.
      CoreDevice l_coreDevice = (CoreDevice) ((CoreDeviceWrapper) m_device)
          .getDelegate().getCoreDevice();
      DAUserLevel l_level = l_coreDevice.getAuthenticator().getMinDownloadUserLevel();
      String l_password = l_coreDevice.getAuthenticator().getMinDownloadPassword();
      // If the current level's number is below the minimum, the core device is logged in at that
      // minimum; for example, a current level of 1 and a minimum of 3 triggers a login. A failure
      // is only logged, and the current level is kept.
      if (m_device.getAuthenticator().getCurrentUserLevel().intValue() < l_level
          .intValue()) {
        try {
          l_coreDevice.login(l_level, l_password);
        } catch (DAException e) {
          LOG.log(Level.WARNING,
              "Automatic login failed. Use current UserLevel instead.");
        }
      }
    }

    /**
     * Called from the sheet's doFinish rather than through store(), which is empty, and it must
     * run before the login there.
     */
    void doStore() {
      m_bCustomCredentials = m_custom.isSelected();

      if (m_bCustomCredentials) {
        String l_strLevel = (String) m_level.getSelectedItem();
        m_ul = UserLevelLocalizer.convertLocalizedString(l_strLevel, m_device);
        // The password is copied out of the field's char array into a String held in m_strPwd.
        m_strPwd = new String(m_pwd.getPassword());
      }
    }

    protected void store() {

    }

    public String getHelpItemId() {
      return HelpDriver.getHelpID("load.device.data.sheet.credentials.page");
    }

  }
}
