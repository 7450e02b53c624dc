package de.galrivio.sopas.utils.recycling;

import de.galrivio.sopas.utils.Assert;

/**
 *  String buffer which can be recycled using {@link RecycleBin} and gives access to internal
 *  char array for {@link CharSequence} interface.
 */

public class RStringBuffer implements IRecyceableContainer, CharSequence {

  // ***************************************************************************
  //  CONSTANTS
  // ***************************************************************************

  private final static int INITIAL_CAPACITY = 64;

  // ***************************************************************************
  //  MEMBER ATTRIBUTES
  // ***************************************************************************

  private char[] m_buf;
  private int m_length;
  private int m_cachedHashCode;
  /**
   * Every mutation sets this flag; hashCode recomputes only while it is true.
   */
  private boolean m_dirty;

  // ***************************************************************************
  //  CONSTRUCTORS
  // ***************************************************************************

  public RStringBuffer() {
    this(INITIAL_CAPACITY);
  }

  public RStringBuffer(int requiredCapacity) {
    m_buf = new char[requiredCapacity];
    m_length = 0;
    setDirty();
  }

  // ***************************************************************************
  //  PRIVATE METHODS
  // ***************************************************************************

  /**
   * Ensures that the internal char buffer is at leats <b>requiredCapacity</b>
   * elements large.
   * @param requiredCapacity The minimum capacity.
   */
  private void ensureCapacity(int requiredCapacity) {
    // Doubles from the current capacity, starting at 1 for an empty array. For example, capacity
    // 64 and 130 needed gives 64, 128, 256. Only the first m_length chars are copied.
    int l_newLength = Math.max(1, m_buf.length);
    while (l_newLength < requiredCapacity) {
      l_newLength *= 2;
    }
    char[] l_newBuf = new char[l_newLength];
    System.arraycopy(m_buf, 0, l_newBuf, 0, m_length);
    m_buf = l_newBuf;
  }

  /**
   * Marks the cached hash code as invalid.
   */
  private void setDirty() {
    m_dirty = true;
  }
  
  // ***************************************************************************
  //  PUBLIC METHODS
  // ***************************************************************************

  /* (non-Javadoc)
   * @see de.galrivio.sopas.utils.recycling.IRecycleable#reset()
   */
  public void reset() {
    setDirty();
    // Capacity is kept; only the length drops.
    m_length = 0;
  }

  /**
   * Appends all <b>s</b> to the end of this buffer.
   */
  public RStringBuffer append(CharSequence s) {
    // end is inclusive, so the whole sequence is 0 .. length-1. An empty sequence gives end -1 and
    // appends nothing.
    return(append(s, 0, s.length()-1));
  }

  /**
   * Appends <b>s</b> to the end of this buffer.
   * @param s
   * @param start
   * @param end start and end index, specifying the subsequence of <b>s</b>
   * to append.
   */
  public RStringBuffer append(CharSequence s, int start, int end) {
    setDirty();
    int l_length = m_length;
    // start and end are both inclusive: start 2 and end 4 append three chars.
    int l_lengthToAppend = end + 1 - start; // length of string to append
      
    // Grows even when the result would exactly fill the buffer.
    if (l_length + l_lengthToAppend >= m_buf.length) {
      // grow the buffer so that the string to append fits in
      ensureCapacity(l_length + l_lengthToAppend);
    }

    if(s instanceof RStringBuffer) {
      // speed up by fast direct arraycopy:
      System.arraycopy(((RStringBuffer)s).m_buf, start, m_buf, l_length, l_lengthToAppend);
      m_length += l_lengthToAppend;
    }
    else {
      // generic way using CharSequence interface:
      for (int i = start; i <= end; i++) {
        m_buf[m_length++] = s.charAt(i);
      }
    }

    return(this);
  }
  
  /**
   * Appends a char <b>c</b> to the end of this buffer.
   */
  public RStringBuffer append(char c) {
    setDirty();
    if (m_length >= m_buf.length) {
      ensureCapacity(m_length+1);
    }
    
    m_buf[m_length] = c;
    m_length++; 
    
    return(this);
  }

  /**
   * @return Index of last occurrence of <b>c</b> in this buffer.
   */
  public int lastIndexOf(char c) {
    // Searches backward to index 0. On an empty buffer the start, -1, is already the stop value,
    // so it returns -1.
    return(indexOfChar(c, m_length-1, 0, -1));
  }

  /**
   * @return Index of first occurence of <b>c</b> in this buffer.
   */
  public int indexOf(char c) {
    return(indexOf(c, 0));
  }

  /**
   * @return The first index of <b>c</b> where index >= <b>fromIndex</b>.
   */
  public int indexOf(char c, int fromIndex) {
    // fromIndex must lie within 0 .. length.
    return(indexOfChar(c, fromIndex, m_length-1, 1));
  }

  // ***************************************************************************
  //  PRIVATE METHODS
  // ***************************************************************************

  /**
   * @return The index of first occurence of <b>c</b> in the search direction.
   */
  private int indexOfChar(char c, int startPos, int endPos, int increment) {
    Assert.evalAssertion(increment == 1 || increment == -1);
    // The loop stops one step past endPos, so endPos itself is checked. It works in either
    // direction.
    for(int l_pos = startPos; l_pos != endPos+increment; l_pos += increment) {
      if(charAt(l_pos) == c) {
        return(l_pos);
      }
    }
    return(-1);
  }

  // ***************************************************************************
  //  INTERFACE CharSequence METHODS
  // ***************************************************************************

  /*
   * @see java.lang.CharSequence#subSequence(int, int)
   */
  public CharSequence subSequence(int start, int end) {
    throw new UnsupportedOperationException();
  }

  /*
   * @see java.lang.CharSequence#length()
   */
  public int length() {
    return(m_length);
  }

  /*
   * @see java.lang.CharSequence#charAt(int)
   */
  public char charAt(int index) {
    // Reads the array directly; index must be below length(), since chars past it are left over
    // from earlier content.
    return(m_buf[index]);
  }
    
  // ***************************************************************************
  //  INTERFACE Object METHODS
  // ***************************************************************************

  /*
   * @see java.lang.Object#toString()
   */
  public String toString() {
    return(new String(m_buf, 0, m_length));
  }
    
  // ***************************************************************************
  //  INTERFACE IRecyceableContainer METHODS
  // ***************************************************************************
    
  /*
   * @see de.galrivio.sopas.utils.recycling.IRecyceableContainer#getCapacity()
   */
  public int getCapacity() {
    return(m_buf.length);
  }

  /*
   * @see de.galrivio.sopas.utils.recycling.IRecycleable#getClazzID()
   */
  public int getClazzID() {
    return(IRecycleable.CLAZZ_RSTRINGBUFFER);
  }

  // ***************************************************************************
  //  INTERFACE equals METHODS
  // ***************************************************************************

  /*
   * @see java.lang.Object#hashCode()
   */
  @Override
  public int hashCode() {
    if(m_dirty) {
      m_dirty = false;
      int l_hashCode = 0;
      // samples every fourth char of the first 31 chars, going backwards
      for(int i = Math.min(30, length()-1); i >= 0; i -= 4) {
        // Only the sampled chars count, so buffers differing elsewhere can share a hash. equals
        // still compares every char.
        l_hashCode += charAt(i);
        l_hashCode *= 17;
      }
      m_cachedHashCode = l_hashCode;
    }
    return(m_cachedHashCode);
  }

  /*
   * @see java.lang.Object#equals(java.lang.Object)
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return(true);
    }
    if(obj == null) {
      return(false);
    }
    // Comparing hashes first rejects most unequal buffers before the char loop.
    if(obj.hashCode() != hashCode()) {
      return(false);
    }
    if(!(obj instanceof RStringBuffer)) {
      return(false);
    }
    if(((RStringBuffer)obj).length() != length()) {
      return(false);
    }

    for(int i = length()-1; i >= 0; i--) {
      if(((RStringBuffer)obj).charAt(i) != charAt(i)) {
        return(false);
      }
    }

    return(true);
  }


}
