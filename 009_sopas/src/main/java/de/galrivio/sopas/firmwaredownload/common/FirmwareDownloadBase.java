package de.galrivio.sopas.firmwaredownload.common;

import de.galrivio.sopas.dialogs.IPropertyPage;

import java.util.List;

/**
 * This class is a base implementation of a firmware download
 * feature extension.
 *
 */
public abstract class FirmwareDownloadBase
{
    /**
     * Null before initialize and again after terminate, and getContext returns it as it is, so
     * subclasses must not use the context outside that window.
     */
    private FirmwareDownloadContext m_context;

    /**
     * Initialises this class for a given firmware environment.
     *
     * @param context
     */
    public void initialize(FirmwareDownloadContext context)
    {
        // A second call replaces the earlier context without terminating it.
        m_context = context;
    }

    /**
     * Frees resources which is not going to be needed anymore.
     */
    public void terminate()
    { m_context = null; }

    /**
     * Creates the pages which will be used by sheet dialog to represent firmware/device parametrization.
     * <p>
     * It is allowed to return only one page.
     *
     * @return a list which contains all needed pages
     *
     * @see IPropertyPage
     */
    public abstract List<IPropertyPage> createPages();

    /**
     * Creates an adapter which simplifies navigation through sheet dialog.
     *
     * @return adapter responsible for simple access to sheet dialogs buttons
     */
    public abstract SheetAdapter createSheetAdapter();

    /**
     * Returns the stored firmware download context.
     * @return context object
     */
    protected final FirmwareDownloadContext getContext()
    { return m_context; }
}
