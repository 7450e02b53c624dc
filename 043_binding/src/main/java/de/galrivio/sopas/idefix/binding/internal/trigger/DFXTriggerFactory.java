/*
 * Exposes the static trigger-creation methods of TriggerFactory through the IDFXTriggerFactory
 * interface, so callers holding only the interface get the same triggers as direct static calls;
 * each method forwards its call unchanged.
 */
package de.galrivio.sopas.idefix.binding.internal.trigger;

import de.galrivio.sopas.idefix.binding.api.trigger.IDFXTrigger;
import de.galrivio.sopas.idefix.binding.api.trigger.IDFXTriggerFactory;
import de.galrivio.sopas.idefix.binding.internal.TriggerFactory;

/**
 * Access to public IDFXTriggerFactory.
 */
public class DFXTriggerFactory implements IDFXTriggerFactory {

    @Override
    public IDFXTrigger createTrigger() {
        return TriggerFactory.createTrigger();
    }

    @Override
    public IDFXTrigger createImmediateTrigger() {
        return TriggerFactory.createImmediateTrigger();
    }

    @Override
    public IDFXTrigger createDelayedTrigger() {
        return TriggerFactory.createDelayedTrigger();
    }

    @Override
    public IDFXTrigger createDelayedTrigger(final int milliseconds) {
        // The delay is handed on as given; this class does not check the range of milliseconds.
        return TriggerFactory.createDelayedTrigger(milliseconds);
    }
}
