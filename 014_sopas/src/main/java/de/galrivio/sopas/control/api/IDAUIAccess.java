package de.galrivio.sopas.control.api;

/**
 * This interface represents the means to interact with the UI of the
 * application.
 */
public interface IDAUIAccess {
	
	/**
	 * This methods opens the LoginDialog of the parameterization model associated with this
	 * UIAccess object.
	 * Does nothing if it is already opened and visible.
	 * 
	 * @throws DAToolException if the login dialog could not be opened
	 */
	public void openLoginDialog() throws DAToolException;
  
	
	/**
	 * This methods tells you if a page is available for an open
	 * (HasDeviceProviders and shown) model.
     * To be available the model must be open and visible, 
     * the page give the dynamic IDAUIRegistrationProvider 
     * list and it need to contain the requested id.
	 * 
	 * @param pageId
	 * 			the page to check
	 * @return true if page is registered, false otherwise
	 */
	public boolean isPageAvailable(String pageId);
	
    
	/**
	 * This method opens the page with the specified ID on the model that is 
	 * associated with the device this {@link IDAUIAccess} is bound to.
	 * Does nothing if there are no visible {@link HasDeviceProviders} available.
	 * Does nothing if it is already opened.
	 * Does nothing if it is not on the page list.
	 * <p>
	 * Note: The pageId is a string representing the id to be used. This string 
	 * relies on the Page and/or the associated IDAUIRegistrationProvider. 
	 * It is a free form UI related identifier at this models level.
	 * It does not depend on the on screen appearance as it is used 
	 * on the menu item to select this page.
	 * 
     * @param pageId
     *            the page to set the display on
	 * @throws DAToolException
	 * 		if opening the page was not possible
	 */
	public void openDevicePage(final String pageId) throws DAToolException;
	

	/**
	 * Expands the given group on the target page.
	 * 
	 * Note: The group is named via the label. There are and can be no identifies. 
	 * 
	 * @param targetPageId
	 * 			where is the group
	 * @param groupLabel
	 * 			what group to expand - unknown may be ignored.
	 * 
	 * @throws DAToolException if there is an unknown page
	 * 
	 */
	public void expandFoldableGroup(final String targetPageId, final String groupLabel) throws DAToolException;
	
	/**
	 * Collapses the given group on the target page if it is expanded.
	 * 
	 * Note: The group is named via the label. There are and can be no identifies. 
	 * 
	 * @param targetPageId
	 * 			where is the group
	 * @param groupLabel
	 * 			what group to collapse - unknown groups may be ignored
	 * 
	 * @throws DAToolException if there is an unknown page
	 * 
	 */
	public void collapseFoldableGroup(final String targetPageId, final String groupLabel) throws DAToolException;
	
	/**
	 * Set the content for the task pane 
	 * in order to display context help.
	 * 
	 * @param filename the path of the help file
	 * @throws DAToolException An exception that indicates that we cannot set the task help content
	 */
	public void setTaskHelpContent(String filename) throws DAToolException; 
	
	
	/**
	 * This method starts the Wizard for Multi-Device selection.
	 * The selected devices are passed to the DAWizardCallback when the user finishes
	 * or cancel.
	 * 
	 * If the Cid2Protocolmap is not initialzed yet, it will be initialized first.
	 * 
	 * The local DeviceFilter is used to provide the Devicelist which the user 
	 * is allowed to select from.
	 * 
	 * The Title is shown in the title bar of the Multi-Device selection wizard.
	 * 
	 * @param title - The Title for the Multi-Device selection wizard
	 * @param local - The local DeviceFilter used to limit the Devices the user
	 * is allowed to select from.
	 * @param overwrite - A boolean used as parameter when the Cid2Protocolmap
	 * is initialized.
	 * @param callback - The callback to be invoked when the user finishes or
	 * cancels the Multi-Device selection wizard.
	 */
	public void startMultiDeviceWizard(String title, DADeviceFilter local, 
			boolean overwrite, DAWizardCallback callback);
}
