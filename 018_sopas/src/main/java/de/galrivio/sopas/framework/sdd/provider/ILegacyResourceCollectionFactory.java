/*
 * Builds a resource collection from the library classes the provider gathered.
 */
package de.galrivio.sopas.framework.sdd.provider;

import java.util.Collection;

public interface ILegacyResourceCollectionFactory {
    ILegacyResourceCollection createResourceCollection(Collection<Class<?>> libraryObjects);
}
