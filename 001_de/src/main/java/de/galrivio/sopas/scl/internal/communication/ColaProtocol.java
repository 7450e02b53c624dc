/*
 * Protocol kinds, each carrying a fixed number from 0 to 6 and a label equal to its constant name.
 */
package de.galrivio.sopas.scl.internal.communication;

public enum ColaProtocol {

  CoLaB(0, "CoLaB"),
  CoLa2_0(1, "CoLa2_0"),
  CoLa2_1(2, "CoLa2_1"),
  CoLaA(3, "CoLaA"),
  HTTP(4, "HTTP"),
  HTTPS(5, "HTTPS"),
  Undefined(6, "Undefined");
    
  /**
   * Set explicitly rather than taken from Enum.ordinal().
   */
  private int m_ordinal;
  private String m_label;
    
  ColaProtocol(int ordinal, String label) {
    this.m_ordinal = ordinal;
    this.m_label = label;
  }
    
  public int getOrdinal() {
    return this.m_ordinal;
  }
    
  public String getLabel() {
    return m_label;
  }
}
