package de.galrivio.sopas.device.api;

/**
 <p>
 Access to the 'METH' elements of the CID.
 </p>
 
 * */
public interface IDAMethod extends IDACidItem {

    /** Returns <code>true</code> if this method object is available */
    @Override
    boolean isAvailable();

    /** Returns the userlevel this method is mapped to */
    DAUserLevel getUserLevel();

    /**
     <p>
     Creates a new tree object of the method's arguments according
     to the CID.
     </p>
     
     */
    IDANode createArgs();

    /**
     <p>
     Creates a new tree object of the method's results according
     to the CID.
     </p>
     
     */
    IDANode createResult();

    /** Returns the current method state */
    DAMethodState getMethodState();

    /**
     <p>
     Performs the method call. Throws an <code>DAException</code> if
     the call fails.
     </p>
     * 
     * @param args input parameter
     * @return the output parameter, <code>null</code> if there is none.
     */
    IDANode invoke(IDANode args) throws DAException;

    /**
     <p>
     Interrupts a method (if supported).
     </p>
     
     */
    void interrupt() throws DAException;

    /** Registers a listener for this method. */
    void addMethodListener(DAMethodListener listener);

    /** Unregisters a listener of this method. */
    void removeMethodListener(DAMethodListener listener);

}
