/*
 * Maps one item to a new value for transform.
 */
package de.galrivio.sopas.multidevicewizard.apiimpl.common;

public interface ITransformer<T, K> {

  K transform(T item);
}
