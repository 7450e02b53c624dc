/*
 * Asks the user to confirm deleting several devices at once. The constructor reduces the device
 * list to a device count and a short label list, and isValid builds a question box from them,
 * hands it to the message box handler and waits for the answer. Only a YES answer makes the
 * deletion valid, and the question hides its cancel option.
 */
package de.galrivio.sopas.etlogic.tasks.deletedevice;

import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.MessageBoxContent;
import de.galrivio.sopas.etlogic.tasks.common.MessageOption;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.one.toolkit.fx.progress.IValidationHandler;
import de.galrivio.sopas.resources.ResourceDriver;

import java.util.List;

/**
 * Validation Handler for multi device delete.
 *
 */
class MulitDeleteValidationHandler implements IValidationHandler {

  //===============================================================
  // STATIC ====================================================

  /** The class resource driver. */
  private static final ResourceDriver RES = ResourceDriver
      .getResourceDriver(MulitDeleteValidationHandler.class);

  //==================================================================
  // MEMBERS =================================================

  /** Message box handler. */
  private final IMessageBoxHandler m_messageBoxHandler;

  /** Device label. */
  private final String m_deviceLabel;

  /** The number of devices. */
  private final int m_size;

  //=============================================================
  // CONSTRUCTORS =========================================

  /**
   * Creates a new validation handler for multi device delete.
   * 
   * @param a_messageBoxHandler
   *          the message box handler.
   * @param a_devices
   *          the devices to delete.
   */
  MulitDeleteValidationHandler(
      IMessageBoxHandler a_messageBoxHandler,
      List<IETDevice> a_devices) {
    m_messageBoxHandler = a_messageBoxHandler;
    // Lists at most five labels, one per line: after appending index 4 the loop adds "..." and
    // stops. With seven devices the text holds labels 0 to 4, each on its own line, followed by
    // "...".
    StringBuffer l_buf = new StringBuffer();
    for (int i = 0; i < a_devices.size(); i++) {
      l_buf.append(a_devices.get(i).getLabel());
      l_buf.append("\n");
      if (i == 4) {
        l_buf.append("...");
        break;
      }
    }
    m_deviceLabel = l_buf.toString();
    // Counts all devices, not only the listed ones, so the title can show the full number even
    // when the label list is cut short.
    m_size = a_devices.size();
  }

  //=============================================================
  // BUSINESS ============================================

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isValid() throws InterruptedException {
    // The default option here is YES, unlike the single-device question, which defaults to NO.
    MessageBoxContent l_question =
        MessageBoxContent.QuestionBuilder
            .create()
            .dialogTitle(RES.getString("delete.question.multi.dialogtitle"))
            .title(RES.getMessage("delete.question.multi.title", m_size))
            .message(m_deviceLabel)
            .silent("delete.device", MessageOption.YES)
            .hideCancel()
            .defaultOption(MessageOption.YES)
            .build();
    // Any answer other than YES rejects the deletion.
    if (m_messageBoxHandler.handleAndWait(l_question) == MessageOption.YES) {
      return true;
    } else {
      return false;
    }
  }
}
