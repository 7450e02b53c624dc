/*
 * Holds the listeners of a condition's committed state and passes each of them the condition name
 * and its new state when fireConditionChanged is called.
 */
package de.galrivio.sopas.framework.core.device.devicedefinition.conditions;

import de.galrivio.sopas.framework.common.IConditionListener;
import de.galrivio.sopas.framework.common.ListenerSupport;

import java.util.Iterator;

public class ConditionListenerSupport extends ListenerSupport<IConditionListener> {

    public void addConditionListener(IConditionListener listener) {
        super.addListener(listener);
    }

    @Override
    public void removeListener(IConditionListener listener) {
        super.removeListener(listener);
    }

    public void fireConditionChanged(String conditionName, boolean newState) {
        // Each listener is called in turn, in the order of the iterator returned by the base
        // class's getSafeListenerIterator.
        final Iterator<?> l_iterator = getSafeListenerIterator();
        while (l_iterator.hasNext()) {
            final IConditionListener l_listener = (IConditionListener) l_iterator.next();

            //notify the listener of the new condition state
            l_listener.conditionChanged(conditionName, newState);
        }
    }
}
