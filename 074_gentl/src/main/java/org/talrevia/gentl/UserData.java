/*
 * Wraps an int that travels with announced buffers; zero counts as invalid. Equality and hashing
 * use only that int, so equal values act as one map key.
 */
package org.talrevia.gentl;

public class UserData {
  private int m_value;

  public UserData(int value) {
    m_value = value;
  }

  public int getValue() {
    return m_value;
  }

  public boolean isValid() {
    return (m_value != 0);
  }

  public boolean equals(Object other)
  {
    if(other instanceof UserData)
    {
      return ((UserData)other).m_value == m_value;
    }
    return false;
  }

  public int hashCode()
  {
    return m_value;
  }
};
