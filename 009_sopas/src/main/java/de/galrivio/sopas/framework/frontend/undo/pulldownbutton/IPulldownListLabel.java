package de.galrivio.sopas.framework.frontend.undo.pulldownbutton;

/**
 * This interface should be implemented by the detail
 * renderers displaying the text of the
 * selected items in the list.
 */
public interface IPulldownListLabel
{
	/**
	 * This method is called by <code>PulldownButton</code>
	 * to update the text of the label.
	 * @param value the selected value
	 * @param index the index of the selected item/list row
	 */
	public void updateListLabel(Object value, int index);

	
}
