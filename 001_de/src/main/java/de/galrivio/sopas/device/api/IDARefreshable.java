package de.galrivio.sopas.device.api;

/**
 <p>
 Variables or events can be refreshed by this interface.
 </p>
 
 * */
public interface IDARefreshable {

    /**
     <p>
     Request a refresh of the underlying variable
     </p>
     * 
     * @param refreshInstruction method must support the given instruction
     * @throws DAInvalidTypeException if the refresh instruction is invalid. 
     */
    void addRefreshInstruction(DARefreshInstruction refreshInstruction) throws DAInvalidTypeException;

    /**
     * Withdraws a refresh instruction earlier added with addRefreshInstruction. Declared to throw
     * DAInvalidTypeException, like the add method.
     */
    void removeRefreshInstruction(DARefreshInstruction refreshInstruction) throws DAInvalidTypeException;

    /** Returns <code>true</code> if this event is currently provided */
    boolean isEventProvided();
}
