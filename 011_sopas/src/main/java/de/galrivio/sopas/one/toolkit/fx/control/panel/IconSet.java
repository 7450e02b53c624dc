/*
 * Holds a pair of icon URLs, one for a view's normal state and one for its selected state, both
 * fixed at construction.
 */
package de.galrivio.sopas.one.toolkit.fx.control.panel;

import java.net.URL;

public final class IconSet {

  private URL m_normalIcon;
  private URL m_selectedIcon;

  /**
   * Either URL is stored as passed, including null.
   */
  public IconSet(URL normalIcon, URL selectedIcon) {
    m_normalIcon = normalIcon;
    m_selectedIcon = selectedIcon;
  }

  public URL getNormalIcon() {
    return m_normalIcon;
  }

  public URL getSelectedIcon() {
    return m_selectedIcon;
  }
}
