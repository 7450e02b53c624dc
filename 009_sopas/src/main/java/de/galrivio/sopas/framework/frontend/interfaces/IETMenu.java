package de.galrivio.sopas.framework.frontend.interfaces;

import java.util.ArrayList;

/** Interface which all navigation elements need
 * If we insert a new menu or view we must leave behind the position of currently selectedIndexes
 * and the current path out of the treestructure.
 * In the case of loading another menu we load only a positioningstring and leave the currentmenu.
 *
 */
public interface IETMenu {

  /**
   *	Appends the successor (MenuItem or Et) to the last position in the menu
   *
   * @param successor - the successor reference
   */
  public void addSuccessor(Object successor);

  /**
   *	Inserts the successor (MenuItem or Et) before the position with index 'successorIndex' in the menu
   *	If 'successorIndex' is greater than than the largest index currently used for successors, the successor is just appended.
   *	If 'successorIndex' is smaller then zero, the successor is inserted before first second successor.
   *
   *	@param successor - the successor object (this is the value stored in the root tree-element)
   *	@param successorIndex - the index to get the successor
   */
  public void addSuccessor(Object successor, Integer successorIndex);


  /**
   *	Removes the first successor (MenuItem or Et) which equals object successor from all successors in the set of successors
   *
   *	@param successor - the successor-reference to be removed
   */
  public void removeSuccessor(Object successor);


  /**
   *	Removes the successor (MenuItem or Et) at the index 'successorIndex'
   *
   *	@param successorIndex - the index of the successor in the set of successors
   */
  public void removeSuccessor( Integer successorIndex);


  /**
   *	Gets the successor (MenuItem or Et) at the index 'successorIndex'
   *
   *	@param successorIndex - the index of the successor in the set of successors
   *
   *	@return Object - the successor reference
   */
  public Object getSuccessor(Integer successorIndex);


  /**
   *	Gets the position of given successor element
   *
   *	@param successor - the successor reference
   *
   *	@return Integer - the index of the successor
   */
  public Integer getSuccessorPosition(Object successor);


  /**
   *	Gets the successors of the composite from the Menu
   * In order to avoid the ElementTypeLibrary from behaviour like ExpertTool, we ever return the raw data
   * in the tree
   *	@return ArrayList<Object> - the list of all successors
   */
  public ArrayList<Object> getSuccessors();

  /**
   *	Gets the number of successors of the composite
   *
   *	@return Integer - the number of successors
   */
  public Integer getCountSuccessors();

  /**
   *	Gets the last successor
   *
   *	@return Object - successor-reference
   */
  public Object getLastSuccessor();


  /**
   *	Gets the first successor
   *
   *	@return Object - successor-reference
   */
  public Object getFirstSuccessor();

  /** let the compositenavigation items cache the values at the shutdown of the program
   *
   *
   */
  public void terminate();

  /**Activates or deactivates the project related functionality (necessary for ProjectRootMenu)
   *
   * @param projectRelated - true => ttreestructure depends on project, false => no project depending treestructure
   */
  public void setProjectRelated(boolean projectRelated);

  /**get the flag wether root depends on project or not.
   *
   * @return true if treestructure depends on project, otherwise false
   */
  public boolean getProjectRelated();

  /**
   *
   * @return String - the type of this ETMenu
   */
  public String getRootKey();

  /**
   *
   * @return String - the key of the itemtype, entype, de-/serialisingetype
   */
  public String getItemKey();

  /** sets the flag wether project exists or not
   *
   * @param exists - true => project exists, false => no open project
   */
  public void setProjectExists(boolean exists);

}
