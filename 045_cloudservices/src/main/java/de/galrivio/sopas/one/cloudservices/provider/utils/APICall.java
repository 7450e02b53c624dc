/*
 * Wraps one deferred operation that yields a value of type T when invoked.
 */
package de.galrivio.sopas.one.cloudservices.provider.utils;

@FunctionalInterface
public interface APICall<T> {
	T call();
}
