/*
 * Common contract for catalog tree entries: a name and a parent item.
 */
package de.galrivio.sopas.etlogic.view.catalog.model;

public interface ICatalogItem {
	public ICatalogItem getParent();

	public String getName();
}
