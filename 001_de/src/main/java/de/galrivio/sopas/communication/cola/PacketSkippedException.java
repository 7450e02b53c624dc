/*
 * Checked exception for a skipped packet, with message constants that name the reason.
 */
package de.galrivio.sopas.communication.cola;

public class PacketSkippedException extends Exception {
    public static final String MSG_FRAGMENTS_OUT_OF_ORDER = "FRAGMENTS_OUT_OF_ORDER";
    
    public static final String MSG_CHECKSUM_INVALID = "CHECKSUM_INVALID";
    
    /**
     * Package-private, so only classes in this package can create it.
     */
    PacketSkippedException(String message) {
        super(message);
    }

}
