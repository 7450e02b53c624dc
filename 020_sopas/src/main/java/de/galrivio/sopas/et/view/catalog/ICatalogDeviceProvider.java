package de.galrivio.sopas.et.view.catalog;

/**
 * Marks the classes which implement these Provider.
 */
public interface ICatalogDeviceProvider {

}
