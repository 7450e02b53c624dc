/*
 * Immutable pair of a device user level and a password, as returned by showLoginDialog; neither
 * value is checked or validated here.
 */
package de.galrivio.sopas.etlogic.tasks.common;

import de.galrivio.sopas.device.api.DAUserLevel;

public final class Credentials {

  private final DAUserLevel m_userLevel;
  private final String m_password;

  public Credentials(DAUserLevel userLevel, String password) {
    m_userLevel = userLevel;
    m_password = password;
  }

  public DAUserLevel getUserLevel() {
    return m_userLevel;
  }

  public String getPassword() {
    return m_password;
  }
}
