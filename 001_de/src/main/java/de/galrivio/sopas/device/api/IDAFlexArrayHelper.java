package de.galrivio.sopas.device.api;

/**
 <p>
 Manipulation of arrays with varying length.
 </p>
 */
public interface IDAFlexArrayHelper {

    /**
     <p>
     Create new array element as first child while enforcing alignment.
     </p>
     
     * 
     * @param requestRefresh whether a refresh is requested
     * @return new child node of this array
     * @throws DAException if creation failed
     */
    public IDANode createFirst(boolean requestRefresh) throws DAException;

    /**
     <p>
     Create new array element as last child while enforcing alignment.
     </p>
     
     * 
     * @param requestRefresh whether a refresh is requested
     * @return new child node of this array
     * @throws DAException if creation failed
     */
    public IDANode createLast(boolean requestRefresh) throws DAException;

    /**
     <p>
     Create new array element at given index while enforcing alignment.
     Elements with greater indices are shifted.
     </p>
     
     * 
     * @param index position to be used for the new array element
     * @param requestRefresh whether a refresh is requested
     * @return new child node of this array
     * @throws DAException if creation failed
     */
    public IDANode createAtIndex(int index, boolean requestRefresh) throws DAException;

    /**
     <p>
     Remove last array element while enforcing alignment.
     </p>
     * @return removed element
     * @throws DAException 
     */
    public IDANode removeLast() throws DAException;

    /**
     <p>
     Remove first array element while enforcing alignment.
     </p>
     * @return removed element
     * @throws DAException 
     */
    public IDANode removeFirst() throws DAException;

    /**
     <p>
     Remove array element with given index while enforcing alignment.
     </p>
     * 
     * @param index position of the element to remove
     * @return removed element
     * @throws DAException 
     */
    public IDANode removeIndex(int index) throws DAException;

    /**
    <p>
    Remove all array elements while enforcing alignment.
    </p>
    * 
    * @throws DAException 
    */
    public void removeAll() throws DAException;

    /**
     <p>
     Swap two array elements while enforcing alignment.
     </p>
     
     * 
     * @param indexA first swapped index (range 0..length-1)
     * @param indexB second swapped index (range 0..length-1)
     * @throws DAException if swapping failed
     */
    public void swap(int indexA, int indexB) throws DAException;

    /**
     <p>
     Get number of current elements.
     </p>
     * 
     * @return current number of elements
     */
    public int getNumberOfChildren() throws DAException;

    /**
     <p>
     Get maximal number of flexible elements.
     </p>
     * 
     * @return maximal number of flexible elements
     */
    public int getMaxNumberOfChildren() throws DAException;

    /**
     <p>
     Get mapped <code>IDANode</code>.
     </p>
     
     * 
     * @return underlying <code>IDANode</code>
     */
    IDANode getIDANode();
}
