/*
 * Stand-in for javax.infobus.InfoBusEventListener of the JavaBeans InfoBus 1.2 (never published on Maven Central): a
 * small in-JVM bus on which members join a named bus, item requests reach the producers and item
 * events reach the consumers.
 */
package javax.infobus;

import java.beans.PropertyChangeListener;
import java.util.EventListener;

/** A listener to the item events of a bus; also told when its bus changes. */
public interface InfoBusEventListener extends EventListener, PropertyChangeListener {
}
