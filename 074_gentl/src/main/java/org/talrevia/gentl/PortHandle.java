/*
 * Wraps an int port handle from native code; zero counts as invalid.
 */
package org.talrevia.gentl;

public class PortHandle {
  
  private int m_value;
  
  public PortHandle(int nativeHandle) {
    m_value = nativeHandle;
  }

  
  public int getValue() {
    return m_value;
  }
  
  
  public boolean isValid() {
    return m_value != 0;
  }
  
}
