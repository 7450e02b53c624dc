/*
 * Builds and shows a modal Swing message dialog of one of five types and returns the button the
 * user chose as an int code. The constructor sets a title, button mask and default button for the
 * type, and the setters adjust them; prepare() reads them only once, so all setters must run
 * before show(). show() first looks for a stored answer in DialogSupport preferences under the
 * silent id and returns it without a dialog. Otherwise it runs prepare() and the blocking
 * setVisible(true) on the event dispatch thread, while button listeners, Escape and the countdown
 * timer write m_iResult and hide the dialog. The static helpers create, configure and show a box
 * in one call.
 */
package de.galrivio.sopas.dialogs;

import de.galrivio.sopas.help.HelpException;
import de.galrivio.sopas.resources.ResourceDriver;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

/**
 * The message box allows information, warnings and errors to be displayed to the user in
 * a consistent way. Additionally, we include the possibility to remember the user's
 * decision on a per-dialog basis via the preferences API.
 * <p>
 * Each available MessageBox type is pre-configured with the correct icons and onscreen-titles.
 * Additionally, as a convenience to all developers, we include various static convenience
 * methods for each MessageBox type. This will very easily allow the presentation to the user
 * of long messages, detailed error pages and stacktraces.
 */
public final class MessageBox {
  /**
   * Type codes are plain values compared with switch, not bit flags; any other value gets no
   * title, no buttons and no icon.
   */
  public static final int INFO        = 0x01; // Display message to user
  public static final int ERROR       = 0x02; // Display error to user
  public static final int QUESTION    = 0x03; // Obtain user input
  public static final int DETAILS     = 0x04; // Show detailed information about current operation
  public static final int WARNING     = 0x05;  // Display a warning to the user

  /**
   * Button codes are distinct bits so they can be OR-ed into one mask, e.g. YES | NO | CANCEL =
   * 0x0E; single codes are also the values show() returns, and UNDEFINED means no answer yet.
   */
  public static final int UNDEFINED   = 0x00000000;
  public static final int OK          = 0x00000001; // Confirm
  public static final int CANCEL      = 0x00000002; // Deny
  public static final int NO          = 0x00000008; // Question negative
  public static final int YES         = 0x00000004; // Question affirmative
  public static final int HELP        = 0x00000010; // Invoke help
  public static final int EXPAND      = 0x00000020; // Details further

  private static final Logger LOG = Logger.getLogger(MessageBox.class.getName());

  private static final ResourceDriver RES = ResourceDriver.getResourceDriver(MessageBox.class);

  /**
   * Buttons in the order prepareButtonPanel created them; moveButtonFocus steps through this list
   * for arrow-key navigation.
   */
  private final List<JButton> m_buttons = new ArrayList<JButton>();
  private int m_iType;
  private Container m_owner;
  private String m_strTitle;
  private int m_iButtons;
  /**
   * Code of the default button; the timer returns it on timeout even if no matching button was
   * created.
   */
  private int m_iDefaultButton;
  private JButton m_defaultButton;
  /**
   * Plain label of the default button, kept so the countdown suffix can be rewritten on each tick.
   */
  private String m_defaultButtonText;

  /**
   * Written on the event dispatch thread by button listeners and the timer, and read by show()
   * after the modal dialog returns.
   */
  private int m_iResult;
  private String m_strMessage;
  private String m_strHelpItemId;
  private Throwable m_throwable;
  /**
   * Mirrors the "don't ask again" checkbox; when true, show() stores the answer under
   * m_strSilentId.
   */
  private boolean m_bSilent;
  private String m_strSilentId;
  /**
   * When not UNDEFINED, this code is stored and returned instead of the button actually pressed.
   */
  private int m_iSilentResult = UNDEFINED;

  /**
   * m_iTimeoutSet is the configured countdown in seconds; m_iTimeout is the remaining count that
   * the timer decrements.
   */
  private int m_iTimeoutSet;
  private int m_iTimeout;
  private Timer m_timer;
  /**
   * Holds the details text and stack trace; it stays hidden until the expand button toggles it.
   */
  private JScrollPane m_spTrace;

  /**
   * Created in prepare(); it stays null before show() builds the dialog.
   */
  JDialog m_dialog;

  private String m_details;

  private boolean m_hideCancel;

  /**
   * Unknown type codes skip the switch and leave the title null, the button mask 0 and the default
   * UNDEFINED.
   */
  public MessageBox(int iType, Container owner) {
    m_iType = iType;
    m_owner = owner;

    switch (m_iType) {
      case INFO:
        setTitle(RES.getString("info.title"));
        setButtons(OK);
        setDefaultButton(OK);
        break;
      case WARNING:
        setTitle(RES.getString("warning.title"));
        setButtons(OK);
        setDefaultButton(OK);
        break;
      case ERROR:
        setTitle(RES.getString("error.title"));
        setButtons(OK);
        setDefaultButton(OK);
        break;
      case QUESTION:
        setTitle(RES.getString("question.title"));
        setButtons(YES | NO | CANCEL);
        setDefaultButton(YES);
        break;
      case DETAILS:
        setTitle(RES.getString("details.title"));
        setButtons(OK);
        setDefaultButton(OK);
        break;
    }

  }

  public void setTitle(String strTitle) {
    m_strTitle = strTitle;
  }

  /**
   * JLabel renders HTML, so plain text is wrapped and its newlines become breaks, e.g. "a\nb"
   * becomes "<html>a<br>b</html>"; null and text already starting with "<html" are kept unchanged.
   */
  public void setMessage(String strMessage) {
    if ((strMessage == null) || strMessage.startsWith("<html")) {
      m_strMessage = strMessage;
    } else {
      m_strMessage = new StringBuilder().append("<html>").append(strMessage.replace("\n", "<br>")).append("</html>").toString();
    }
  }

  /**
   * Replaces the whole mask, including a HELP bit added earlier by setHelpItemId, so call this
   * first (as the static helpers do).
   */
  public void setButtons(int iButtons) {
    m_iButtons = iButtons;
  }

  /**
   * A non-null id adds the "don't ask again" checkbox and is the preferences key that show() reads
   * and writes.
   */
  public void setSilentId(String strSilentId) {
    m_strSilentId = strSilentId;
  }

  public void setSilentResult(int iSilentResult) {
    m_iSilentResult = iSilentResult;
  }

  /**
   * Focus, the countdown label and the timeout result use this code; it only affects a button if
   * that button is in the mask.
   */
  public void setDefaultButton(int iDefaultButton) {
    m_iDefaultButton = iDefaultButton;
  }

  /**
   * A non-null id also turns on the HELP button; null leaves the mask as it is and never clears
   * HELP.
   */
  public void setHelpItemId(String strHelpItemId) {
    m_strHelpItemId = strHelpItemId;
    if (m_strHelpItemId != null) {
      m_iButtons |= HELP;
    }
  }

  public void setThrowable(Throwable throwable) {
    m_throwable = throwable;
  }

  public void setDetails(String details) {
    m_details = details;
  }

  /**
   * Value in seconds; anything below TIMEOUT_MIN disables both the countdown label and the timer.
   */
  public void setTimeout(int iTimeout) {
    m_iTimeoutSet = iTimeout;
  }

  /**
   * DETAILS and unknown types yield null, which makes prepare() leave out the icon column.
   */
  private Icon createIcon() {
    switch (m_iType) {
      case INFO:
        return UIManager.getIcon("OptionPane.informationIcon");
      case WARNING:
        return UIManager.getIcon("OptionPane.warningIcon");
      case ERROR:
        return UIManager.getIcon("OptionPane.errorIcon");
      case QUESTION:
        return UIManager.getIcon("OptionPane.questionIcon");
      default:
        return null;
    }
  }

  /**
   * One listener serves the button and its shortcut keys: HELP and EXPAND keep the dialog open,
   * and every other code becomes the result and hides the dialog, which then disposes itself.
   */
  private JButton createButton(final int iButton) {
    ActionListener l_al = new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        switch (iButton) {
          case HELP:
            doHelp();
            break;
          case EXPAND:
            doExpand(e);
            break;
          default:
            m_iResult = iButton;
            m_dialog.setVisible(false);
            break;
        }
      }

    };

    JButton l_button;

    switch (iButton) {
      case OK:
        l_button = new JButton(RES.getString("ok.button.title"));
        l_button.setName("okButton");
        break;
      case YES:
        l_button = new JButton(RES.getString("yes.button.title"));
        l_button.setName("yesButton");
        l_button.setMnemonic(RES.getChar("yes.button.mnem"));
        break;
      case NO:
        l_button = new JButton(RES.getString("no.button.title"));
        l_button.setName("noButton");
        l_button.setMnemonic(RES.getChar("no.button.mnem"));
        break;
      case CANCEL:
        l_button = new JButton(RES.getString("cancel.button.title"));
        l_button.setName("cancelButton");
        break;
      case HELP:
        l_button = new JButton(RES.getString("help.button.title"));
        l_button.setName("helpButton");
        l_button.setName("helpButton");
        l_button.setMnemonic(RES.getChar("help.button.mnem"));
        // F1 pressed anywhere in the window opens help, as if the button were clicked.
        l_button.registerKeyboardAction(l_al, KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        break;
      case EXPAND:
        l_button = new JButton(RES.getString("details.show.title"));
        l_button.setName("expandButton");
        l_button.setMnemonic(RES.getChar("details.button.mnem"));
        break;
      default:
        throw new IllegalArgumentException("Unknown button type.");
    }
    // Binds the lowercase mnemonic key anywhere in the window to the same action, so a mnemonic
    // 'Y' is triggered by a plain 'y'.
    l_button.registerKeyboardAction(l_al, KeyStroke.getKeyStroke(Character.toLowerCase((char) l_button.getMnemonic())), JComponent.WHEN_IN_FOCUSED_WINDOW);
    l_button.addActionListener(l_al);
    // With a timeout of 5, the default button starts with the label "<text> [5]", and
    // prepareTimeout counts that number down.
    if (m_iDefaultButton == iButton) {
      m_defaultButton = l_button;
      m_defaultButtonText = l_button.getText();
      if (m_iTimeoutSet >= MessageBox.TIMEOUT_MIN) {
        m_defaultButton.setText(new StringBuilder().append(m_defaultButtonText).append(" [").append(m_iTimeoutSet).append("]").toString());
      }
    }
    m_buttons.add(l_button);
    return l_button;
  }

  /**
   * A help failure is only logged; the dialog stays open.
   */
  void doHelp() {
    try {
      DialogSupport.callHelp(m_dialog, m_strHelpItemId);
    } catch (HelpException he) {
      LOG.log(Level.WARNING, new StringBuilder().append("Failed to display help item <").append(m_strHelpItemId).append(">.").toString(), he);
    }
  }

  /**
   * Toggles the details pane and its button label, then repacks through adjustSize, because the
   * user cannot resize the dialog to reveal the pane.
   */
  void doExpand(ActionEvent e) {
    if (m_spTrace.isVisible()) {
      m_spTrace.setVisible(false);
      ((JButton) e.getSource()).setText(RES.getString("details.show.title"));
      adjustSize();
    } else {
      m_spTrace.setVisible(true);
      ((JButton) e.getSource()).setText(RES.getString("details.hide.title"));
      adjustSize();
    }
  }

  /**
   * Builds the whole dialog in rows of one GridBagLayout: icon and message, then the footer with
   * checkbox and buttons, then the optional details pane.
   */
  private void prepare() {

    // Walks up from the owner to the nearest Dialog or Frame so the modal dialog is owned by that
    // window and centered on it; the loop ends as soon as one is found.
    for (Container l_current = m_owner; (l_current != null) && (m_dialog == null); l_current = l_current.getParent()) {
      if (l_current instanceof Dialog) {
        m_dialog = new JDialog((Dialog) l_current, m_strTitle, true);
      } else if (l_current instanceof Frame) {
        m_dialog = new JDialog((Frame) l_current, m_strTitle, true);
      }
    }

    // A null owner, or one with no window ancestor, gives an ownerless dialog.
    if (m_dialog == null) {
      m_dialog = new JDialog((Frame) null, m_strTitle, true);
    }

    ((JPanel) m_dialog.getContentPane()).putClientProperty("Synthetica.style", "DialogPanel");
    m_dialog.getRootPane().putClientProperty("Synthetica.style", "TranslucentContentPane");

    m_dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

    // Every way of hiding the dialog (a button, Escape or the timer) ends in dispose, which frees
    // the native window.
    m_dialog.addComponentListener(new ComponentAdapter() {
      @Override
      public void componentHidden(ComponentEvent e) {
        super.componentHidden(e);
        ((Window) e.getComponent()).dispose();
      }

    });

    JLabel l_message = new JLabel(m_strMessage);
    l_message.setName("messageLabel");
    JLabel l_icon = new JLabel(createIcon());
    l_icon.setName("iconLabel");

    m_dialog.setLayout(new GridBagLayout());
    ((JComponent) m_dialog.getContentPane()).setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));

    GridBagConstraints l_gbc = new GridBagConstraints();
    l_gbc.gridx = 0;
    l_gbc.gridy = 0;
    l_gbc.fill = GridBagConstraints.NONE;
    l_gbc.anchor = GridBagConstraints.NORTHWEST;

    // The icon takes column 0; the message then moves to column 1 with a larger top and left inset
    // so the text sits beside the icon.
    if (l_icon.getIcon() != null) {
      l_gbc.insets = new Insets(5, 5, 0, 0);
      m_dialog.add(l_icon, l_gbc);

      l_gbc.gridx++;
      l_gbc.insets.top = 15;
      l_gbc.insets.left = 15;
    }
    // DETAILS messages scroll, capped at two thirds of the screen each way; on a 1920x1080 screen
    // a 500x1200 label gives height min(720, 1200) = 720 and width min(1280, max(720, 500)) = 720.
    if (m_iType == DETAILS) {
      JScrollPane l_scroll = new JScrollPane(l_message);
      l_scroll.setName("messageScrollPane");
      Dimension l_preferred = l_message.getPreferredSize();
      Dimension l_screen = Toolkit.getDefaultToolkit().getScreenSize();
      l_preferred.height = Math.min((l_screen.height / 3) * 2, l_preferred.height);
      l_preferred.width = Math.min((l_screen.width / 3) * 2, Math.max(l_preferred.height, l_preferred.width));
      l_scroll.getViewport().setPreferredSize(l_preferred);
      l_message.setOpaque(true);
      l_message.setBackground(UIManager.getColor("TextArea.background"));
      m_dialog.add(l_scroll, l_gbc);
    } else {
      m_dialog.add(l_message, l_gbc);
    }

    // The footer spans all columns and is anchored bottom-right; its weights give it the spare
    // space so the buttons stay at the lower right.
    l_gbc.insets = new Insets(20, 0, 0, 0);

    JPanel l_footer = new JPanel();
    l_gbc.gridy++;
    l_gbc.gridx = 0;
    l_gbc.fill = GridBagConstraints.NONE;
    l_gbc.gridwidth = GridBagConstraints.REMAINDER;
    l_gbc.anchor = GridBagConstraints.SOUTHEAST;
    l_gbc.weightx = 100.0;
    l_gbc.weighty = 100.0;
    m_dialog.add(l_footer, l_gbc);

    prepareButtonPanel(l_footer);

    prepareKeyboardActions();

    // The details pane is always created because doExpand uses it, but it is only added to the
    // layout when details or a throwable exist, which is also the only case with an EXPAND button.
    JTextArea l_taDetails = new JTextArea();
    l_taDetails.setName("DetailsArea");
    m_spTrace = new JScrollPane(l_taDetails);
    m_spTrace.setName("detailsScrollPane");
    m_spTrace.setVisible(false);
    m_spTrace.setPreferredSize(new Dimension(400, 200));

    l_taDetails.setTabSize(2);
    l_taDetails.setFont(new Font("Monospaced", Font.PLAIN, 12));

    // Details text comes first and the stack trace is appended right after it.
    if ((m_details != null) || (m_throwable != null)) {
      if (m_details != null) {
        l_taDetails.append(m_details);
      }
      if (m_throwable != null) {
        l_taDetails.append(getStackTrace(m_throwable));
      }
      l_gbc.gridy++;
      l_gbc.gridx = 0;
      l_gbc.insets = new Insets(5, 0, 0, 0);
      l_gbc.gridwidth = GridBagConstraints.REMAINDER;
      l_gbc.fill = GridBagConstraints.BOTH;
      m_dialog.add(m_spTrace, l_gbc);
    }

    // The timer starts here, before the dialog is visible, so the countdown includes the time
    // spent finishing the layout.
    prepareTimeout();

    // Resizing is off, so adjustSize alone sets the size, both now and when the details pane is
    // toggled.
    m_dialog.setResizable(false);
    adjustSize();
    // Centers over the owner window, or on the screen when there is none.
    m_dialog.setLocationRelativeTo(m_dialog.getOwner());
  }

  /**
   * The checkbox sits to the west and the buttons to the east, always in the order OK, YES, NO,
   * CANCEL, HELP, EXPAND, whatever the bit order.
   */
  private void prepareButtonPanel(JPanel footer) {
    JPanel l_buttons = new JPanel(new FlowLayout());
    footer.setLayout(new BorderLayout());
    footer.add(l_buttons, BorderLayout.EAST);

    if (m_strSilentId != null) {
      final JCheckBox l_silent = new JCheckBox(RES.getString("silent.checkbox.title"));
      l_silent.setName("silentCheck");
      l_silent.setMnemonic(RES.getChar("silent.checkbox.mnem"));
      l_silent.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          m_bSilent = l_silent.isSelected();
        }
      });
      footer.add(l_silent, BorderLayout.WEST);
    }

    if ((m_iButtons & OK) > 0) {
      l_buttons.add(createButton(OK));
    }
    if ((m_iButtons & YES) > 0) {
      l_buttons.add(createButton(YES));
    }
    if ((m_iButtons & NO) > 0) {
      l_buttons.add(createButton(NO));
    }
    // hideCancel suppresses CANCEL even when the mask contains it.
    if ((m_iButtons & CANCEL) > 0 && !m_hideCancel) {
      l_buttons.add(createButton(CANCEL));
    }
    if ((m_iButtons & HELP) > 0) {
      l_buttons.add(createButton(HELP));
    }
    // EXPAND does not depend on the mask; it appears exactly when there is something to expand.
    if ((m_throwable != null) || (m_details != null)) {
      l_buttons.add(createButton(EXPAND));
    }

    // Every button gets the largest preferred width and height, with a floor of 60x5; buttons
    // 75x25 and 90x25 both become 90x25. The checkbox is not in this panel and keeps its own size.
    Dimension l_max = new Dimension(60, 5);
    for (int i = 0; i < l_buttons.getComponentCount(); i++) {
      Dimension l_size = ((JComponent) l_buttons.getComponent(i)).getPreferredSize();
      l_max.width = Math.max(l_max.width, l_size.width);
      l_max.height = Math.max(l_max.height, l_size.height);
    }
    for (int i = 0; i < l_buttons.getComponentCount(); i++) {
      ((JComponent) l_buttons.getComponent(i)).setPreferredSize(l_max);
    }
  }

  /**
   * Ticks every second on the event dispatch thread; with a timeout of 3 the label shows [2], then
   * [1], and the third tick reaches 0, sets the default code as the result and hides the dialog.
   */
  private void prepareTimeout() {
    if (m_iTimeoutSet >= MessageBox.TIMEOUT_MIN) {
      m_iTimeout = m_iTimeoutSet;

      m_timer = new Timer(1000, new ActionListener() {

        public void actionPerformed(ActionEvent e) {
          if (--m_iTimeout == 0) {
            m_iResult = m_iDefaultButton;
            m_dialog.setVisible(false);
          } else {
            if (m_defaultButton != null) {
              m_defaultButton.setText(new StringBuilder().append(m_defaultButtonText).append(" [").append(m_iTimeout).append("]").toString());
            }
          }
        }

      });
      m_timer.start();
    }
  }

  /**
   * Escape hides the dialog without setting a result, so show() reports CANCEL; Left and Right
   * move focus between the buttons.
   */
  private void prepareKeyboardActions() {
    ((JComponent) m_dialog.getContentPane()).registerKeyboardAction(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        m_dialog.setVisible(false);
      }
    }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    ((JComponent) m_dialog.getContentPane()).registerKeyboardAction(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        moveButtonFocus(false);
      }
    }, KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    ((JComponent) m_dialog.getContentPane()).registerKeyboardAction(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        moveButtonFocus(true);
      }
    }, KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

  }

  private String getStackTrace(Throwable throwable) {
    StringWriter l_sw = new StringWriter();
    throwable.printStackTrace(new PrintWriter(l_sw));
    return l_sw.toString();
  }

  /**
   * Acts only when a button in m_buttons has focus (indexOf is -1 otherwise) and does not wrap
   * around at either end.
   */
  void moveButtonFocus(boolean bNext) {
    Component l_current = m_dialog.getFocusOwner();
    if (l_current != null) {
      int l_iIndex = m_buttons.indexOf(l_current);
      if (bNext) {
        if ((l_iIndex >= 0) && (l_iIndex < m_buttons.size() - 1)) {
          m_buttons.get(l_iIndex + 1).requestFocus();
        }
      } else {
        if (l_iIndex >= 1) {
          m_buttons.get(l_iIndex - 1).requestFocus();
        }
      }
    }
  }

  /**
   * Packs to the preferred size and widens to at least 300 pixels, e.g. a preferred 220x140
   * becomes 300x140.
   */
  private void adjustSize() {
    m_dialog.pack();
    Dimension l_size = m_dialog.getPreferredSize();
    if (l_size.width < 300) {
      m_dialog.setSize(300, l_size.height);
    }
    m_dialog.doLayout();
  }

  /**
   * Returns one of OK, YES, NO or CANCEL, a stored or configured silent answer, or the default
   * code after a timeout.
   */
  public int show() {
    m_iResult = UNDEFINED;
    // Check preferences
    if (m_strSilentId != null) {
      // The stored value is a DialogOption name; an unknown name makes valueOf throw
      // IllegalArgumentException.
      String l_strSilentValue = DialogSupport.getPreferences().get(m_strSilentId, null);
      if (l_strSilentValue != null && !l_strSilentValue.isEmpty()) {
        DialogOption l_silentValue = DialogOption.valueOf(l_strSilentValue);
        m_iResult = translate(l_silentValue);
      }
    }
    // Still UNDEFINED here means no stored answer was found, so the dialog must be shown.
    if (m_iResult == UNDEFINED) {
      // Prepare the modal dialog
      invokeThreadSafe(new Runnable() {
        public void run() {
          prepare();
          // Puts focus on the default button so Enter and the arrow keys start from it.
          if(m_defaultButton != null) {
            m_defaultButton.requestFocus(); // ensure the default button has the focus
          }
          m_dialog.setVisible(true);
          // setVisible returns only after the modal dialog closes; the timer is then stopped so it
          // cannot fire again.
          if (m_timer != null) {
            m_timer.stop();
          }
        }
      });
      // Closing with Escape or the window's close button sets no result, so it is reported as
      // CANCEL.
      if (m_iResult == UNDEFINED) {
        m_iResult = CANCEL;
      }
      // Store to preferences
      if ((m_strSilentId != null) && (m_bSilent == true)) {
        // Saves the silent result if one is set, otherwise the result (CANCEL when the dialog was
        // closed without a button). The next show() with this id then skips the dialog.
        DialogSupport.getPreferences().put(m_strSilentId, translate((m_iSilentResult == UNDEFINED) ? m_iResult : m_iSilentResult).name());
      }
    } else if (m_iSilentResult != UNDEFINED) {
      // A stored answer was found; a configured silent result overrides it as the returned value.
      m_iResult = m_iSilentResult;
    }
    return m_iResult;
  }

  /**
   * Modal dialogs must run on the event dispatch thread: off that thread, invokeAndWait blocks the
   * caller until the dialog closes. If it is interrupted or prepare() fails, the error is logged
   * and the result stays UNDEFINED, which show() turns into CANCEL.
   */
  private void invokeThreadSafe(Runnable runnable) {
    if (!SwingUtilities.isEventDispatchThread()) {
      try {
        SwingUtilities.invokeAndWait(runnable);
      } catch (InterruptedException e) {
        LOG.log(Level.WARNING, "MessageBox was interrupted.", e); //$NON-NLS-1$
        Thread.currentThread().interrupt();
      } catch (Exception e) {
        LOG.log(Level.SEVERE, "MessageBox internal error.", e); //$NON-NLS-1$
      }
    } else {
      runnable.run();
    }
  }

  /**
   * Sets the help id after the buttons so that setButtons does not erase the HELP bit; a silent
   * result of UNDEFINED stores the pressed button.
   */
  public static int showBox(Container owner, String strTitle, String strMessage, int iType, int iButtons, int iDefault, String strHelpItemId, String strSilentId, int iSilentResult) {
    MessageBox l_box = new MessageBox(iType, owner);
    l_box.setTitle(strTitle);
    l_box.setMessage(strMessage);
    l_box.setButtons(iButtons);
    l_box.setDefaultButton(iDefault);
    l_box.setHelpItemId(strHelpItemId);
    l_box.setSilentId(strSilentId);
    l_box.setSilentResult(iSilentResult);

    return l_box.show();
  }

  /**
   * Same as the overload above, but the throwable adds an EXPAND button that shows its stack
   * trace.
   */
  public static int showBox(Container owner, String strTitle, String strMessage, int iType, int iButtons, int iDefault, String strHelpItemId, String strSilentId, int iSilentResult, Throwable throwable) {
    MessageBox l_box = new MessageBox(iType, owner);
    l_box.setTitle(strTitle);
    l_box.setMessage(strMessage);
    l_box.setButtons(iButtons);
    l_box.setDefaultButton(iDefault);
    l_box.setHelpItemId(strHelpItemId);
    l_box.setThrowable(throwable);
    l_box.setSilentId(strSilentId);
    l_box.setSilentResult(iSilentResult);

    return l_box.show();
  }

  /**
   * The INFO helpers discard the result, since OK, Escape and close all mean the same here.
   */
  public static void showInfo(Container owner, String strMessage) {
    MessageBox l_box = new MessageBox(MessageBox.INFO, owner);
    l_box.setMessage(strMessage);
    l_box.show();
  }

  public static void showInfo(Container owner, String strTitle, String strMessage) {
    MessageBox l_box = new MessageBox(MessageBox.INFO, owner);
    l_box.setTitle(strTitle);
    l_box.setMessage(strMessage);
    l_box.show();
  }

  public static void showInfo(Container owner, String strMessage, String strHelpItemId, String strSilentId) {
    MessageBox l_box = new MessageBox(MessageBox.INFO, owner);
    l_box.setMessage(strMessage);
    l_box.setHelpItemId(strHelpItemId);
    l_box.setSilentId(strSilentId);
    l_box.show();
  }

  public static void showInfo(Container owner, String strTitle, String strMessage, String strHelpItemId, String strSilentId) {
    MessageBox l_box = new MessageBox(INFO, owner);
    l_box.setTitle(strTitle);
    l_box.setMessage(strMessage);
    l_box.setHelpItemId(strHelpItemId);
    l_box.setSilentId(strSilentId);
    l_box.show();

  }

  public static void showWarning(Container owner, String strMessage) {
    MessageBox l_box = new MessageBox(MessageBox.WARNING, owner);
    l_box.setMessage(strMessage);
    l_box.show();
  }

  /**
   * The throwable's stack trace can be shown through the expand button; the silent id lets the
   * user suppress later warnings.
   */
  public static void showWarning(Container owner, Throwable throwable, String strMessage, String strSilentId) {
    MessageBox l_box = new MessageBox(MessageBox.WARNING, owner);
    l_box.setThrowable(throwable);
    l_box.setMessage(strMessage);
    l_box.setSilentId(strSilentId);
    l_box.show();
  }

  public static void showWarning(Container owner, String strMessage, String strHelpItemId, String strSilentId) {
    MessageBox l_box = new MessageBox(MessageBox.WARNING, owner);
    l_box.setMessage(strMessage);
    l_box.setHelpItemId(strHelpItemId);
    l_box.setSilentId(strSilentId);
    l_box.show();
  }

  public static void showWarning(Container owner, String strTitle, String strMessage, String strHelpItemId, String strSilentId) {
    MessageBox l_box = new MessageBox(MessageBox.WARNING, owner);
    l_box.setTitle(strTitle);
    l_box.setMessage(strMessage);
    l_box.setHelpItemId(strHelpItemId);
    l_box.setSilentId(strSilentId);
    l_box.show();
  }

  /**
   * A DETAILS box has no icon and shows its message in a scroll pane capped to the screen.
   */
  public static void showDetails(Container owner, String strMessage, String strHelpItemId) {
    MessageBox l_box = new MessageBox(MessageBox.DETAILS, owner);
    l_box.setMessage(strMessage);
    l_box.setHelpItemId(strHelpItemId);
    l_box.show();
  }

  /**
   * With no message the label is empty and the throwable is reachable only through the expand
   * button.
   */
  public static void showError(Container owner, Throwable throwable) {
    MessageBox l_box = new MessageBox(MessageBox.ERROR, owner);
    l_box.setThrowable(throwable);
    l_box.show();
  }

  public static void showError(Container owner, Throwable throwable, String strMessage) {
    MessageBox l_box = new MessageBox(MessageBox.ERROR, owner);
    l_box.setMessage(strMessage);
    l_box.setThrowable(throwable);
    l_box.show();
  }

  public static void showError(Container owner, Throwable throwable, String strTitle, String strMessage) {
    MessageBox l_box = new MessageBox(MessageBox.ERROR, owner);
    l_box.setTitle(strTitle);
    l_box.setMessage(strMessage);
    l_box.setThrowable(throwable);
    l_box.show();
  }

  public static void showError(Container owner, Throwable throwable, String strTitle, String strMessage, String strHelpItemId) {
    MessageBox l_box = new MessageBox(MessageBox.ERROR, owner);
    l_box.setTitle(strTitle);
    l_box.setMessage(strMessage);
    l_box.setThrowable(throwable);
    l_box.setHelpItemId(strHelpItemId);
    l_box.show();
  }

  public static void showError(Container owner, String strMessage) {
    MessageBox l_box = new MessageBox(MessageBox.ERROR, owner);
    l_box.setMessage(strMessage);
    l_box.show();
  }

  public static void showError(Container owner, String strTitle, String strMessage) {
    MessageBox l_box = new MessageBox(MessageBox.ERROR, owner);
    l_box.setTitle(strTitle);
    l_box.setMessage(strMessage);
    l_box.show();
  }

  public static void showError(Container owner, String strTitle, String strMessage, String strHelpItemId) {
    MessageBox l_box = new MessageBox(MessageBox.ERROR, owner);
    l_box.setTitle(strTitle);
    l_box.setMessage(strMessage);
    l_box.setHelpItemId(strHelpItemId);
    l_box.show();
  }

  /**
   * Uses the YES | NO | CANCEL mask the constructor sets for QUESTION.
   */
  public static int showQuestion(Container owner, String strMessage, int iDefault) {
    MessageBox l_box = new MessageBox(MessageBox.QUESTION, owner);

    l_box.setMessage(strMessage);
    l_box.setDefaultButton(iDefault);

    return l_box.show();
  }

  public static int showQuestion(Container owner, String strMessage, int iDefaultButton, String strHelpItemId, String strSilentId) {
    MessageBox l_box = new MessageBox(MessageBox.QUESTION, owner);

    l_box.setMessage(strMessage);
    l_box.setDefaultButton(iDefaultButton);
    l_box.setHelpItemId(strHelpItemId);
    l_box.setSilentId(strSilentId);

    return l_box.show();
  }

  /**
   * With bShowCancel false the mask becomes YES | NO before the help bit is added, but Escape and
   * the close button still return CANCEL.
   */
  public static int showQuestion(Container owner, String strMessage, boolean bShowCancel, int iDefaultButton, String strHelpItemId, String strSilentId) {
    MessageBox l_box = new MessageBox(MessageBox.QUESTION, owner);

    l_box.setMessage(strMessage);
    if (!bShowCancel) {
      l_box.setButtons(MessageBox.NO | MessageBox.YES);
    }
    l_box.setDefaultButton(iDefaultButton);
    l_box.setHelpItemId(strHelpItemId);
    l_box.setSilentId(strSilentId);

    return l_box.show();
  }

  public static int showQuestion(Container owner, String strTitle, String strMessage, boolean bShowCancel, int iDefaultButton, String strHelpItemId, String strSilentId) {
    MessageBox l_box = new MessageBox(MessageBox.QUESTION, owner);

    l_box.setTitle(strTitle);
    l_box.setMessage(strMessage);
    if (!bShowCancel) {
      l_box.setButtons(MessageBox.NO | MessageBox.YES);
    }
    l_box.setDefaultButton(iDefaultButton);
    l_box.setHelpItemId(strHelpItemId);
    l_box.setSilentId(strSilentId);

    return l_box.show();
  }

  /**
   * iSilentResult is what gets stored and returned once the user ticks the checkbox, whichever
   * button they press.
   */
  public static int showQuestion(Container owner, String strMessage, boolean bShowCancel, int iDefaultButton, String strHelpItemId, String strSilentId, int iSilentResult) {
    MessageBox l_box = new MessageBox(MessageBox.QUESTION, owner);

    l_box.setMessage(strMessage);
    if (!bShowCancel) {
      l_box.setButtons(MessageBox.NO | MessageBox.YES);
    }
    l_box.setDefaultButton(iDefaultButton);
    l_box.setHelpItemId(strHelpItemId);
    l_box.setSilentId(strSilentId);
    l_box.setSilentResult(iSilentResult);

    return l_box.show();
  }

  /**
   * Maps a stored option back to its button code; null gives UNDEFINED.
   */
  public static int translate(DialogOption option) {
    if (option == null) {
      return UNDEFINED;
    }
    switch (option) {
      case OK:
        return OK;
      case YES:
        return YES;
      case NO:
        return NO;
      case CANCEL:
        return CANCEL;
    }
    return UNDEFINED;
  }

  /**
   * Only the four answer codes have options; UNDEFINED, HELP, EXPAND and combined masks give null.
   */
  public static DialogOption translate(int option) {
    if (option == UNDEFINED) {
      return null;
    }
    switch (option) {
      case OK:
        return DialogOption.OK;
      case CANCEL:
        return DialogOption.CANCEL;
      case YES:
        return DialogOption.YES;
      case NO:
        return DialogOption.NO;
    }
    return null;
  }

  /**
   * Must be called before show(), because prepareButtonPanel reads the flag while it builds the
   * buttons.
   */
  public void hideCancel(boolean hideCancel) {
    this.m_hideCancel = hideCancel;
  }

  /**
   * Timeouts below this number of seconds are ignored by both createButton and prepareTimeout.
   */
  private static final int TIMEOUT_MIN = 2;

  /**
   * <code>DialogOption</code> is a serializable form of the message box
   * button constants.
   */
  public enum DialogOption {
    /** Enum constant 'OK' */
    OK,
    /** Enum constant 'Yes' */
    YES,
    /** Enum constant 'No' */
    NO,
    /** Enum constant 'Cancel' */
    CANCEL;
  }

}
