/*
 * Folds one item into the running value and returns the next value.
 */
package de.galrivio.sopas.multidevicewizard.apiimpl.common;

public interface IAccumulator<T, K> {

  K accumulate(T item, K accu);
}
