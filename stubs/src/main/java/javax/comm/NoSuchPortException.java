/*
 * Stand-in for javax.comm.NoSuchPortException of the Java Communications API (javax.comm:comm is a POM
 * without jar on Maven Central).
 */
package javax.comm;

/** Thrown when no port of the given name exists. */
public class NoSuchPortException extends Exception {

    private static final long serialVersionUID = 1L;

    public NoSuchPortException(String message) {
        super(message);
    }
}
