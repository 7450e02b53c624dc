/*
 * Has a single method, so a lambda can serve as the destroy action.
 */
package de.galrivio.sopas.et.rest.adapter.api;

@FunctionalInterface
public interface IDestroyable {

  void destroy();

}
