package de.galrivio.sopas.dialogs;

import de.galrivio.sopas.resources.ResourceDriver;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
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
import javax.swing.UIManager;

/**
 * The class {@code MessageView} brings up a small popup dialog
 * displaying a message together with an icon. The message view may not be
 * modal yet.
 * <br>
 * In its collapsed form you can do nothing else than closing the message view.
 * <br>
 * In its expanded form a textarea showing all added messages emerges.
 * <p>
 * Create {@link MessageView}s only by using the static factory-methods
 * named {@code create****}.
 */
public class MessageView extends JDialog {
  private static final Logger LOG = Logger.getLogger(MessageView.class.getName());
  private static final ResourceDriver RES = ResourceDriver.getResourceDriver(MessageView.class);

  /** The milliseconds: {@value #WAIT_TICK}. Refer to {@link #waitUntilClosed} */
  private static final long WAIT_TICK = 1000L;

  /** The OK Button constant. */
  private static final int OK = 0;

  /** The expand Button constant. */
  private static final int EXPAND = 1;

  /** The single buttons of this component (for later button focus stuff). */
  private final List<JButton> m_buttons = new ArrayList<JButton>();

  /** The message flag. Informs when any messages was added. */
  private boolean m_hasMessages = false;

  /** The autoscroll flag. */
  private boolean m_autoscroll = true;

  /** The details component. */
  private JTextArea m_taDetails;
  /**
   * Scroll pane around m_taDetails. Its visibility is the expanded state that isExpanded,
   * setExpanded and doExpand read and toggle.
   */
  private JScrollPane m_spTrace;

  /** The message. */
  private String m_strMessage;

  /** The icon. */
  private Icon m_icon;

  /** The id of the silent status; the silent checkbox is only shown if it is set. */
  private String m_strSilentId;

  /**
   * Follows the silent checkbox on every click. It stays false unless that checkbox was added and
   * selected.
   */
  protected boolean m_bSilent;

  /**
   * Constructs a new MessageView.
   *
   * @param title the title (of the frame)
   * @param message the (HTML) message
   * @param icon the icon which is to be displayed besides the message
   * @throws HeadlessException hm, it could occur that there is no display attached :-)
   */
  protected MessageView(String title, String message, Icon icon) throws HeadlessException {
    setTitle(title);
    // The message and icon must be stored before prepare(), because prepare() builds the labels
    // from m_strMessage and m_icon.
    setMessage(message);
    m_icon = icon;
    prepare();
  }

  /**
   * Constructs a new MessageView.
   *
   * @param owner the owner (framed)
   * @param title the title (of the frame)
   * @param message the (HTML) message
   * @param icon the icon which is to be displayed besides the message
   * @throws HeadlessException hm, it could occur that there is no display attached :-)
   */
  protected MessageView(Dialog owner, String title, String message,
                        Icon icon) throws HeadlessException {
    super(owner, title);
    setTitle(title);
    setMessage(message);
    m_icon = icon;
    prepare();
  }

  /**
   * Constructs a new MessageView.
   *
   * @param owner the owner (framed)
   * @param title the title (of the frame)
   * @param message the (HTML) message
   * @param icon the icon which is to be displayed besides the message
   * @throws HeadlessException hm, it could occur that there is no display attached :-)
   */
  protected MessageView(Frame owner, String title, String message,
                        Icon icon) throws HeadlessException {
    super(owner, title);
    setTitle(title);
    setMessage(message);
    m_icon = icon;
    prepare();
  }

  /**
   * Valdiates and modifies the given (HTML) message.
   * Readjusts the message if it does not start with &lt;html&gt;
   *
   * @param message the (HTML) message
   */
  private void setMessage(String message) {
    // Plain text is wrapped so the JLabel renders it as HTML, with newlines turned into breaks,
    // e.g. "a\nb" becomes "<html>a<br>b</html>". Only the lowercase prefix "<html" counts as HTML.
    // A null message is kept as null.
    if (message != null && !message.startsWith("<html")) {
      m_strMessage = new StringBuilder("<html>")
          .append(message.replace("\n", "<br>"))
          .append("</html>").toString();
    } else {
      m_strMessage = message;
    }
  }

  /**
   * Factory method to create a MessageView. Returns a MessageView initialized with
   * a generic information icon and the given message.
   *
   * @param owner the owner (may be {@code null})
   * @param title the title (of the frame)
   * @param message the (HTML) message which is to be displayed beside
   *   a generic information icon
   * @return the created MessageView
   * @throws HeadlessException hm, it could occur that there is no display attached :-)
   */
  public static MessageView createInfo(Container owner, String title,
                                       String message) {
    final Icon l_icon = UIManager.getIcon("OptionPane.informationIcon");
    return MessageView.create(owner, title, message, l_icon);
  }

  /**
   * Factory method to create a MessageView. Returns a MessageView initialized with
   * a generic warning icon and the given message.
   *
   * @param owner the owner (may be {@code null})
   * @param title the title (of the frame)
   * @param message the (HTML) message which is to be displayed beside
   *   a generic warning icon
   * @return the created MessageView
   * @throws HeadlessException hm, it could occur that there is no display attached :-)
   */
  public static MessageView createWarning(Container owner, String title,
                                          String message) {
    final Icon l_icon = UIManager.getIcon("OptionPane.warningIcon");
    return MessageView.create(owner, title, message, l_icon);
  }

  /**
   * Factory method to create a MessageView. Returns a MessageView initialized with
   * a generic error icon and the given message.
   *
   * @param owner the owner (may be {@code null})
   * @param title the title (of the frame)
   * @param message the (HTML) message which is to be displayed beside
   *   a generic error icon
   * @return the created MessageView
   * @throws HeadlessException hm, it could occur that there is no display attached :-)
   */
  public static MessageView createError(Container owner, String title,
                                        String message) {
    final Icon l_icon = UIManager.getIcon("OptionPane.errorIcon");
    return MessageView.create(owner, title, message, l_icon);
  }

  /**
   * Factory method to create a MessageView. Returns a MessageView initialized with
   * the given (HTML) message and icon.
   *
   * @param owner the owner (may be {@code null})
   * @param title the title (of the frame)
   * @param message the message which is to be displayed beside the given icon
   * @param icon the icon
   * @return the created MessageView
   * @throws HeadlessException it could occur that there is no display attached :-)
   * @throws IllegalArgumentException if the given owner is neither a
   *   {@link Frame} nor a {@link Dialog}
   */
  public static MessageView create(Container owner, String title, String message,
                                   Icon icon) {
    // A null owner gives an ownerless dialog. Otherwise only a Frame or a Dialog is accepted. Any
    // other container, even one placed inside a frame, throws instead of being resolved to its
    // window.
    if (owner == null) {
      return new MessageView(title, message, icon);
    }

    if (owner instanceof Frame) {
      return new MessageView((Frame) owner, title, message, icon);
    }
    if (owner instanceof Dialog) {
      return new MessageView((Dialog) owner, title, message, icon);
    }
    throw new IllegalArgumentException("Given owner is not accepted: " + owner);
  }

  /**
   * Logs with {@link Level#SEVERE} if the given value is {@code true},
   * because a modal MessageView is not supported.
   *
   * @param modal the value
   */
  private void logIfModal(boolean modal) {
    // This only logs. Callers still go on to apply the requested modality.
    if (modal) {
      LOG.log(Level.SEVERE, "Sorry, a modal MessageView is not supported yet!");
    }
  }

  /**
   * {@inheritDoc}
   * Logs an error if modality is requested.
   */
  @Override
  public void setModal(boolean modal) {
    // Logs first, then passes the value on to the dialog unchanged.
    logIfModal(modal);
    super.setModal(modal);
  }

  /**
   * {@inheritDoc}
   * Throws a {@link RuntimeException} for any type other than
   * {@code MODELESS}.
   */
  @Override
  public void setModalityType(ModalityType type) {
    // Only MODELESS is accepted. Any modal type throws before the dialog state changes.
    if (type != ModalityType.MODELESS) {
      throw new RuntimeException("Sorry, a modal MessageView is not supported yet!");
    }
    super.setModalityType(type);
  }

  /**
   * Prepares and adds the graphical elements, such as the icon, the message,
   * the optional silent checkbox, the buttons and the hidden details area,
   * using GridBagLayout constraints.
   */
  private void prepare() {
    logIfModal(isModal());

    // create message label
    final JLabel l_message = new JLabel(m_strMessage);
    // Uses the look-and-feel's OptionPane message font, so the text matches standard option
    // dialogs.
    l_message.setFont(UIManager.getFont("OptionPane.messageFont"));

    // create icon
    final JLabel l_icon = new JLabel(m_icon);

    // GRIDBAGGED ALL....
    setLayout(new GridBagLayout());

    // add a border
    ((JComponent) getContentPane()).setBorder(BorderFactory.createEmptyBorder(10, 10, 6, 10));

    // Grid rows: the icon and message come first, then the optional silent checkbox, then the
    // buttons, then the hidden details area. All later rows span every column.
    GridBagConstraints l_gbc = new GridBagConstraints();
    l_gbc.gridx = 0;
    l_gbc.gridy = 0;
    l_gbc.fill = GridBagConstraints.NONE;
    l_gbc.anchor = GridBagConstraints.NORTHWEST;
    // add Icon and message
    if (l_icon.getIcon() != null) {
      l_gbc.insets = new Insets(5, 5, 0, 0);
      add(l_icon, l_gbc);
      l_gbc.gridx++;
      // add() stores a copy of the constraints, so changing the shared insets here moves only the
      // message, not the icon already added.
      l_gbc.insets.left = 15;
    }
    add(l_message, l_gbc);

    // The 20 px gap goes above whichever row follows the message: the checkbox if present,
    // otherwise the buttons.
    l_gbc.insets = new Insets(20, 0, 0, 0);
    if (m_strSilentId != null) {
      final JCheckBox l_silent = new JCheckBox(RES.getString("silent.checkbox.title"));
      l_silent.setMnemonic(RES.getChar("silent.checkbox.mnem"));
      l_silent.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          m_bSilent = l_silent.isSelected();
        }
      });

      l_gbc.gridy++;
      l_gbc.gridx = 0;
      l_gbc.gridwidth = GridBagConstraints.REMAINDER;
      l_gbc.weightx = 100;
      add(l_silent, l_gbc);
      // Once the checkbox has taken the gap, the button row below it gets no extra top space.
      l_gbc.insets.top = 0;
    }

    // create buttonpanel
    final JPanel l_buttons = new JPanel();
    // add buttonpanel
    l_gbc.gridy++;
    l_gbc.gridx = 0;
    l_gbc.fill = GridBagConstraints.NONE;
    l_gbc.gridwidth = GridBagConstraints.REMAINDER;
    // The SOUTHEAST anchor, together with weight 100 in both directions, keeps the button panel in
    // the bottom-right corner.
    l_gbc.anchor = GridBagConstraints.SOUTHEAST;
    l_gbc.weightx = 100;
    l_gbc.weighty = 100;
    add(l_buttons, l_gbc);
    prepareButtonPanel(l_buttons);
    prepareKeyboardActions();

    // create textarea and add to scrollpanel
    m_taDetails = createTextArea();
    // The scroll pane starts hidden, so the first pack() sizes the collapsed form.
    m_spTrace = createScrollPane(m_taDetails);

    // add scrollpanel to messagetrace
    l_gbc.gridy++;
    l_gbc.gridx = 0;
    l_gbc.insets = new Insets(5, 0, 0, 0);
    l_gbc.gridwidth = GridBagConstraints.REMAINDER;
    // Fill BOTH plus the weights still set from the button row let the details area take up extra
    // space.
    l_gbc.fill = GridBagConstraints.BOTH;
    add(m_spTrace, l_gbc);

    // The user cannot resize the dialog. Its size changes only through adjustSize() when the
    // details are shown or hidden.
    setResizable(false);
    adjustSize();
    // With a null owner the dialog is centred on the screen.
    setLocationRelativeTo(getOwner());
  }

  /**
   * Adjust the size of this message view.
   * The size is calculated with {@link #pack()}, with a minimum width of 300.
   */
  private void adjustSize() {
    // pack() sets the preferred size, and the width is then raised to at least 300. For example,
    // 240x120 becomes 300x120, while 420x120 stays as packed.
    pack();
    final Dimension l_size = getPreferredSize();
    if (l_size.width < 300) {
      setSize(300, l_size.height);
    }
    // Lays out the children again after setSize() has widened the dialog past its packed size.
    doLayout();
  }

  /**
   * Creates a scroll pane and initializes it with the given view.
   *
   * @param view the view that is to be initialized in the scrollpane.
   * @return the scroll pane
   */
  private JScrollPane createScrollPane(Component view) {
    final JScrollPane l_scrollPane = new JScrollPane();
    l_scrollPane.setBorder(BorderFactory.createLineBorder(Color.gray));
    // No horizontal scrolling. The text area wraps at word boundaries to the viewport width
    // instead.
    l_scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    l_scrollPane.setViewportView(view);
    l_scrollPane.setVisible(false);
    // A fixed 400x200 preferred size, so expanding grows the dialog to at least about 400 px wide.
    l_scrollPane.setPreferredSize(new Dimension(400, 200));
    return l_scrollPane;
  }

  /**
   * Creates an instance of the text area to be puzzled in to the buttom panel
   * of this MessageView.
   * @return the text area
   */
  private JTextArea createTextArea() {
    final JTextArea l_textArea = new JTextArea();
    l_textArea.setEditable(false);
    l_textArea.setWrapStyleWord(true);
    l_textArea.setLineWrap(true);
    return l_textArea;
  }

  /**
   * Prepares the simple button panel on the buttom.
   * @param buttons the button panel
   */
  private void prepareButtonPanel(final JPanel buttons) {
    // create OK and "Details" button
    buttons.add(createButton(OK));
    // The order matters. OK lands at index 0 and EXPAND at index 1 of m_buttons, and setExpanded
    // looks the details button up by that index.
    buttons.add(createButton(EXPAND));

    // make them same size
    Dimension l_max = new Dimension(60, 5);
    // Every button gets the largest preferred size, at least 60x5. For example, OK at 50x26 and
    // Details at 80x26 both become 80x26.
    for (int i = 0; i < buttons.getComponentCount(); i++) {
      final Dimension l_size = ((JComponent) buttons.getComponent(i)).getPreferredSize();
      l_max.width = Math.max(l_max.width, l_size.width);
      l_max.height = Math.max(l_max.height, l_size.height);
    }
    for (int i = 0; i < buttons.getComponentCount(); i++) {
      ((JComponent) buttons.getComponent(i)).setPreferredSize(l_max);
    }
  }

  /**
   * Creates one of the buttons.
   *
   * @param iButton the index of the new button. Available values are
   *   {@link #OK} and {@link #EXPAND}
   * @return the desired button
   * @throws IllegalArgumentException if the index is unknown
   */
  private JButton createButton(final int iButton) {
    final ActionListener l_al = new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // Any index other than EXPAND hides the dialog. Unknown indexes never get here, because
        // createButton throws first.
        switch (iButton) {
          case EXPAND:
            doExpand(e);
            break;
          default:
            setVisible(false);
        }
      }
    };

    JButton l_button = null;
    switch (iButton) {
      case OK:
        l_button = new JButton(RES.getString("ok.button.title"));
        l_button.setName("okButton");
        break;

      case EXPAND:
        l_button = new JButton(RES.getString("details.show.title"));
        l_button.setName("detailsButton");
        l_button.setMnemonic(RES.getChar("details.button.mnem"));
        break;

      default:
        throw new IllegalArgumentException("Unknown button type.");
    }
    // The mnemonic character, lowercased, is bound as a typed key anywhere in the focused window.
    // Pressing that letter alone then runs the same listener as a click.
    l_button.registerKeyboardAction(l_al, KeyStroke.getKeyStroke(Character.toLowerCase((char) l_button.getMnemonic())), JComponent.WHEN_IN_FOCUSED_WINDOW);
    l_button.addActionListener(l_al);
    // Buttons are appended in creation order, so a button's list index equals its constant only
    // while prepareButtonPanel creates OK before EXPAND.
    m_buttons.add(l_button);
    return l_button;
  }

  /**
   * Performs additionally keyboard actions.
   */
  private void prepareKeyboardActions() {
    // ESCAPE closes the view
    ((JComponent) this.getContentPane()).registerKeyboardAction(new ActionListener() {
      // Escape works whenever focus is anywhere inside the content pane. It hides the dialog but
      // does not dispose it.
      public void actionPerformed(ActionEvent e) {
        MessageView.this.setVisible(false);
      }
    }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

    ((JComponent) this.getContentPane()).registerKeyboardAction(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        moveButtonFocus(false);
      }
    }, KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    ((JComponent) this.getContentPane()).registerKeyboardAction(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        moveButtonFocus(true);
      }
    }, KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
  }

  /**
   * This function moves the focus from one button to the next or previous button.
   * It is called for the right and left arrow keys.
   * The buttons which are added to this MessageView are listed in
   * {@link #m_buttons}, this method simply checks for the current focus owner.
   * If it is the last (or first) button of the list the focus
   * will not be changed.
   *
   * @param bNext the direction. true for the next, false for the backward
   */
  private void moveButtonFocus(final boolean bNext) {
    // If focus is on something other than a button, such as the details area or the checkbox,
    // indexOf gives -1 and focus is not moved.
    final Component l_current = getFocusOwner();
    if (l_current != null) {
      final int l_iIndex = m_buttons.indexOf(l_current);
      if (bNext) {
        if (l_iIndex >= 0 && l_iIndex < m_buttons.size() - 1) {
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
   * Toggles between expanded form (detailed messages will be displayed) and
   * the collapsed form (only the main window will be displayed).
   *
   * @param e the action event
   */
  void doExpand(ActionEvent e) {
    // The new caption is set on the event source, so this must only be triggered by the details
    // button.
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
   * Sets the expansion status of this component.
   *
   * @param expanded {@code true} if this component should be expanded to show
   *   the details
   */
  public void setExpanded(boolean expanded) {
    // Does nothing when the details are already in the requested state, so the size is not
    // recomputed.
    if (m_spTrace.isVisible() != expanded) {
      m_spTrace.setVisible(expanded);
      final String l_buttonText = (expanded ? RES.getString("details.hide.title")
                                            : RES.getString("details.show.title"));
      // EXPAND doubles as the list index of the details button.
      m_buttons.get(EXPAND).setText(l_buttonText);
      adjustSize();
    }
  }

  /**
   * Returns {@code this} dialog status concerning visibility of all messages.
   * @return {@code true} if all messages are visible now.
   */
  public boolean isExpanded() {
    return m_spTrace.isVisible();
  }

  /**
   * Returns the message flag.
   *
   * @return {@code true} if any messages was added 
   */
  public boolean hasMessages() {
    return m_hasMessages;
  }

  /**
   * This method sets the autoscroller to be either on or off.
   * If on, the details area scrolls to the end when a message is added.
   * @param autoscroll the flag for the autoscroller
   */
  public void setAutoscroll(boolean autoscroll) {
     m_autoscroll = autoscroll;
  }

  /**
   * Appends the given message to this MessageView. The message should end with
   * a line break character. If it does not, it will be automatically appended.
   *
   * @param message the String to append
   */
  public void addMessage(final String message) {
    // Null or empty messages are ignored. The view is not shown and hasMessages() is not changed.
    if (message == null || message.length() <= 0) {
      return;
    }
    // Adding a message shows the view again, even if the user has already closed it.
    if (!isVisible()) {
      setVisible(true);
    }
    m_taDetails.append(message);
    if (!message.endsWith("\n")) {
      m_taDetails.append("\n");
    }
    if (m_autoscroll) {
      // Moving the caret to the end scrolls the details area to the newest line.
      m_taDetails.setCaretPosition(m_taDetails.getText().length());
    }
    m_hasMessages = true;
  }

  /**
   * Waits until this message view is hidden.
   * The visibility is checked whenever the view is hidden and periodically
   * after each {@link #WAIT_TICK}. Interruptions are ignored.
   */
  public void waitUntilClosed() {
    final Object l_sync = new Object();
    // The lock is held from the visibility check until wait() releases it. A notify from
    // componentHidden therefore cannot fall between the check and the wait.
    synchronized (l_sync) {
      final ComponentAdapter l_listener = new ComponentAdapter() {
        @Override
        public void componentHidden(ComponentEvent e) {
          synchronized (l_sync) {
            l_sync.notify();
          }
        }
      };
      addComponentListener(l_listener);

      try {
        while (isVisible()) {
          try {
            // Wakes on hide or after each WAIT_TICK, i.e. every 1000 ms, and then checks the
            // visibility again.
            l_sync.wait(WAIT_TICK);
          } catch (InterruptedException e) {
            // ignored
          }
        }
      } finally {
        // The listener is always removed, even if the loop exits through an exception.
        removeComponentListener(l_listener);
      }
    }
  }
}
