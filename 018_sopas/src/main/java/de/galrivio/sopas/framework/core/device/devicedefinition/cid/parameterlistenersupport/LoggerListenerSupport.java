/*
 * Delivers logged values of a parameter or event to registered loggable listeners, first turning
 * the raw IDANode into a plain object with NodeConverter and the type of the source's core
 * variable or core event. Both fireNewLogValue overloads work the same way: they choose a path by
 * listener count, convert the node at most once per call, and notify listeners synchronously on
 * the calling thread. A conversion failure is logged and no listener receives that value.
 */
package de.galrivio.sopas.framework.core.device.devicedefinition.cid.parameterlistenersupport;

import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.framework.core.device.devicedefinition.cid.IEvent;
import de.galrivio.sopas.framework.core.device.devicedefinition.cid.ILoggableListener;
import de.galrivio.sopas.framework.core.device.devicedefinition.cid.IParameter;
import de.galrivio.sopas.serializer.legacy.NodeConverter;
import de.galrivio.sopas.utils.ListenerSupport;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Specialized listener support class for loggable listeners.
 */
public class LoggerListenerSupport extends ListenerSupport<ILoggableListener> {

    /**
     * to log with JUL
     */
    private static final Logger LOG;

    static {
        // Logger named after this class, used only to report node conversion failures.
        LOG = Logger.getLogger(LoggerListenerSupport.class.getName());
    }

    public void addLoggableListener(ILoggableListener listener) {
        addListener(listener);
    }

    public void removeLoggableListener(ILoggableListener listener) {
        removeListener(listener);
    }

    /**
     * Switches on the listener count so that with no listeners the conversion is skipped entirely;
     * with three listeners, for example, the node is converted once and the same object goes to
     * all three with the given time stamp.
     */
    public void fireNewLogValue(final IParameter source, final IDANode newValue, final long timeStamp) {

        final Object l_newValue;

        switch (getListenerArray().length) {

            case 0:
                return;

            //shortcut fast path for one listener only
            case 1:
                // Conversion and delivery share one try block, so if node2object throws, the
                // single listener is not called and the error is only logged.
                try {
                    l_newValue = new NodeConverter().node2object(newValue, source.getCoreVariable().getType());
                    ((ILoggableListener) getListenerArray()[0]).newLogValue(source, l_newValue, timeStamp);
                } catch (DAInvalidTypeException e) {
                    LOG.log(Level.SEVERE, "Can't convert node to object: " + e.getMessage());
                }

                return;

            default:
                // Conversion happens before the loop and a failure returns early, so either every
                // listener receives the value or none does.
                try {
                    l_newValue = new NodeConverter().node2object(newValue, source.getCoreVariable().getType());
                } catch (DAInvalidTypeException e) {
                    LOG.log(Level.SEVERE, "Can't convert node to object: " + e.getMessage());
                    return;
                }

                for (int i = 0; i < getListenerArray().length; i++) {
                    ((ILoggableListener) getListenerArray()[i]).newLogValue(source, l_newValue, timeStamp);
                }

        }
    }

    /**
     * Same flow as the parameter overload, but the target type comes from the event's core event
     * rather than from a core variable.
     */
    public void fireNewLogValue(final IEvent source, final IDANode newValue,
            final long timeStamp) {

        final Object l_newValue;

        switch (getListenerArray().length) {

            case 0:
                return;

            //shortcut fast path for one listener only
            case 1:
                try {
                    l_newValue = new NodeConverter().node2object(newValue, source.getCoreEvent().getType());
                    ((ILoggableListener) getListenerArray()[0]).newLogValue(source, l_newValue, timeStamp);
                } catch (DAInvalidTypeException e) {
                    LOG.log(Level.SEVERE, "Can't convert node to object: " + e.getMessage());
                }

                return;

            default:
                try {
                    l_newValue = new NodeConverter().node2object(newValue, source.getCoreEvent().getType());
                } catch (DAInvalidTypeException e) {
                    LOG.log(Level.SEVERE, "Can't convert node to object: " + e.getMessage());
                    return;
                }

                for (int i = 0; i < getListenerArray().length; i++) {
                    ((ILoggableListener) getListenerArray()[i]).newLogValue(source, l_newValue, timeStamp);
                }

        }
    }
}
