package de.galrivio.sopas.dialogs;

import java.awt.Component;

import javax.swing.JComponent;

/**
 * <p>
 * This interface defines what properties a page which is to be added to an
 * <code>IPropertySheet</code> must share. Its instances represent a page to
 * be shown inside the property sheet.
 * </p>
 */
public interface IPropertyPage {

	/**
	 * Reason field for <code>load()</code> / <code>store()</code>, indicating
	 * that the page was added to the sheet and still isn't active (in tabbed
	 * mode pages are shown all time long).
	 */
	int REASON_PAGE_ADD = 0;

	/**
	 * Reason field for <code>load()</code> / <code>store()</code>, indicating
	 * that the page was selected to be shown (in tabbed mode pages are shown all
	 * time long).
	 */
	int REASON_PAGE_ACTIVATE = 1;

	/**
	 * Reason field for <code>load()</code> / <code>store()</code>, indicating
	 * that the page is about to get un-selected to be shown (in tabbed mode pages
	 * are shown all time long).
	 */
	int REASON_PAGE_DEACTIVATE = 2;

	/**
	 * Reason field for <code>load()</code> / <code>store()</code>, indicating
	 * that the sheet is closed.
	 */
	int REASON_SHEET_CLOSE = 3;

	/**
	 * <p>
	 * Returns the <code>JComponent</code> representing the page to be added.
	 * </p>
	 * 
	 * @return The page.
	 */
	JComponent getComponent();

	/**
	 * <p>
	 * Used as tab title inside multiple page mode.
	 * </p>
	 * <p>
	 * <em>Note:</em> These titles will be displayed in the upper title panel.
	 * </p>
	 * 
	 * @return The page's title.
	 */
	String getTitle();

	/**
	 * <p>
	 * A sub title is shown inside the upper title panel beneath the main title.
	 * </p>
	 * <p>
	 * <em>Note:</em> This mode is used in wizard mode only.
	 * </p>
	 * 
	 * @return The page's sub title.
	 */
	String getSubTitle();

	/**
	 * <p>
	 * Loads content for this property page into its corresponding widgets.
	 * </p>
	 * 
	 * @param iReason
	 *          The loading reason as defined by the <code>REASON_*</code>
	 *          constants of this interface.
	 */
	void load(int iReason);

	/**
	 * <p>
	 * Stores the widgets' contents into a suitable place.
	 * </p>
	 * 
	 * @param iReason
	 *          The storing reason as defined by the <code>REASON_*</code>
	 *          constants of this interface.
	 */
	void store(int iReason);

	/**
	 * <p>
	 * Returns the help item id which is to be opened when the page is shown and
	 * the user presses F1.
	 * </p>
	 * 
	 * @return A help item id inside the help system.
	 */
	String getHelpItemId();

	/**
	 * <p>
	 * Consumes a property sheet that can be used later to perform sheet
	 * operations like switching pages.
	 * </p>
	 * 
	 * @param sheet
	 *          The parent sheet.
	 */
	void setSheet(IPropertySheet sheet);

	/**
	 * Returns a component that can be attached to the property sheet layout for
	 * helping tasks.
	 * 
	 * @return Additional task help panel.
	 */
	Component getTaskHelpComponent();

	/**
	 * <p>
	 * Tells whether an action that takes some time to be processed is done on this
	 * page, when it gets active.
	 * 
	 * <p>
	 * This might be the storing service of information that was input in the
	 * wizard or any other stuff.<br>
	 * If this mode is detected pagination is disabled and the enabling of the
	 * finish/back/cancel buttons are determined by <code>isWorking()</code>.
	 * </p>
	 * 
	 * @return true iff an operation is done at this page after switching active to
	 *         it.
	 */
	boolean isWorkerPage();

	/**
	 * <p>
	 * A worker page may not yet have completed its action (e.g. saving or updating
	 * preferences). In that case pressing finish or cancel is not allowed.
	 * </p>
	 * <p>
	 * If a sheet has a worker page as last page and the worker page is done
	 * working, the user must press finish in order to close the sheet and get the
	 * input data. Hence the cancel button is disabled in that case, while the
	 * finish button is enabled as usual.
	 * </p>
	 * <p>
	 * May be called on any page.
	 * </p>
	 * 
	 * @return true iff this page is working and pagination should be aborted.
	 */
	boolean isWorking();

}
