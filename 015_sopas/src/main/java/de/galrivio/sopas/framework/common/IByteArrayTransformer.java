/*
 * Contract for converting between Java values and byte arrays: the from methods encode a basic
 * value, a string or several typed values, and the to methods decode them starting at an offset.
 */
package de.galrivio.sopas.framework.common;

public interface IByteArrayTransformer {
    Object toBasicType(byte[] inbytes_, int intype_, int offset)
      throws ArrayIndexOutOfBoundsException;
    
    int getBytesUsed();
    
    byte[] fromBasicType(Object invalue_, int intype_);

    byte[] fromXByteType(Object[] invalue_, int[] intype_, int[] inlength_);

	Object[] toXByteType(byte[] invalue_, int[] intype_, int offset, int[] inlength_)
      throws ArrayIndexOutOfBoundsException;

    byte[] fromStringType(String invalue_);
    
    String toStringType(byte[] inbytes_, int offset, int inlength_)
    throws ArrayIndexOutOfBoundsException;
}
