/*
 * Stand-in for javax.comm.UnsupportedCommOperationException of the Java Communications API (javax.comm:comm is a POM
 * without jar on Maven Central).
 */
package javax.comm;

/** Thrown when the port does not support a setting. */
public class UnsupportedCommOperationException extends Exception {

    private static final long serialVersionUID = 1L;

    public UnsupportedCommOperationException(String message) {
        super(message);
    }
}
