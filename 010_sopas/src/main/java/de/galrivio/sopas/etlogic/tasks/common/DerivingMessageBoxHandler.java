package de.galrivio.sopas.etlogic.tasks.common;

import de.galrivio.sopas.etlogic.auth.LoginResult;
import de.galrivio.sopas.etlogic.auth.SlotCredentials;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.framework.device.view.IETSystem;

import java.util.List;

/**
 * Message box handler which delegates all actions to a given delegate {@link IMessageBoxHandler}
 * but with an other dialog title and/or title for all messages.<br>
 * <br>
 * <i>DerivingMessageBoxHandler(messageBoxHandler, "SpecificDialogTitle");</i>
 * 
 */
public final class DerivingMessageBoxHandler implements IMessageBoxHandler {

  private final IMessageBoxHandler m_delegate;
  private final String m_dialogTitle;
  private final String m_title;

  /**
   * Creates a deriving message box handler
   * 
   * @param delegate
   *          the message box handler which represents the real functionality
   * @param dialogTitle
   *          the dialog title to use instead
   */
  public DerivingMessageBoxHandler(IMessageBoxHandler delegate, String dialogTitle) {
    // A null title keeps each message's own title.
    this(delegate, dialogTitle, null);
  }

  /**
   * Creates a deriving message box handler
   * 
   * @param delegate
   *          the message box handler which represents the real functionality
   * @param dialogTitle
   *          the dialog title to use instead
   * @param title
   *          the title to use instead
   */
  public DerivingMessageBoxHandler(IMessageBoxHandler delegate, String dialogTitle, String title) {
    super();
    m_delegate = delegate;
    m_dialogTitle = dialogTitle;
    m_title = title;
  }

  @Override
  public void handle(MessageBoxContent messageBoxContent) {
    m_delegate.handle(derive(messageBoxContent));
  }

  @Override
  public MessageOption handleAndWait(MessageBoxContent messageBoxContent) {
    return m_delegate.handleAndWait(derive(messageBoxContent));
  }

  @Override
  public <T extends Enum<T>> T handleAndWait(DecisionBoxContent<T> decisionBoxContent) {
    return m_delegate.handleAndWait(derive(decisionBoxContent));
  }

  /**
   * Login dialogs are passed through unchanged; their content has no title to replace.
   */
  @Override
  public Credentials showLoginDialog(IETDevice device) {
    return m_delegate.showLoginDialog(device);
  }

  @Override
  public List<SlotCredentials> showSlotsLoginDialog(IETSystem system, List<LoginResult> loginResults) {
    return m_delegate.showSlotsLoginDialog(system, loginResults);
  }

  private MessageBoxContent derive(MessageBoxContent mbc) {

    // Only the dialog title is replaced; the content keeps its own title.
    if (m_dialogTitle != null && m_title == null) {
      return MessageBoxContent.derive(mbc, m_dialogTitle);
    }

    if (m_dialogTitle != null && m_title != null) {
      return MessageBoxContent.derive(mbc, m_dialogTitle, m_title);
    }

    // Without a dialog title the content is passed on unchanged, even when a title was given, so a
    // title on its own is never applied.
    return mbc;
  }

  /**
   * Follows the same rules as for message boxes.
   */
  private <T extends Enum<T>> DecisionBoxContent<T> derive(DecisionBoxContent<T> dbc) {

    if (m_dialogTitle != null && m_title == null) {
      return DecisionBoxContent.derive(dbc, m_dialogTitle);
    }

    if (m_dialogTitle != null && m_title != null) {
      return DecisionBoxContent.derive(dbc, m_dialogTitle, m_title);
    }

    return dbc;
  }
}
