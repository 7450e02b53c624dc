/*
 * Asks the user whether to upload or download, showing a caller-supplied message above two icon
 * buttons on a single option page. Pressing a button records UPLOAD or DOWNLOAD in m_result and
 * hides the sheet at once, and cancelling records CANCEL. The caller reads getResult() once the
 * sheet is no longer visible; the result is null if none of these paths ran. Proceeding is blocked
 * while the option page is active, so the buttons or cancel are the only ways to leave it.
 */
package de.galrivio.sopas.framework.frontend.dialogs;

import de.galrivio.sopas.dialogs.AbstractPropertyPage;
import de.galrivio.sopas.dialogs.DefaultPropertySheet;
import de.galrivio.sopas.resources.ResourceDriver;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextArea;

public class DownloadToSyncDialog extends DefaultPropertySheet {

  /**
   * The dialog's result.
   */
  public static enum Result {
    UPLOAD,
    DOWNLOAD,
    /**
     * The dialog was canceled
     */
    CANCEL
  };

  private static final Dimension DIALOG_SIZE = new Dimension(750, 320);

  private static final ResourceDriver RES = ResourceDriver
      .getResourceDriver(DownloadToSyncDialog.class);

  private final OptionPage m_optionPage;
  /**
   * Stays null until a button or cancel sets it, and nothing here resets it, so a reused instance
   * keeps its previous choice.
   */
  private Result m_result;
  private String m_message;

  public DownloadToSyncDialog(String message) {
    super(0, null);
    m_message = message;
    m_optionPage = new OptionPage();
    addPage(m_optionPage);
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
    // On the option page this is always false, whatever the base sheet allows, so the user must
    // choose with a button or cancel; on any other page the base sheet decides.
    if (!m_optionPage.equals(getActivePage()) && super.isProceedEnabled()) {
      return true;
    } else {
      return false;
    }
  }

  @Override
  protected void doCancel() {
    m_result = Result.CANCEL;
    super.doCancel();
  }

  /**
   * The result is set before hiding, so it is already in place when the sheet disappears.
   */
  private void doUpload() {
    m_result = Result.UPLOAD;
    this.setVisible(false);
  }

  private void doDownload() {
    m_result = Result.DOWNLOAD;
    this.setVisible(false);
  }

  private final class OptionPage extends AbstractPropertyPage {

    /**
     * One fixed 48x48 preferred size for both icon buttons, returned by their overridden
     * getPreferredSize whatever the icon size.
     */
    private final Dimension m_buttonSize = new Dimension(48, 48);
    private JTextArea m_taInfo;
    private JButton m_btnUpload;
    private JButton m_btnDownload;
    private JLabel m_lblUpload;
    private JLabel m_lblDownload;

    OptionPage() {
      super(RES.getString("downloadtosyncsheet.optionpage.title"), RES
          .getString("downloadtosyncsheet.optionpage.subtitle"));
    }

    protected void createControls() {
      // The message is shown in a read-only text area that wraps at word boundaries rather than
      // mid-word.
      m_taInfo = new JTextArea(m_message);
      m_taInfo.setWrapStyleWord(true);
      m_taInfo.setLineWrap(true);
      m_taInfo.setEditable(false);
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

      // place text area within first row and span 2 columns
      l_constraints.weightx = 0.0;
      l_constraints.gridwidth = 2;
      l_constraints.fill = GridBagConstraints.HORIZONTAL;
      l_constraints.gridx = 0;
      l_constraints.gridy = 0;
      // The 50-pixel bottom inset separates the message from the button rows below it.
      l_constraints.insets = new Insets(10, 10, 50, 10);
      add(m_taInfo, l_constraints);
      // Reset to one column so each button and label occupies a single cell.
      l_constraints.gridwidth = 1;

      // place buttons in first column next two rows
      l_constraints.anchor = GridBagConstraints.LINE_START;
      // Both buttons sit in column 0 with zero weight, so that column takes no spare width.
      l_constraints.fill = GridBagConstraints.BOTH;
      l_constraints.insets = new Insets(10, 10, 10, 10);
      l_constraints.weightx = 0.0;
      l_constraints.gridx = 0;
      l_constraints.gridy = 1;
      add(m_btnUpload, l_constraints);
      l_constraints.gridy = 2;
      add(m_btnDownload, l_constraints);

      // place labels in second column next two rows
      l_constraints.weightx = 3.0;
      // Labels go in column 1, and the weightx of 3.0 set just above makes this column absorb the
      // spare width.
      l_constraints.gridx = 1;
      l_constraints.gridy = 1;
      add(m_lblUpload, l_constraints);
      l_constraints.gridy = 2;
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
}
