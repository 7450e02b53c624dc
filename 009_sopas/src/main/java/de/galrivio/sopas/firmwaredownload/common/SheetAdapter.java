package de.galrivio.sopas.firmwaredownload.common;

import de.galrivio.sopas.dialogs.IPropertySheet;

/**
 * Class {@see SheetAdapter} provides auxiliar functionality that
 * help in implementation of firmware download page.
 * <p>
 * The main goal of class is preview that buttons on {@see Sheet}
 * may be necessary to modify for one page. Namely this purpose has
 * overriding abstract methods (<b>isXXXEnabled</b>) which compares
 * machine state with enabling/disabling conditions of button and
 * returns the status of button. After returning from <b>isXXXEnabled</b>
 * methods, status of button will be adjusted.
 * <p>
 * Overriding proceed method is sufficient way to <b>really</b> enable
 * proceed button's and allow to navigate to the next page. Implementation
 * of page is responsible for collecting next step activation instruction.
 *
 */
public abstract class SheetAdapter
{
    /**
     * Checks whether cancel button is enabled. If <code>false</code> returned, canceling
     * feature isn't allowed.
     *
     * @param sheet sheet dialog page contents a button
     * @param enabled whether a sheet dialog page inquiry button availability
     * @return <code>true</code> if a button can be enabled, <code>false</code> otherwise
     */
    public abstract boolean isCancelEnabled(IPropertySheet sheet, boolean enabled);

    /**
     * Checks whether proceed button is enabled. If <code>false</code> returned, proceeding
     * feature isn't allowed and navigation to next page isn't possible.
     *
     * @param sheet sheet dialog page contents a button
     * @param enabled whether a sheet dialog page inquiry button availability
     * @return <code>true</code> if a button can be enabled, <code>false</code> otherwise
     */
    public abstract boolean isProceedEnabled(IPropertySheet sheet, boolean enabled);

    /**
     * Checks whether back button is enabled. If <code>false</code> returned, backward navigation
     * isn't allowed for a {@see PropertyPage}.
     *
     * @param sheet sheet dialog page contents a button
     * @param enabled whether a sheet dialog page inquiry button availability
     * @return <code>true</code> if a button can be enabled, <code>false</code> otherwise
     */
    public abstract boolean isBackEnabled(IPropertySheet sheet, boolean enabled);

    /**
     * Triggered when user hit cancel button. It is possible to provide here some code
     * which could clean up dirty hands.
     *
     * @param sheet sheet dialog page contents a button
     */
    public void doCancel(IPropertySheet sheet)
    { /* empty */ }

    /**
     * Triggered when user hit finish button. It is possible to provide here some code
     * which could perform an extra calculation (or cache previous results) and update
     * device model.
     *
     * @param sheet sheet dialog page contents a button
     */
    public void doFinish(IPropertySheet sheet)
    { /* empty */ }
}
