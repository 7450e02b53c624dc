/*
 * Stand-in for javax.infobus.InfoBusMember of the JavaBeans InfoBus 1.2 (never published on Maven Central): a
 * small in-JVM bus on which members join a named bus, item requests reach the producers and item
 * events reach the consumers.
 */
package javax.infobus;

import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;

/** A bean that takes part in an InfoBus; its "InfoBus" property is the bus it has joined. */
public interface InfoBusMember {

    void setInfoBus(InfoBus infoBus) throws PropertyVetoException;

    InfoBus getInfoBus();

    void addInfoBusVetoableListener(VetoableChangeListener listener);

    void removeInfoBusVetoableListener(VetoableChangeListener listener);

    void addInfoBusPropertyListener(PropertyChangeListener listener);

    void removeInfoBusPropertyListener(PropertyChangeListener listener);
}
