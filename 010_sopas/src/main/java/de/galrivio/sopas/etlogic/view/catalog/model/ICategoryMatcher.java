/*
 * Decides whether a device ident belongs to a category, with fixed matchers that reject or accept
 * every ident.
 */
package de.galrivio.sopas.etlogic.view.catalog.model;

import de.galrivio.sopas.framework.sdd.database.Ident;

public interface ICategoryMatcher {
	boolean accept(Ident deviceModule);

	class AcceptNothingMatcher implements ICategoryMatcher {
		@Override
		public boolean accept(Ident deviceModule) {
			return false;
		}
	}

	class AcceptAllMatcher implements ICategoryMatcher {
		@Override
		public boolean accept(Ident deviceModule) {
			return true;
		}
	}
}
