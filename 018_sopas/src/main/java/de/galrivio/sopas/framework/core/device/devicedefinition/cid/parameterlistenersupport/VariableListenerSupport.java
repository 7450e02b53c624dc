/*
 * Notifies parameter listeners about state changes of a parameter (availability, consistency,
 * modification, replay, synchronisation, value and writability), always on the Swing event
 * dispatch thread. Each fire method wraps its delivery in a Runnable and hands it to dispatchToUI,
 * which runs it at once when already on that thread and otherwise queues it with invokeLater. The
 * listener array is read inside the Runnable, so the listeners notified are those registered when
 * it runs, not when the fire method was called. Only fireValueChanged converts data, turning the
 * IDANode into a plain object using the parameter's type.
 */
package de.galrivio.sopas.framework.core.device.devicedefinition.cid.parameterlistenersupport;

import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.framework.common.IParameterListener;
import de.galrivio.sopas.framework.common.IParameterListener2;
import de.galrivio.sopas.framework.core.device.devicedefinition.cid.IParameter;
import de.galrivio.sopas.serializer.legacy.NodeConverter;
import de.galrivio.sopas.typesystem.definition.ITypeElement;
import de.galrivio.sopas.utils.ListenerSupport;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

/**
 * Specialized listener support class for parameter listeners.
 * 
 */
public final class VariableListenerSupport extends ListenerSupport<IParameterListener> {

    /**
     * to log with JUL
     */
    private static final Logger LOG = Logger.getLogger(VariableListenerSupport.class.getName());

    /**
     * Logs at FINEST and then delegates registration to the inherited ListenerSupport.
     */
    public void addParameterListener(IParameterListener parameterListener) {

        LOG.log(Level.FINEST, "Add new listener " + parameterListener);
        super.addListener(parameterListener);
    }

    public void removeParameterListener(IParameterListener parameterListener) {

        super.removeListener(parameterListener);
        LOG.log(Level.FINEST, "Removed listener " + parameterListener);
    }

    /**
     * Returns without waiting when called off the UI thread; the boolean is captured by the
     * Runnable, so listeners see the value as passed even if delivery happens later.
     */
    public void fireAvailableChanged(final IParameter source, final boolean isAvailable) {

        dispatchToUI(new Runnable() {
            public void run() {

                // Snapshot taken at run time, so a listener added between the fire call and the
                // queued execution still receives this event.
                Object[] l_listeners = getListenerArray();
                LOG.log(Level.FINER, "Incoming event availableChanged. Inform " + l_listeners.length + " listeners.");

                for (int i = 0; i < l_listeners.length; i++) {
                    ((IParameterListener) l_listeners[i]).availableStateChanged(source, isAvailable);
                }
            }
        });
    }

    public void fireConsistentChanged(final IParameter source, final boolean isConsistent) {

        dispatchToUI(new Runnable() {
            public void run() {

                Object[] l_listeners = getListenerArray();
                LOG.log(Level.FINER, "Incoming event consistentChanged. Inform " + l_listeners.length + " listeners.");

                for (int i = 0; i < l_listeners.length; i++) {
                    ((IParameterListener) l_listeners[i]).consistentStateChanged(source, isConsistent);
                }
            }
        });
    }

    public void fireModifiedChanged(final IParameter source, final boolean isModified) {

        dispatchToUI(new Runnable() {
            public void run() {

                Object[] l_listeners = getListenerArray();
                LOG.log(Level.FINER, "Incoming event modifiedChanged. Inform " + l_listeners.length + " listeners.");

                for (int i = 0; i < l_listeners.length; i++) {
                    ((IParameterListener) l_listeners[i]).modifiedStateChanged(source, isModified);
                }
            }
        });
    }

    public void fireReplayActiveChanged(final IParameter source, final boolean isReplayActive) {

        dispatchToUI(new Runnable() {
            public void run() {

                Object[] l_listeners = getListenerArray();
                LOG.log(Level.FINER, "Incoming event replayActiveChanged. Inform " + l_listeners.length + " listeners.");

                for (int i = 0; i < l_listeners.length; i++) {
                    ((IParameterListener) l_listeners[i]).replayActiveStateChanged(source, isReplayActive);
                }
            }
        });
    }

    public void fireSynchronChanged(final IParameter source, final boolean isSynchron) {

        dispatchToUI(new Runnable() {
            public void run() {

                Object[] l_listeners = getListenerArray();
                LOG.log(Level.FINER, "Incoming event synchronChanged. Inform " + l_listeners.length + " listeners.");

                for (int i = 0; i < l_listeners.length; i++) {
                    ((IParameterListener) l_listeners[i]).syncStateChanged(source, isSynchron);
                }
            }
        });
    }

    /**
     * Value events carry the raw device node; the type used for conversion is read from the
     * parameter's core variable when the Runnable runs, not when this method is called.
     */
    public void fireValueChanged(final IParameter source, final IDANode value) {

        dispatchToUI(new Runnable() {
            public void run() {

                Object[] l_listeners = getListenerArray();
                LOG.log(Level.FINER, "Incoming event valueChanged. Inform " + l_listeners.length + " listeners.");

                // With no listeners the type lookup and conversion are skipped entirely; otherwise
                // the node is converted once and the same object goes to every listener, and a
                // DAInvalidTypeException is logged at SEVERE with no listener notified.
                if (l_listeners.length > 0) {
                    try {
                        ITypeElement l_type = source.getCoreVariable().getType();
                        Object l_value;

                        l_value = new NodeConverter().node2object(value, l_type);

                        for (int i = 0; i < l_listeners.length; i++) {
                            ((IParameterListener) l_listeners[i]).valueChanged(source, l_value);
                        }
                    } catch (DAInvalidTypeException e) {
                        //should not occure
                        LOG.log(Level.SEVERE, "Error on converting the node " + value + " into Object representation");
                    }
                }
            }
        });
    }

    public void fireWritableChanged(final IParameter source, final boolean isWritable) {

        dispatchToUI(new Runnable() {
            public void run() {

                Object[] l_listeners = getListenerArray();
                LOG.log(Level.FINER, "Incoming event synchronChanged. Inform " + l_listeners.length + " listeners.");

                for (int i = 0; i < l_listeners.length; i++) {
                    // Writability exists only on IParameterListener2, so registered listeners that
                    // implement just IParameterListener are passed over without notice.
                    if (l_listeners[i] instanceof IParameterListener2) {
                        ((IParameterListener2) l_listeners[i]).writableStateChanged(source, isWritable);
                    }
                }
            }
        });
    }

    /**
     * dispatch to the UI-Thread, or if we're already in the UI-Thread
     * run it immediately 
     *
     * @param runner the code to run in the UI Thread
     */
    private void dispatchToUI(Runnable runner) {

        // On the event dispatch thread the runner executes synchronously, so listeners are
        // notified before the fire method returns; from any other thread it is queued, and queued
        // runners run in the order they were posted, keeping events from one thread in sequence.
        if (SwingUtilities.isEventDispatchThread()) {
            runner.run();
        } else {
            SwingUtilities.invokeLater(runner);
        }
    }
}
