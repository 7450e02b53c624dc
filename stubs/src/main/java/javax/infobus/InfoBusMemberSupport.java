/*
 * Stand-in for javax.infobus.InfoBusMemberSupport of the JavaBeans InfoBus 1.2 (never published on Maven Central): a
 * small in-JVM bus on which members join a named bus, item requests reach the producers and item
 * events reach the consumers.
 */
package javax.infobus;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.beans.VetoableChangeSupport;

/** Does the InfoBusMember work for a member: holds its bus and tells its listeners of changes. */
public class InfoBusMemberSupport {

    private static final String PROPERTY = "InfoBus";

    private final InfoBusMember m_member;

    private final PropertyChangeSupport m_propertySupport;

    private final VetoableChangeSupport m_vetoSupport;

    private InfoBus m_infoBus;

    public InfoBusMemberSupport(InfoBusMember member) {
        m_member = member;
        m_propertySupport = new PropertyChangeSupport(member);
        m_vetoSupport = new VetoableChangeSupport(member);
    }

    /** Joins the member to the named bus. */
    public void joinInfoBus(String busName) throws InfoBusMembershipException, PropertyVetoException {
        InfoBus.get(busName).join(m_member);
    }

    /** Takes the member off its bus. */
    public void leaveInfoBus() throws InfoBusMembershipException, PropertyVetoException {
        InfoBus l_bus = getInfoBus();
        if (l_bus == null) {
            throw new InfoBusMembershipException("Not a member of any bus");
        }
        l_bus.leave(m_member);
    }

    public synchronized InfoBus getInfoBus() {
        return m_infoBus;
    }

    /** Sets the bus unless a vetoable listener objects; then tells the property listeners. */
    public void setInfoBus(InfoBus infoBus) throws PropertyVetoException {
        InfoBus l_old = getInfoBus();
        m_vetoSupport.fireVetoableChange(PROPERTY, l_old, infoBus);
        synchronized (this) {
            m_infoBus = infoBus;
        }
        m_propertySupport.firePropertyChange(PROPERTY, l_old, infoBus);
    }

    public void addInfoBusPropertyListener(PropertyChangeListener listener) {
        m_propertySupport.addPropertyChangeListener(listener);
    }

    public void removeInfoBusPropertyListener(PropertyChangeListener listener) {
        m_propertySupport.removePropertyChangeListener(listener);
    }

    public void addInfoBusVetoableListener(VetoableChangeListener listener) {
        m_vetoSupport.addVetoableChangeListener(listener);
    }

    public void removeInfoBusVetoableListener(VetoableChangeListener listener) {
        m_vetoSupport.removeVetoableChangeListener(listener);
    }
}
