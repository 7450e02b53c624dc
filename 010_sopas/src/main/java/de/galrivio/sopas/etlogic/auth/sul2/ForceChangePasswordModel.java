/*
 * Holds the answer from the forced password change dialog: either a new password to set on the
 * device or a request to suppress the forced change.
 */
package de.galrivio.sopas.etlogic.auth.sul2;

import de.galrivio.sopas.utils.Assert;

public class ForceChangePasswordModel {

  private final String m_newPw;

  private final boolean m_suppressForceChangePassword;

  private ForceChangePasswordModel(String newPw, boolean suppressForceChangePassword) {
    // The && terms bind before ||, so exactly one mode passes: a non-empty password without
    // suppression, or suppression with a null password; for example new
    // ForceChangePasswordModel("") and new ForceChangePasswordModel(false) both fail the
    // assertion.
    Assert.evalAssertion(newPw != null && !newPw.isEmpty() && !suppressForceChangePassword || suppressForceChangePassword && newPw == null, "Either new password need to be given OR suppressForceChangePassword. Not both.");
    m_newPw = newPw;
    m_suppressForceChangePassword = suppressForceChangePassword;
  }

  public ForceChangePasswordModel(String newPw) {
    this(newPw, false);
  }

  public ForceChangePasswordModel(boolean suppressForceChangePassword) {
    this(null, suppressForceChangePassword);
  }

  public String getNewPw() {
    return m_newPw;
  }

  public boolean isSuppressForceChangePassword() {
    return m_suppressForceChangePassword;
  }

}
