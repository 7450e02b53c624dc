/*
 * Asks the user to confirm deleting one device. The constructor keeps only the device's label, and
 * isValid puts it into a question message, hands the message to the message box handler and waits
 * for the answer. Only a YES answer makes the deletion valid.
 */
package de.galrivio.sopas.etlogic.tasks.deletedevice;

import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.MessageBoxContent;
import de.galrivio.sopas.etlogic.tasks.common.MessageOption;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.one.toolkit.fx.progress.IValidationHandler;
import de.galrivio.sopas.resources.ResourceDriver;

/**
 * Validation handler for single device delete.
 *
 */
class SingleDeleteValidationHandler implements IValidationHandler {

  // ===============================================================
  // STATIC ====================================================

  /** The class resource driver. */
  private static final ResourceDriver RES = ResourceDriver
      .getResourceDriver(SingleDeleteValidationHandler.class);

  // ==================================================================
  // MEMBERS =================================================

  /** Message box handler. */
  private final IMessageBoxHandler m_messageBoxHandler;

  /** Device label. */
  private final String m_deviceLabel;

  // =============================================================
  // CONSTRUCTORS =========================================

  /**
   * Creates a new validation handler for single device delete.
   * 
   * @param a_messageBoxHandler
   *          the message box handler.
   * @param a_device
   *          the device to delete.
   */
  SingleDeleteValidationHandler(
      IMessageBoxHandler a_messageBoxHandler,
      IETDevice a_device) {
    m_messageBoxHandler = a_messageBoxHandler;
    // The label is read once here, so the question shows the label the device had when this
    // handler was created.
    m_deviceLabel = a_device.getLabel();
  }

  // =============================================================
  // BUSINESS ============================================

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isValid() throws InterruptedException {
    // The default option is NO, so deleting needs an explicit YES; the cancel option is hidden.
    MessageBoxContent l_question =
        MessageBoxContent.QuestionBuilder
            .create()
            .dialogTitle(RES.getString("delete.question.single.dialogtitle"))
            .title(RES.getString("delete.question.single.title"))
            .message(RES.getMessage("delete.question.single.message", m_deviceLabel))
            .silent("delete.device", MessageOption.YES)
            .hideCancel()
            .defaultOption(MessageOption.NO)
            .build();
    // Any other answer, such as NO, rejects the deletion.
    if (m_messageBoxHandler.handleAndWait(l_question) == MessageOption.YES) {
      return true;
    } else {
      return false;
    }
  }
}
