/*
 * Contract for a single catalog entry that wraps a device ident and is comparable.
 */
package de.galrivio.sopas.etlogic.view.catalog.model;

import de.galrivio.sopas.framework.sdd.database.Ident;

public interface ICatalogDevice extends ICatalogItem, Comparable<ICatalogDevice> {

	Ident getIdent();

	void setFirst(boolean first);

	boolean isFirst();
}
