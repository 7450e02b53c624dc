package de.galrivio.sopas.idefix.ui.api;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.Node;
import javafx.scene.control.Tooltip;

/**
 * A single navigation item of a navigation area.<br>
 */
public interface IDFXBasicNavigationItem
{
	/**
	 * The content of this nav item.
	 * 
	 * @return
	 * 	Read-only object-property of this nav item's content.
	 */
	public ReadOnlyObjectProperty<Node> contentProperty();
	
	/**
	 * The content of this nav item.
	 * 
	 * @return
	 * 	JavaFX node representing this nav item's content.
	 */
	public Node getContent();
	
	/**
	 * Is this nav item selected?
	 * 
	 * @return
	 * 	Boolean-property of this nav item's selected state.
	 */
	public BooleanProperty selectedProperty();

	/**
	 * Is this nav item selected?
	 * 
	 * @param selected
	 *  New selected-state.
	 *  
	 * @return
	 *  This nav item (for method chaining).
	 */
	public IDFXBasicNavigationItem setSelected(boolean selected);

	/**
	 * Is this nav item selected?
	 * 
	 * @return
	 * 	Current selected-state.
	 */
	public boolean isSelected();

	/**
	 * Is this nav item disabled?
	 * 
	 * @return
	 * 	Boolean-property of this nav item's disabled state.
	 */
	public BooleanProperty disabledProperty();

	/**
	 * Is this nav item disabled?
	 * 
	 * @param disabled
	 *  New disabled-state.
	 *  
	 * @return
	 *  This nav item (for method chaining).
	 */
	public IDFXBasicNavigationItem setDisabled(boolean disabled);

	/**
	 * Is this nav item disabled?
	 * 
	 * @return
	 * 	Current disabled-state.
	 */
	public boolean isDisabled();

	/**
	 * Is this nav item visible?
	 * 
	 * @return
	 * 	Boolean-property of this nav item's visible state.
	 */
	public BooleanProperty visibleProperty();

	/**
	 * Is this nav item visible?
	 * 
	 * @param visible
	 * 	New visible-state.
	 * 
	 * @return
	 *  This nav item (for method chaining).
	 */
	public IDFXBasicNavigationItem setVisible(boolean visible);

	/**
	 * Is this nav item visible?
	 * 
	 * @return
	 * 	Current visible-state.
	 */
	public boolean isVisible();

	/**
	 * Text label of this nav item.
	 * 
	 * @return
	 *  String-property of this nav item's label.
	 */
	public StringProperty labelProperty();

	/**
	 * Text label of this nav item.
	 * 
	 * @param label
	 * 	New label.
	 * 
	 * @return
	 * 	This nav item (for method chaining).
	 */
	public IDFXBasicNavigationItem setLabel(String label);

	/**
	 * Text label of this nav item.
	 * 
	 * @return
	 * 	Current label.
	 */
	public String getLabel();

	/**
	 * Tooltip of this nav item.
	 * 
	 * @return
	 *  Object-property of this nav item's tooltip.
	 */
	public ObjectProperty<Tooltip> tooltipProperty();

	/**	
	 * Tooltip of this nav item.
	 * 
	 * @param tooltip
	 * 	New tooltip.
	 * 
	 * @return
	 *  This nav item (for method chaining).
	 */
	public IDFXBasicNavigationItem setTooltip(Tooltip tooltip);

	/**
	 * Tooltip of this nav item.
	 * 
	 * @return
	 *  Current tooltip.
	 */
	public Tooltip getTooltip();

	/**
	 * Sets the position of the divider with the given index.
	 * 
	 * @param index
	 * 	Index of the divider.
	 * 
	 * @param dividerPosition
	 * 	New divider position.
	 * 
	 * @return
	 * 	This nav item (for method chaining).
	 */
	public IDFXBasicNavigationItem setDividerPosition(
		  int index, double dividerPosition
	);

	/**
	 * Sets a custom ID of this nav item.
	 * 
	 * @param id
	 * 	ID reference string.
	 */
	public void setId(String id);

	/**
	 * The ID of this nav item.
	 * 
	 * @return
	 * 	ID reference string.
	 */
	public String getId();
	
}
