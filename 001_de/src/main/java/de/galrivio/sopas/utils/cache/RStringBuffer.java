/*
 * Growable char buffer that can be emptied and refilled without reallocating, with a lazily cached
 * hash over sampled characters. Every mutation marks the hash stale so hashCode recomputes it on
 * its next call. Equality holds only against other instances of this class, checked by hash,
 * length and then each character.
 */
package de.galrivio.sopas.utils.cache;

import de.galrivio.sopas.utils.Assert;

public class RStringBuffer
implements CharSequence {

  private static final int INITIAL_CAPACITY = 64;

  private char[] m_buf;
  private int m_length;
  private int m_cachedHashCode;
  /**
   * Set by every mutation so hashCode recomputes m_cachedHashCode on its next call.
   */
  private boolean m_dirty;

  public RStringBuffer() {
    this(INITIAL_CAPACITY);
  }

  public RStringBuffer(int requiredCapacity) {
    m_buf = new char[requiredCapacity];
    m_length = 0;
    setDirty();
  }

  private void ensureCapacity(int requiredCapacity) {
    int l_newLength = m_buf.length;
    // Doubles until large enough, e.g. capacity 64 needing 150 grows to 128 and then 256; only the
    // first m_length chars are copied over.
    while (l_newLength < requiredCapacity) {
      l_newLength *= 2;
    }
    char[] l_newBuf = new char[l_newLength];
    System.arraycopy(m_buf, 0, l_newBuf, 0, m_length);
    m_buf = l_newBuf;
  }

  private void setDirty() {
    m_dirty = true;
  }

  public void reset() {
    setDirty();
    // The array is kept, so refilling up to the current capacity allocates nothing.
    m_length = 0;
  }

  public RStringBuffer append(final CharSequence s) {
    // The end index is inclusive, so the last index is length minus one; an empty sequence appends
    // nothing.
    return append(s, 0, s.length() - 1);
  }

  public RStringBuffer append(final CharSequence s,
                              final int start,
                              final int end) {
    setDirty();
    int l_length = m_length;
    // Both bounds are inclusive: start 2 and end 5 append four chars.
    int l_lengthToAppend = end + 1 - start;
    if (l_length + l_lengthToAppend >= m_buf.length) {
      ensureCapacity(l_length + l_lengthToAppend);
    }
    if (s instanceof RStringBuffer == false) {
      for (int i = start; i <= end; ++i) {
        m_buf[m_length++] = s.charAt(i);
      }
      return this;
    }
    // Another instance is copied in bulk from its backing array; other sequences go char by char
    // above.
    System.arraycopy(
      ((RStringBuffer) s).m_buf, start, m_buf, l_length, l_lengthToAppend);
    m_length += l_lengthToAppend;
    return this;
  }

  public RStringBuffer append(char c) {
    setDirty();
    if (m_length >= m_buf.length) {
      ensureCapacity(m_length + 1);
    }
    m_buf[m_length] = c;
    m_length += 1;
    return this;
  }

  public int lastIndexOf(char c) {
    // Scans backwards to index 0; on an empty buffer the start is -1 and the loop does not run,
    // giving -1.
    return indexOfChar(c, m_length - 1, 0, -1);
  }

  public int indexOf(final char c) {
    return indexOf(c, 0);
  }

  public int indexOf(final char c, int fromIndex) {
    return indexOfChar(c, fromIndex, m_length - 1, +1);
  }

  private int indexOfChar(final char c,
                          final int startPos,
                          final int endPos,
                          final int increment) {
    Assert.evalAssertion(increment == +1 || increment == -1);
    // Stops one step past endPos, so both bounds are included in either direction.
    for (int l_pos = startPos; l_pos != endPos + increment; l_pos += increment) {
      if (charAt(l_pos) == c) {
        return l_pos;
      }
    }
    return -1;
  }

  /**
   * @see java.lang.CharSequence#subSequence(int, int)
   */
  public CharSequence subSequence(int start, int end) {
    // not supported
    throw new UnsupportedOperationException();
  }

  /**
   * @see java.lang.CharSequence#length()
   */
  public int length() {
    return m_length;
  }

  /**
   * @see java.lang.CharSequence#charAt(int)
   */
  public char charAt(int index) {
    return m_buf[index];
  }

  /**
   * @see java.lang.Object#toString()
   */
  public String toString() {
    return new String(m_buf, 0, m_length);
  }

  public int getCapacity() {
    return m_buf.length;
  }

  /**
   * @see java.lang.Object#hashCode()
   */
  public int hashCode() {
    if (m_dirty) {
      m_dirty = false;
      // Samples indices 30, 26, 22 and so on down to 0, or from length minus one if shorter; for
      // "abcde" it adds 'e' (101), times 17 gives 1717, adds 'a' (97), and times 17 gives 30838.
      int l_hashCode = 0;
      // only the first 31 characters are used
      for (int i = Math.min(30, this.length() - 1); i >= 0; i -= 4) {
        // every fourth character, starting from the back
        l_hashCode += charAt(i);
        l_hashCode *= 17;
      }
      m_cachedHashCode = l_hashCode;
    }
    return m_cachedHashCode;
  }

  /**
   * @see java.lang.Object#equals(java.lang.Object)
   */
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    // Comparing hashes gives a cheap reject before the type, length and character checks.
    if (obj.hashCode() != this.hashCode()) {
      return false;
    }
    if (obj instanceof RStringBuffer == false) {
      return false;
    }
    if (((RStringBuffer) obj).length() != this.length()) {
      return false;
    }
    for (int i = this.length() - 1; i >= 0; --i) {
      if (((RStringBuffer) obj).charAt(i) != this.charAt(i)) {
        return false;
      }
    }
    return true;
  }
}
