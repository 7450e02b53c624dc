package de.galrivio.sopas.device.api;

/**
 <p>
 An explicitly provided CID variable.
 </p>
 
 * */
public interface IDAVariable extends IDACidItem, IDARefreshable {

    /** Returns <code>true</code> if cache state is believed to correspond to the actual value. */
    boolean isConsistent();

    /** Returns <code>true</code> if this variable is synchron */
    public boolean isSynchron();

    /** Returns <code>true</code> if this variable's cache is <i>modified</i> */
    boolean isModified();

    /** Returns <code>true</code> if a replay is currently active */
    boolean isReplayActive();

    /** Returns <code>true</code> if this variable is writable by user */
    boolean isWritable();

    /** Returns the user level */
    DAUserLevel getUserLevel();

    /** Returns the visibility user level */
    DAUserLevel getVisibilityUserLevel();

    /** Registers a listener for this variable. */
    void addVariableListener(DAVariableListener listener);

    /** Unregisters a listener for this variable. */
    void removeVariableListener(DAVariableListener listener);

    /** Returns the current value. */
    IDANode read() throws DAException;

    /**
     * Returns the current value as raw bytes rather than as an IDANode tree. This is the
     * byte-level counterpart of read() and reports failures through DAException in the same way.
     */
    byte[] readAsBytes() throws DAException;

    /**
     <p>
     Sets a new <em>full</em> value i.e. all sub-variables will be
     set.
     </p>
     
     */
    void write(IDANode value) throws DAException;

    /** Creates a new tree object of the variable data according to the CID. */
    IDANode createValue();
}
