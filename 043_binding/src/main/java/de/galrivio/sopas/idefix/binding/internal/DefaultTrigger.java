/*
 * Trigger that adds no behaviour of its own beyond TriggerBase.
 */
package de.galrivio.sopas.idefix.binding.internal;

final class DefaultTrigger extends TriggerBase {

}
