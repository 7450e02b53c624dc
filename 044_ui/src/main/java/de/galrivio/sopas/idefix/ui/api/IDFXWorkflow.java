package de.galrivio.sopas.idefix.ui.api;

import javafx.beans.property.ObjectProperty;
import javafx.collections.ObservableList;

/**
 * The workflow provides information and actions related to a work-flow.
 * Do not implement.
 */
public interface IDFXWorkflow extends IDFXWindowContent {
	/** Contains the currently selected step in the work-flow. */
	ObjectProperty<IDFXWorkflowStep> currentStepProperty();
	
	/** Returns the steps of the work-flow. */
	ObservableList<IDFXWorkflowStep> getSteps();
	
	/** Returns the currently selected step in the work-flow. */
	IDFXWorkflowStep getCurrentStep();
}
