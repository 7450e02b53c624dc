package de.galrivio.sopas.framework.common;

/**
 * SyncState is used to determine the the synchronized state of a project. It will signal in which degree the project is
 * synchronized to the device. It enhances the classic boolean
 * {"true","false"} with a {partially} instance for partial synchronous projects
 * */
public final class SyncState {
    /**
     * The key orders the states: 0 out of sync, 1 partial, 2 in sync. accumulate relies on this
     * order.
     */
    private int m_key;

    /**The project is out of sync*/
    public static final SyncState OUT_OF_SYNC        = new SyncState(0);
    /**some files could be synced some not*/
    public static final SyncState PARTIAL_SYNC       = new SyncState(1);
    /**all files are synced*/
    public static final SyncState IN_SYNC            = new SyncState(2);


    /**
     * Private constructor, so only the three constants exist and the key is always 0 to 2.
     */
    private  SyncState(int key) {
        super();
        m_key = key;
    }


    /** Returns int representation of this enum object.
     * @return the internal representation
     */
    public int intValue() {
        return m_key;
    }

    @Override
    public boolean equals(final Object o) {
        if (o instanceof SyncState) {
            if (m_key == ((SyncState) o).intValue()) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        return m_key;
    }

    @Override
    public String toString() {
        // The text matches the boolean forms "false" and "true", with "partially" between them.
        switch (m_key) {
        case 0:
            return "false";
        case 1:
            return "partially";
        case 2:
            return "true";
        default:
            return super.toString();
        }
    }

    /** gets the smallest state of self and param objects, 
     * and returns the smallest
     * @param state the state to accumulate
     * @return the accumulated state
     **/
    public SyncState accumulate(SyncState state) {
        // Returns the less synchronized state. IN_SYNC.accumulate(PARTIAL_SYNC) gives
        // PARTIAL_SYNC, a tie returns this, and a null state throws NullPointerException.
        if (state.intValue() < intValue()) {
            return state;
        } else {
            return this;
        }
    }

}
