/*
 * Test that decides whether filter keeps an item.
 */
package de.galrivio.sopas.multidevicewizard.apiimpl.common;

public interface IPredicate<T> {

  boolean evaluate(T item);
}
