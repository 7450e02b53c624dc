/*
 * Holds an IO-Link command together with a 16-bit index, an 8-bit sub-index and a data buffer, all
 * in final fields whose ranges are checked once in the constructor. It reports itself as IO-Link
 * to the Telegram base class. Equality and hashing use all four fields, so equal telegrams hash
 * alike.
 */
package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.ByteBuffer;

/**
 * IOLink specific Telegram. Only used by <b>SDD</b> and <b>Sensor</b>.
 * 
 *
 */
public final class IOLinkTelegram
  extends
    Telegram {
  private final IOLinkCommand m_command;
  private final int m_index;
  private final int m_subIndex;
  private final ByteBuffer m_data;

  public IOLinkTelegram(IOLinkCommand command, int index, int subIndex, ByteBuffer data) {
    // The sub-index must lie in 0..255 and the index in 0..65535; the sub-index is checked first,
    // so a call with both out of range reports the sub-index. Command and data are not checked and
    // may be null.
    if (subIndex < 0 || subIndex > 255) {
      throw new IllegalArgumentException("Subindex out of bounds");
    }
    else if (index < 0 || index > 65535) {
      throw new IllegalArgumentException("Index out of bounds");
    }
    m_command = command;
    m_index = index;
    m_subIndex = subIndex;
    m_data = data;
  }

  @Override
  public boolean isIOLink() {
    return true;
  }

  @Override
  public IOLinkTelegram toIOLink() {
    return this;
  }

  public final IOLinkCommand getCommand() {
    return m_command;
  }

  public final int getIndex() {
    return m_index;
  }

  public final int getSubIndex() {
    return m_subIndex;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("IOLinkTelegram [m_command=").append(m_command).append(", m_index=").append(m_index).append(", m_subIndex=").append(m_subIndex)
      .append(", m_data=").append(m_data).append("]");
    return sb.toString();
  }

  @Override
  public int hashCode() {
    final int l_prime = 31;
    int l_result = 1;
    // A null command or null data contributes 0, which matches the null handling in equals.
    l_result = l_prime * l_result + ((m_command == null) ? 0 : m_command.hashCode());
    l_result = l_prime * l_result + ((m_data == null) ? 0 : m_data.hashCode());
    l_result = l_prime * l_result + m_index;
    l_result = l_prime * l_result + m_subIndex;
    return l_result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    // The classes must match exactly, and two telegrams are equal only when command, data, index
    // and sub-index all match, with null equal only to null.
    if (getClass() != obj.getClass()) {
      return false;
    }
    IOLinkTelegram l_other = (IOLinkTelegram)obj;
    if (m_command == null) {
      if (l_other.m_command != null) {
        return false;
      }
    } else if (!m_command.equals(l_other.m_command)) {
      return false;
    }
    if (m_data == null) {
      if (l_other.m_data != null) {
        return false;
      }
    } else if (!m_data.equals(l_other.m_data)) {
      return false;
    }
    if (m_index != l_other.m_index) {
      return false;
    }
    if (m_subIndex != l_other.m_subIndex) {
      return false;
    }
    return true;
  }

  /**
   * Returns the stored buffer itself, the same one the constructor received, so changes made
   * through it also change this telegram's equality and hash code.
   */
  public final ByteBuffer getData() {
    return m_data;
  }
}
