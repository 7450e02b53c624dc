package de.galrivio.sopas.idefix.ui.api;

import javafx.beans.property.ObjectProperty;
import javafx.collections.ObservableList;

/**
 * A simple navigation area made of navigation items.<br>
 */
public interface IDFXBasicNavigation extends IDFXWindowContent
{

	/**
	 * The currently selected item.
	 * 
	 * @return
	 * 	Property of current navigation item.
	 */
	public ObjectProperty<IDFXBasicNavigationItem> currentItemProperty();
	
	/**
	 * Return current navigation item.
	 * 
	 * @return
	 * 	Current navigation item.
	 */
	public IDFXBasicNavigationItem getCurrentItem();

	/**
	 * Return the nav items. 
	 * 
	 * @return
	 * 	Observable list of nav items.
	 */
	public ObservableList<IDFXBasicNavigationItem> getItems();

}
