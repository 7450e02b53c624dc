package de.galrivio.sopas.idefix.ui.api;

import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.scene.Node;

/**
 * The content in an Idefix window is available in several different presentations and thus, in several different implementations.
 * All these presentations have their content part in common which is provided by this interface.
 * Do not implement.
 */
public interface IDFXWindowContent {
	/** Contains the content of the window. */
	ReadOnlyObjectProperty<Node> contentProperty();

	/** Returns the content of the window. */
	Node getContent();
	
	/** Checks if the content is a work-flow. */
	default boolean isWorkflow() {
		// Callers check isWorkflow before toWorkflow: with these defaults the check is false and
		// the conversion yields null.
		return false;
	}
	
	/** Converts the content to a work-flow. */
	default IDFXWorkflow toWorkflow() {
		return null;
	}
	
	/** Checks if the content is a basic navigation. */
	default boolean isBasicNavigation() {
		// Same pairing as isWorkflow and toWorkflow: false here means toBasicNavigation returns
		// null.
		return false;
	}
	
	/** Converts the content to a basic navigation. */
	default IDFXBasicNavigation toBasicNavigation() {
		return null;
	}
	
	/** Checks if the content is a breadcrumb navigation. */
	default boolean isBreadCrumbNavigation() {
		// Same pairing: false here means toBreadCrumb returns null.
		return false;
	}
	/** Converts the content to a breadcrumb navigation. */
	default IDFXBreadCrumbNavigation toBreadCrumb() {
		return null;
	}
}
