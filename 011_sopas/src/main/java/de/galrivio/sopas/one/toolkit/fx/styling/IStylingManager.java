/*
 * Declares access to the current stage styling, both directly and through an observable property,
 * plus adding and removing stylesheet URLs for the given styling ids, with a static accessor to
 * the implementation.
 */
package de.galrivio.sopas.one.toolkit.fx.styling;

import de.galrivio.sopas.one.toolkit.fx.internal.styling.StylingManager;

import java.net.URL;

import javafx.beans.property.ObjectProperty;

public interface IStylingManager {
	IStageStyling getStyling();

	void setStyling(IStageStyling newValue);
	
	ObjectProperty<IStageStyling> stylingProperty();
	
	void registerStylesheet(URL stylesheetUrl, String... effectedStylingIds);
	
	void unregisterStylesheet(URL stylesheetUrl, String... effectedStylingIds);
	

	static IStylingManager getInstance() {
		return StylingManager.getInstance();
	}
}
