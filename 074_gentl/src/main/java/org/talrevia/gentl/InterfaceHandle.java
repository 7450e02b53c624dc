/*
 * Holds an integer interface handle, with zero taken as invalid.
 */
package org.talrevia.gentl;

public class InterfaceHandle {
  public InterfaceHandle(int value) {
    m_value = value;
  }

  public int getValue() {
    return m_value;
  }

  public boolean isValid() {
    return m_value != 0;
  }

  private int m_value;
}
