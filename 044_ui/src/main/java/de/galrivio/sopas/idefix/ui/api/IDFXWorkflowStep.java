package de.galrivio.sopas.idefix.ui.api;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.Node;
import javafx.scene.control.Tooltip;

/**
 * The workflow step provides information and actions related to a step in a work-flow.
 * Do not implement.
 */
public interface IDFXWorkflowStep {
	/** Contains the main content of the workflow step. */
	ReadOnlyObjectProperty<Node> contentProperty();

	/** Returns the main content of the workflow step. */
	Node getContent();
	
	/** Contains the selection state of the workflow step. */
	BooleanProperty selectedProperty();
	
	/** Selects the workflow step. */
	IDFXWorkflowStep setSelected(boolean in_value);
	
	/** Contains the disabled state of the workflow step. */
	BooleanProperty disabledProperty();
	
	/** Contains the label of the workflow step. */
	StringProperty labelProperty();
	
	/** Sets the label of the workflow step. */
	IDFXWorkflowStep setLabel(String in_value);
	
	/** Returns the label of the workflow step. */
	String getLabel();
	
	/** Contains the tooltip for the workflow step. */
	ObjectProperty<Tooltip> tooltipProperty();
	
	/** Sets the tooltip of the workflow step. */
	IDFXWorkflowStep setTooltip(Tooltip in_value);
	
	/** Returns the tooltip of the workflow step. */
	Tooltip getTooltip();
	
	/**
	 * Position the split pane {@code in_spIndex} at {@code in_position}, where the position constant is between 0 and 1
	 *  and represents a relative position within the first willingToShrink area. */
	IDFXWorkflowStep setDividerPosition(int in_spIndex, double in_position);

	/** Sets the id of this workflow step */
	void setId(String in_id);

	/** Gets the id of the workflow step */
	String getId();
}
