/*
 * Sends project events to registered IProjectListener instances. Each fire method walks
 * getSafeListenerIterator and calls one callback per listener, in iterator order. Device position
 * changes go only to listeners that also implement IProjectListener2; the others are skipped. The
 * add and remove methods are typed wrappers over the inherited listener list.
 */
package de.galrivio.sopas.framework.core.project;

import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.IProjectListener;
import de.galrivio.sopas.framework.common.IProjectListener2;
import de.galrivio.sopas.framework.common.ListenerSupport;

import java.util.Iterator;

public class ProjectListenerSupport extends ListenerSupport<IProjectListener> {

    public void addProjectListener(IProjectListener listener) {
        super.addListener(listener);
    }

    public void removeProjectListener(IProjectListener listener) {
        super.removeListener(listener);
    }

    public void fireDeviceAdded(IDeviceObject device) {
        // Uses the iterator supplied by the base class for every dispatch; the other fire methods
        // follow the same loop.
        Iterator<?> l_iterator = getSafeListenerIterator();
        while (l_iterator.hasNext()) {
            IProjectListener l_listener = (IProjectListener) l_iterator.next();
            l_listener.deviceAdded(device);
        }
    }

    public void fireDeviceRemoved(IDeviceObject device) {
        Iterator<?> l_iterator = getSafeListenerIterator();
        while (l_iterator.hasNext()) {
            IProjectListener l_listener = (IProjectListener) l_iterator.next();
            l_listener.deviceRemoved(device);
        }
    }

    /**
     * Passes the project's new modified flag, true or false, to every listener.
     */
    public void fireModifiedStateChanged(boolean modified) {
        Iterator<?> l_iterator = getSafeListenerIterator();
        while (l_iterator.hasNext()) {
            IProjectListener l_listener = (IProjectListener) l_iterator.next();
            l_listener.modifiedStateChanged(modified);
        }
    }

    public void fireDevicePositionChanged(IDeviceObject device, int oldPos, int newPos) {
        Iterator<?> l_iterator = getSafeListenerIterator();
        while (l_iterator.hasNext()) {
            IProjectListener l_listener = (IProjectListener) l_iterator.next();
            // Listeners that only implement IProjectListener get no position callback. Positions
            // are passed on as given, for example oldPos 2 and newPos 0.
            if (l_listener instanceof IProjectListener2) {
                ((IProjectListener2) l_listener).devicePositionChanged(device, oldPos, newPos);
            }
        }
    }
}
