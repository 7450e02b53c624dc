package de.galrivio.sopas.framework.frontend.extrapage;

import java.awt.Component;

/**
 * Base class for rows of the property tree. The renderer calls getName, getValue and isEditable on
 * every paint. It calls toString on the value, so getValue must not return null.
 */
public abstract class Property {
	/**
	 * Gets the name of the property, as displayed in the tree. 
	 */
    public abstract String getName();
    
    /**
     * Gets the value of the property, as displayed in the tree. 
     */
    public abstract Object getValue();
    
    /**
     * Gets the editor for this property. This component must be capable for
     * displaying the property information for editing. 
     */
    public abstract Component getEditor(); 
    
    /**
     * This is called when editing of the editor component signals editing should be 
     * stopped and the property value changes should be accepted.
     * It is the responsibility of the property to fetch the data from the given editor component 
     * and alter the property values accordingly.
     * 
     * @param editor
     */
    public abstract void acceptValueFromEditor(Component editor);
    
    /**
     * This is called by the property tree, to check if this property can be edited by the user
     * This is returned to the tree view and can be used for determining visual representation 
     * if the property is not able to be edited ("grey out")
     * (e.g. parameter values are not editable, but are displayed in the property tree, too)
     * @return True, if this property can be edited at all. False if it is read-only.
     */
    public abstract boolean isEditable();

    /**
     * Joins name and value with " = ". For example, name "Gain" and value 3 give "Gain = 3".
     */
    public String toString() {
        return getName() + " = " + getValue();
    }
}
