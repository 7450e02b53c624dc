/*
 * Stand-in for javax.comm.PortInUseException of the Java Communications API (javax.comm:comm is a POM
 * without jar on Maven Central).
 */
package javax.comm;

/** Thrown when a port is owned by someone else. */
public class PortInUseException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * javax.comm gives this exception a public currentOwner field; this stub has none.
     */
    public PortInUseException(String message) {
        super(message);
    }
}
