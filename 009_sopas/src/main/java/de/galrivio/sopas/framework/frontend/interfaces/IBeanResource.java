/*
 * Looks up, by string key, an IArguments holding argument and result stores.
 */
package de.galrivio.sopas.framework.frontend.interfaces;

public interface IBeanResource {
  IArguments getBeanResource(String key);
}
