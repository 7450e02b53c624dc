package de.galrivio.sopas.etlogic.auth.sul2;

import de.galrivio.sopas.etlogic.tasks.common.MessageBoxContent;
import de.galrivio.sopas.utils.Assert;

/**
 * Return class for ForceChangePasswordTask.
 *
 */
public class ForceChangePasswordResult {

  public enum Type {
    /**
     * Password change successful.
     */
    SUCCESS,

    /**
     * Error while change password.
     */
    ERROR,

    /**
     * Info while change password.
     */
    INFO,

    /**
     * Password of userlevel is not default.
     */
    PW_NOT_DEFAULT,

    /**
     * Operation cancelled
     */
    CANCELLED
  }

  /**
   * Exactly one of the is* queries returns true, chosen by this type.
   */
  private Type m_resultType;

  private MessageBoxContent m_messageBoxContent;

  /**
   * Constructs ForceChangePasswordResult.
   * @param resultType The result type
   * @param messageBoxContent The messageBoxContent
   */
  private ForceChangePasswordResult(Type resultType, MessageBoxContent messageBoxContent) {
    // SUCCESS must carry no message box, while ERROR and INFO must carry one. PW_NOT_DEFAULT and
    // CANCELLED accept either.
    Assert.evalAssertion((resultType == Type.SUCCESS && messageBoxContent == null) || (resultType == Type.ERROR && messageBoxContent != null) || (resultType == Type.PW_NOT_DEFAULT) || (resultType == Type.CANCELLED) || (resultType == Type.INFO && messageBoxContent != null));
    m_resultType = resultType;
    m_messageBoxContent = messageBoxContent;
  }

  /**
   * Constructs ForceChangePasswordResult. The result type will be Type.ERROR.
   * @param messageBoxContent The messageBoxContent
   */
  ForceChangePasswordResult(MessageBoxContent messageBoxContent) {
    this(Type.ERROR, messageBoxContent);
  }

  ForceChangePasswordResult(MessageBoxContent messageBoxContent, boolean noError) {
    // Both outcomes require non-null content. noError only chooses between INFO and ERROR.
    this(noError ? Type.INFO : Type.ERROR, messageBoxContent);
  }

  /**
   * Constructs ForceChangePasswordResult.
   * @param resultType The result type
   */
  ForceChangePasswordResult(Type resultType) {
    // With null content, only SUCCESS, PW_NOT_DEFAULT and CANCELLED pass the check in the main
    // constructor.
    this(resultType, null);
  }

  public MessageBoxContent getMessageBoxContent() {
    return m_messageBoxContent;
  }

  /**
   * Change password was successfully.
   * @return true if successful
   */
  public boolean isSuccessful() {
    if (m_resultType == Type.SUCCESS) {
      return true;
    }
    return false;
  }

  public boolean isError() {
    if (m_resultType == Type.ERROR) {
      return true;
    }
    return false;
  }

  /**
   * Password of userlevel is not default.
   * @return true password is not default
   */
  public boolean isPwNotDefault() {
    if (m_resultType == Type.PW_NOT_DEFAULT) {
      return true;
    }
    return false;
  }

  public boolean isCancelled() {
    if (m_resultType == Type.CANCELLED) {
      return true;
    }
    return false;
  }

  public boolean isInfo() {
    if (m_resultType == Type.INFO) {
      return true;
    }
    return false;
  }
}
