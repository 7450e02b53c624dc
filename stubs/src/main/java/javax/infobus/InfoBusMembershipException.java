/*
 * Stand-in for javax.infobus.InfoBusMembershipException of the JavaBeans InfoBus 1.2 (never published on Maven Central): a
 * small in-JVM bus on which members join a named bus, item requests reach the producers and item
 * events reach the consumers.
 */
package javax.infobus;

/** Thrown when a member cannot join or leave a bus. */
public class InfoBusMembershipException extends Exception {

    private static final long serialVersionUID = 1L;

    public InfoBusMembershipException(String message) {
        super(message);
    }
}
