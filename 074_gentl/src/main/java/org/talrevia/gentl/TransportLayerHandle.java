/*
 * Holds an int transport layer handle; isValid treats zero as invalid.
 */
package org.talrevia.gentl;

public class TransportLayerHandle {

  private int m_value;
  
  public TransportLayerHandle(int nativeHandle) {
    m_value = nativeHandle;
  }

  
  public int getValue() {
    return m_value;
  }
  
  
  public boolean isValid() {
    return m_value != 0;
  }
  
}
