package de.galrivio.sopas.one.toolkit.fx.styling;

import java.net.URL;

import javafx.scene.Node;
import javafx.scene.Scene;

/**
 * Representation of all stylings which can be applied at runtime to the whole application.
 */
public interface IStageStyling {
	/**
	 * @return the user readable name of the styling
	 */
	String getName();
	
	/**
	 * Apply the styling on the whole scene.
	 * 
	 * @param newStage
	 *            the scene which should be affected
	 * @param newInjectionPoint
	 *            the node through which all other nodes are reachable
	 */
	void apply(Scene newStage, Node newInjectionPoint);

	/**
	 * Remove the styling on the whole scene.
	 * 
	 * @param oldStage
	 *            the affected scene
	 * @param oldInjectionPoint
	 *            the node through which all other nodes are reachable
	 */
	void remove(Scene oldStage, Node oldInjectionPoint);
	
	/**
	 * Add a stylesheet to be used with this styling.
	 * 
	 * @param stylesheet
	 *            the url to the stylesheet
	 */
	void addStylesheet(URL stylesheet);

	/**
	 * Remove a stylesheet to not be used anymore with this styling.
	 * 
	 * @param stylesheet
	 *            the url to the stylesheet
	 */
	void removeStylesheet(URL stylesheet);
}
