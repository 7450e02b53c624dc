package de.galrivio.sopas.fileformat.interfaces;

// can be used to check whether a given peer is acceptable.
public interface IPeerFilter {

    /**
     * Checks if the specified object is possible for this file format.
     * 
     * @param peer The object to check, which is in most cases the communication peer of the operation.
     * @return <code>true</code> if the peer is acceptable.
     */
    boolean acceptPeer(Object peer);

}
