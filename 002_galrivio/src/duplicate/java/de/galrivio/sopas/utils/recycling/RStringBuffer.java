package de.galrivio.sopas.utils.recycling;

/**
 * Wrapper class of {$link java.lang.StringBuffer} for recycling and
 * improved convenience.
 * <p>
 * @see RecycleBin
 * @see IRecycleable
 * <p>
 */
public class RStringBuffer implements IRecyceableContainer, CharSequence {

//------------------------------------------------------------------------------
// Attributes
//------------------------------------------------------------------------------

    /** Delegate to do the actual string buffer operations. */
    private final StringBuffer delegate;

    /** Cache value of last computed hash code */
    private int m_cachedHashCode;

    /** Cache state for hashc code computation */
    private boolean m_hashCodeDirty;

//------------------------------------------------------------------------------
// API Members
//------------------------------------------------------------------------------

    /**
     * Default constructor.
     */
    public RStringBuffer() {
        this(0);
    }

    /**
     * Constructor to create a string buffer with an initial capacity.
     * <p>
     * @param initialCapacity the hint for the initial capacity
     */
    public RStringBuffer( int initialCapacity ) {

        // ensureCapacity never shrinks the buffer, so a hint of 0 keeps StringBuffer's default
        // capacity of 16.
        delegate = new StringBuffer();
        delegate.ensureCapacity(initialCapacity);
        // Starts dirty so the first hashCode call computes the value instead of returning the
        // unset cache.
        m_hashCodeDirty = true;
    }

    /**
     * Resets string buffer for reuse
     */
    public void reset() {
        // Every mutating method must set this flag, or hashCode returns the value cached for the
        // old content.
        m_hashCodeDirty = true;
        // setLength(0) empties the buffer but keeps its capacity, so a recycled buffer avoids
        // growing again.
        delegate.setLength(0);
    }

    /**
     * Appends the given string to the buffer content.
     * @param s the string to append
     * @return this string buffer
     */
    public RStringBuffer append( String s ) {
        m_hashCodeDirty = true;
        delegate.append(s);
        return this;

    }

    /**
     * Appends the given string to the buffer content.
     * @param s the string to append
     * @return this string buffer
     */
    public RStringBuffer append( RStringBuffer s ) {
        m_hashCodeDirty = true;
        delegate.append(s.delegate);
        return this;

    }

    /**
     * Appends the given integer to the buffer content
     * @param i the integer to append
     * @return this string buffer
     */
    public RStringBuffer append( int i ) {
        m_hashCodeDirty = true;
        delegate.append(i);
        return this;
    }

    /**
     * Appends the given character to the buffer content
     * @param c the character to append
     * @return this string buffer
     */
    public RStringBuffer append( char c ) {
        m_hashCodeDirty = true;
        delegate.append(c);
        return this;
    }

    /**
     * Finds the index of the last occurence of the given string in this string buffer
     * @param s the string to search for
     * @return the index of the last occurenc or -1 if string is not found in buffer
     */
    public int lastIndexOf( String s ) {

        // OPTIMIZATION:
        // Use a simple backward scan for the search of single characters.
        if ( s.length() == 1 ) {
            // A one-character search scans backwards directly; an empty search string goes to the
            // delegate instead.
            char c = s.charAt( 0 );
            int len = delegate.length();
            int i=len-1;
            // On an empty buffer i starts at -1, so the loop is skipped and -1 means not found.
            while ( i != -1 && delegate.charAt(i) != c )
                i--;
            return i;
        } else {
            return delegate.lastIndexOf( s );
        }
    }

    /**
    * Returns a char sequence of this string buffer starting at
    * <code>start</code> and ending at <code>end</code>.
    * @param start the start character
    * @param end the end character, excluded
    * @return a char sequence
    */
    public CharSequence subSequence( int start, int end ) {

        // OPTIMIZATION:
        // Use recycling mechanism to reuse an existing string buffer
        // and avoid new object generation and garbage collection.
        RecycleBin bin = RecycleBin.getInstance( IRecycleable.CLAZZ_RSTRINGBUFFER );
        // A buffer from the bin has already been reset by lookup, and a new one starts empty, so
        // appending starts from nothing.
        RStringBuffer buf = (RStringBuffer) bin.getObject();

        for ( int i = start; i < end; i++ )
            buf.append( delegate.charAt( i ) );
        // The String copy has to be taken before the buffer goes back to the bin, because the bin
        // can hand it to another caller who resets it.
        String toReturn = buf.toString();
        bin.putObject( buf );
        // The result is a String, not an RStringBuffer, so callers never hold the pooled buffer.
        return toReturn;
    }

    /**
     * Determines the number of character in string buffer.
     * @return number of characters
     */
    public int length() {
        return delegate.length();
    }

    /**
     * Removes all characters between start and end position from the string buffer.
     * @param start the start position of the sequence to delete
     * @param end end position of the sequence to delete, excluded
     * @return this string buffer
     */
    public RStringBuffer delete( int start, int end ) {
        m_hashCodeDirty = true;
        delegate.delete(start, end);
        return this;
    }

    /**
     * Determines the character on indicated position.
     * @param i the desired position
     * @return the character on desired position
     */
    public char charAt( int i ) {
        return delegate.charAt(i);
    }

    /**
     * Creates a new String with the same content as this string buffer.
     * A new string object is created for this purpose.
     * No recycling at this point.
     * @return new string object
     */
    public String toString() {
        // Must NOT return a string which is simply a delegate for
        // the internal buffer. It will be modified by this RStringBuffer later on
        // which means it cannot be reused.
        return delegate.toString();
    }

    /**
     * Provides the current total capacity of buffer.
     * This method is not part of the regular API but offers functionality
     * for debugging and performance optimization.
     * @return the maximum possible buffer capacity
     */
    public int getCapacity() {
        return delegate.capacity();
    }

//------------------------------------------------------------------------------
// implements IRecycleable
//------------------------------------------------------------------------------

    public int getClazzID() {
        return IRecycleable.CLAZZ_RSTRINGBUFFER;
    }

//------------------------------------------------------------------------------
// Overrides java.lang.Object
//------------------------------------------------------------------------------

    /**
     * Computes efficient hash code for this string buffer.
     * <p>
     * Only the last (at most) ten characters are taken into account; for each
     * of them at position i the hash is updated as (hash + buffer[i]) * (17 + i).
     *@return hash code
     */
    public int hashCode() {
        // The hash depends on mutable content: a buffer changed while it is a key in a hash
        // collection can no longer be found there.
        if ( m_hashCodeDirty ) {
            m_hashCodeDirty = false;
            m_cachedHashCode = 0;
            int i;
            int len = delegate.length();
            // Example: with length 3 the hash is ((c0*17 + c1)*18 + c2)*19; with length 25 only
            // indices 15..24 are used, with factors 32..41. An empty buffer hashes to 0, and int
            // overflow just wraps.
            int max = Math.max( len-10, 0 );
            // Equal content means equal length and equal last characters at the same positions, so
            // equal buffers get equal hashes, as equals requires.
            for ( i=max; i <= len-1; i++ ) {
                m_cachedHashCode += delegate.charAt(i);
                m_cachedHashCode *= 17+i;
            }
        }
        return m_cachedHashCode;
    }

    /**
     * Indicates whether this string buffer is equivalent to the supplied object.
     * <p>
     * The result is <code>true</code> if and only if the given object is also
     * an instance of the same class and holds the same character content.
     * @param obj the object to compare with.
     * @return true if this string buffer is equal to the given obj; false otherwise.
     */
    public boolean equals( Object obj ) {
        // Standard optimized identity check
        if ( this == obj ) return true;
        // Standard class check
        if ( !(obj instanceof RStringBuffer) ) return false;
        // Special length check
        RStringBuffer rsb = (RStringBuffer) obj;
        // Different lengths can never match, so they are rejected before any characters are
        // compared.
        if ( rsb.length() != length() ) return false;
        // Separate content check
        int i;
        // Compares from the end, the same characters the hash code is built from.
        for ( i = length()-1; i >= 0 ; i-- ) {
            if ( rsb.charAt(i) != charAt(i) )
                return false;
        }
        // If I come here everything has been OK
        return true;
    }

} // class RStringBuffer
