package de.galrivio.sopas.device.api;

/** 
 <p>Array accessor methods.</p>
 
*/
public interface IDAArrayHelper {

    /**
     <p>Get array from the node matching the array element type
     and value of <code>src</code>.</p>
     
     * 
     * @param src  array node to copy values from
     * @param dest array to copy values to
     * @param off  offset into the array
     * @param len  number of values to copy
     * @throws DAInvalidTypeException if <code>src</code> is not an array node, is too short or has no number elements
     * @throws IndexOutOfBoundsException if not <em>off+len</em> &lt;= <em>array.length</em>
     
     */
    void getArrayValue(IDANode src, byte[] dest, int off, int len) throws DAInvalidTypeException;

    /**
     <p>Get array from the node matching the array element type
     and value of <code>src</code>.</p>
     
     * 
     * @param src  array node to copy values from
     * @param dest array to copy values to
     * @param off  offset into the array
     * @param len  number of values to copy
     * @throws DAInvalidTypeException if <code>src</code> is not an array node, is too short or has no number elements
     * @throws IndexOutOfBoundsException if not <em>off+len</em> &lt;= <em>array.length</em>
     
     */
    void getArrayValue(IDANode src, short[] dest, int off, int len) throws DAInvalidTypeException;

    /**
     <p>Get array from the node matching the array element type
     and value of <code>src</code>.</p>
     
     * 
     * @param src  array node to copy values from
     * @param dest array to copy values to
     * @param off  offset into the array
     * @param len  number of values to copy
     * @throws DAInvalidTypeException if <code>src</code> is not an array node, is too short or has no number elements
     * @throws IndexOutOfBoundsException if not <em>off+len</em> &lt;= <em>array.length</em>
     
     */
    void getArrayValue(IDANode src, int[] dest, int off, int len) throws DAInvalidTypeException;

    /**
     <p>Get array from the node matching the array element type
     and value of <code>src</code>.</p>
     
     * 
     * @param src  array node to copy values from
     * @param dest array to copy values to
     * @param off  offset into the array
     * @param len  number of values to copy
     * @throws DAInvalidTypeException if <code>src</code> is not an array node, is too short or has no number elements
     * @throws IndexOutOfBoundsException if not <em>off+len</em> &lt;= <em>array.length</em>
     
     */
    void getArrayValue(IDANode src, long[] dest, int off, int len) throws DAInvalidTypeException;

    /**
     <p>Get array from the node matching the array element type
     and value of <code>src</code>.</p>
     
     * 
     * @param src  array node to copy values from
     * @param dest array to copy values to
     * @param off  offset into the array
     * @param len  number of values to copy
     * @throws DAInvalidTypeException if <code>src</code> is not an array node, is too short or has no number elements
     * @throws IndexOutOfBoundsException if not <em>off+len</em> &lt;= <em>array.length</em>
     
     */
    void getArrayValue(IDANode src, float[] dest, int off, int len) throws DAInvalidTypeException;

    /**
     <p>Get array from the node matching the array element type
     and value of <code>src</code>.</p>
     
     * 
     * @param src  array node to copy values from
     * @param dest array to copy values to
     * @param off  offset into the array
     * @param len  number of values to copy
     * @throws DAInvalidTypeException if <code>src</code> is not an array node, is too short or has no number elements
     * @throws IndexOutOfBoundsException if not <em>off+len</em> &lt;= <em>array.length</em>
     
     */
    void getArrayValue(IDANode src, double[] dest, int off, int len) throws DAInvalidTypeException;

    /**
     <p>
     Set array to the node matching the array element type and value
     of <code>dest</code>.</p>
     
     * 
     * @param dest <code>IDANode</code> to copy values to
     * @param src  array to copy values from
     * @param off  offset into the array
     * @param len  number of values to copy
     * @throws DAInvalidTypeException if this node has a different type than the <code>src</code> array
     * @throws IndexOutOfBoundsException if not <em>off+len</em> &lt;= <em>array.length</em>
     
     */
    void setArrayValue(byte[] src, IDANode dest, int off, int len) throws DAInvalidTypeException, DAInvalidValueException;

    /**
     <p>
     Set array to the node matching the array element type and value
     of <code>dest</code>.</p>
     
     * 
     * @param dest <code>IDANode</code> to copy values to
     * @param src  array to copy values from
     * @param off  offset into the array
     * @param len  number of values to copy
     * @throws DAInvalidTypeException if this node has a different type than the <code>src</code> array
     * @throws IndexOutOfBoundsException if not <em>off+len</em> &lt;= <em>array.length</em>
     
     */
    void setArrayValue(IDANode dest, byte[] src, int off, int len) throws DAInvalidTypeException, DAInvalidValueException;

    /**
     <p>
     Set array to the node matching the array element type and value
     of <code>dest</code>.</p>
     
     * 
     * @param dest <code>IDANode</code> to copy values to
     * @param src  array to copy values from
     * @param off  offset into the array
     * @param len  number of values to copy
     * @throws DAInvalidTypeException if this node has a different type than the <code>src</code> array
     * @throws IndexOutOfBoundsException if not <em>off+len</em> &lt;= <em>array.length</em>
     
     */
    void setArrayValue(short[] src, IDANode dest, int off, int len) throws DAInvalidTypeException, DAInvalidValueException;

    /**
     <p>
     Set array to the node matching the array element type and value
     of <code>dest</code>.</p>
     
     * 
     * @param dest <code>IDANode</code> to copy values to
     * @param src  array to copy values from
     * @param off  offset into the array
     * @param len  number of values to copy
     * @throws DAInvalidTypeException if this node has a different type than the <code>src</code> array
     * @throws IndexOutOfBoundsException if not <em>off+len</em> &lt;= <em>array.length</em>
     
     */
    void setArrayValue(int[] src, IDANode dest, int off, int len) throws DAInvalidTypeException, DAInvalidValueException;

    /**
     <p>
     Set array to the node matching the array element type and value
     of <code>dest</code>.</p>
     
     * 
     * @param dest <code>IDANode</code> to copy values to
     * @param src  array to copy values from
     * @param off  offset into the array
     * @param len  number of values to copy
     * @throws DAInvalidTypeException if this node has a different type than the <code>src</code> array
     * @throws IndexOutOfBoundsException if not <em>off+len</em> &lt;= <em>array.length</em>
     
     */
    void setArrayValue(long[] src, IDANode dest, int off, int len) throws DAInvalidTypeException, DAInvalidValueException;

    /**
     <p>
     Set array to the node matching the array element type and value
     of <code>dest</code>.</p>
     
     * 
     * @param dest <code>IDANode</code> to copy values to
     * @param src  array to copy values from
     * @param off  offset into the array
     * @param len  number of values to copy
     * @throws DAInvalidTypeException if this node has a different type than the <code>src</code> array
     * @throws IndexOutOfBoundsException if not <em>off+len</em> &lt;= <em>array.length</em>
     
     */
    void setArrayValue(float[] src, IDANode dest, int off, int len) throws DAInvalidTypeException, DAInvalidValueException;

    /**
     <p>
     Set array to the node matching the array element type and value
     of <code>dest</code>.</p>
     
     * 
     * @param dest <code>IDANode</code> to copy values to
     * @param src  array to copy values from
     * @param off  offset into the array
     * @param len  number of values to copy
     * @throws DAInvalidTypeException if this node has a different type than the <code>src</code> array
     * @throws IndexOutOfBoundsException if not <em>off+len</em> &lt;= <em>array.length</em>
     
     */
    void setArrayValue(double[] src, IDANode dest, int off, int len) throws DAInvalidTypeException, DAInvalidValueException;

}
