/*
 * Strategy for collecting a subscriber's event handlers, keyed by class.
 */
package de.galrivio.sopas.eventbus;

import com.google.common.collect.Multimap;

interface HandlerFindingStrategy {
	Multimap<Class<?>, EventHandler> findAllHandlers(Object subscriber);
}
