package de.galrivio.sopas.dialogs;

import java.awt.Container;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * <p>
 * Property sheets bundle their pages (which implement
 * <code>IPropertyPage</code>) and display them either in tabbed mode or
 * wizard mode.
 * </p>
 */
public interface IPropertySheet {

	/**
	 * Mode that indicates that this sheet shows only its first page.
	 */
	int MODE_SINGLE = 0;

	/**
	 * Mode that indicates that this sheet shows all of it's pages inside a
	 * tabbed pane.
	 */
	int MODE_TABBED = 1;

	/**
	 * Mode that indicates that this sheet shows next and back buttons in order to
	 * iterate all of it's pages step by step.
	 */
	int MODE_WIZARD = 2;

	/**
	 * <p>
	 * Creates a dialog sized for this property sheet.
	 * </p>
	 * 
	 * @param owner
	 *          The dialog's owner.
	 * @param strTitle
	 *          The dialog's title. If <code>null</code> the title of the first
	 *          page will be used in single-page-mode.
	 * @return A pre-sized dialog that contains this property sheet which owned by
	 *         the specified owner dialog or frame.
	 */
	JDialog createDialog(Container owner, String strTitle);

	/**
	 * <p>
	 * Creates a frame sized for this property sheet.
	 * </p>
	 * 
	 * @param strTitle
	 *          The frame's title. If <code>null</code> the title of the first
	 *          page will be used in single-page-mode.
	 * @return A pre-sized frame that contains this property sheet.
	 */
	JFrame createFrame(String strTitle);

	/**
	 * <p>
	 * Adds a new page to this property sheet. If the new page is the first one,
	 * it will be selected.
	 * </p>
	 * 
	 * @param page
	 *          The new page to be added.
	 * @throws IllegalArgumentException
	 *           If the given page is <code>null</code>, or if the given page
	 *           has already been added.
	 */
	void addPage(IPropertyPage page);

	/**
	 * <p>
	 * Returns the number of pages available for this sheet.
	 * </p>
	 * 
	 * @return the number of pages.
	 */
	int getPageCount();

	/**
	 * <p>
	 * Returns the <code>IPropertyPage</code> available from the given index.
	 * </p>
	 * 
	 * @param iIdx
	 *          The zero-based index of the page.
	 * @return The page for the given index.
	 * @throws IndexOutOfBoundsException
	 *           If the given index is negative or not less than the number of
	 *           pages.
	 */
	IPropertyPage getPage(int iIdx);

	/**
	 * <p>
	 * Removes the page available at the given index, if it is available.
	 * </p>
	 * 
	 * @param iIdx
	 *          The zero-based index of the page of interest.
	 * @throws IndexOutOfBoundsException
	 *           If the specified index is negative or not less than the page
	 *           count.
	 */
	void removePage(int iIdx);

	/**
	 * <p>
	 * Removes the given page from this property sheet, if possible.
	 * </p>
	 * 
	 * @param page
	 *          The page to be removed.
	 */
	void removePage(IPropertyPage page);

	/**
	 * <p>
	 * Tells whether the given page is added to this sheet already. The order of
	 * pages is irrelevant.
	 * </p>
	 * 
	 * @param page
	 *          The page to be searched for.
	 * @return <code>true</code> if the page was added to this property sheet.
	 */
	boolean containsPage(IPropertyPage page);

	/**
	 * <p>
	 * Adds a new page to this property sheet at the specified position. If the
	 * new page is determined to be the first one, it will be selected.
	 * </p>
	 * 
	 * @param iIdx
	 *          The 0-based index of the position, where the page will be added.
	 *          If this value is <code>-1</code>, the page will be appended to the
	 *          end of the page list.
	 * @param page
	 *          The new page to be added.
	 * @throws IllegalArgumentException
	 *           If the given page is <code>null</code>, or if the given page
	 *           has already been added.
	 * @throws IndexOutOfBoundsException
	 *           If the given <code>iIdx</code> is less than <code>-1</code> or
	 *           greater than the current page count.
	 */
	void insertPage(int iIdx, IPropertyPage page);

	/**
	 * <p>
	 * Returns the page currently selected.
	 * </p>
	 * 
	 * @return The page that is to be shown.
	 */
	IPropertyPage getActivePage();

	/**
	 * <p>
	 * Returns the index of the currently active page.
	 * </p>
	 * 
	 * @return A 0-based index that indicates the active page or -1 if no page is
	 *         active.
	 */
	int getActivePageIndex();

	/**
	 * <p>
	 * Sets the page to be shown. It must have been added to the sheet before.
	 * </p>
	 * 
	 * @param page
	 *          The page to be selected as currently displayed.
	 */
	void setActivePage(IPropertyPage page);

	/**
	 * <p>
	 * Sets the page to be shown.
	 * </p>
	 * 
	 * @param iIdx
	 *          The 0-based index of the page to be selected as currently
	 *          displayed.
	 * @throws IndexOutOfBoundsException
	 *           If the given index is negative or not less than the number of
	 *           pages.
	 */
	void setActivePage(int iIdx);

	/**
	 * <p>
	 * Removes all pages after the active page from this sheet.
	 * </p>
	 */
	void removeAllAfterActivePage();

	/**
	 * Removes all pages from this sheet.
	 */
	void removeAllPages();

	/**
	 * <p>
	 * Method to be called by pages in order to indicate whether the currently
	 * entered / selected data is valid (which means that the user may switch to
	 * the next page).
	 * </p>
	 * 
	 * @param page
	 *          The page which wants its validation to be updated.
	 * @param bValid
	 *          <code>true</code> iff the currently entered data has been
	 *          validated positively.
	 */
	void setValidated(IPropertyPage page, boolean bValid);

	/**
	 * <p>
	 * Determines whether the currently visible page is the first available page.
	 * </p>
	 * 
	 * @return <code>true</code> if it is the fist page, <code>false</code>
	 *         otherwise.
	 */
	boolean isFirstPageActive();

	/**
	 * <p>
	 * Determines whether the currently visible page is the last available page.
	 * </p>
	 * 
	 * @return <code>true</code> if it is the last page, <code>false</code>
	 *         otherwise.
	 */
	boolean isLastPageActive();

	/**
	 * <p>
	 * Determines if the next button is to be enabled.
	 * </p>
	 * 
	 * @return <code>true</code> if it should be enabled, <code>false</code>
	 *         otherwise.
	 */
	boolean isProceedEnabled();

	/**
	 * <p>
	 * Determines if the finish button is to be enabled.
	 * </p>
	 * 
	 * @return <code>true</code> if it should be enabled, <code>false</code>
	 *         otherwise.
	 */
	boolean isFinishEnabled();

	/**
	 * <p>
	 * Determines if the previous button is to be enabled.
	 * </p>
	 * 
	 * @return <code>true</code> if it should be enabled, <code>false</code>
	 *         otherwise.
	 */
	boolean isBackEnabled();

	/**
	 * <p>
	 * Determines if the cancel button is to be enabled.
	 * </p>
	 * 
	 * @return <code>true</code> if it should be enabled, <code>false</code>
	 *         otherwise.
	 */
	boolean isCancelEnabled();

	/**
	 * Updates the sheet's title panel.
	 */
	void updateTitle();

	/**
	 * Updates all buttons panel.
	 */
	void updateButtons();

	/**
	 * Might be used e.g., by property pages in order to automatically continue to
	 * the next page or notify that the done page has been reached.
	 */
	void doAutoContinue();

}
