package de.galrivio.sopas.device.api;

/**
 <p>
 Abstraction interface for 'EVT' elements of the CID.
 </p>
 
 * */
public interface IDAEvent extends IDACidItem {
    /**
     <p>
     Adds a <em>listener</em> for this event.
     </p>
     
     */
    void addEventListener(DAEventListener listener);

    /**
     <p>
     Removes a <em>listener</em> to this event.
     </p>
     
     */
    void removeEventListener(DAEventListener listener);

    /** Creates a new tree object of the event data according to the CID. */
    IDANode createValue();
}
