package de.galrivio.sopas.firmwaredownload.common.ui;

import de.galrivio.sopas.dialogs.AbstractPropertyPage;
import de.galrivio.sopas.resources.ResourceDriver;

import java.awt.Dimension;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * This class is a base class of FW steps for download process.
 *
 */
abstract class AbstractFwDownloadPage extends AbstractPropertyPage
{
    private static final long serialVersionUID = -6380700661786595061L;
    /**
     * Resources and icons are loaded once, when the class is initialised, and all pages share
     * them.
     */
    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(AbstractFwDownloadPage.class);

    // images for labels
    protected static final ImageIcon ICON_SUCCESS = new ImageIcon(RES.getImage("AbstractFwDownloadPage.Success"));
    protected static final ImageIcon ICON_ERROR   = new ImageIcon(RES.getImage("AbstractFwDownloadPage.Error"));
    /**
     * A fixed 32x32 size keeps the status cells the same size whether or not an icon is set yet.
     */
    protected static final Dimension IMAGE_LABEL_SIZE = new Dimension(32, 32);

    private final InternalModel m_model;

    /**
     * Helper for asynchronously set <code>Icon</code> for a particular <code>Label</code>.
     *
     * @param label
     * @param icon
     */
    protected final static void setIcon(final JLabel label, final Icon icon)
    {
        // Queues the change on the event dispatch thread, so it can be called from a worker
        // thread. The icon changes later, not on return, so getIcon directly afterwards may still
        // return the old value.
        SwingUtilities.invokeLater(new Runnable()
        { public void run() { label.setIcon(icon); } });
    }

    /**
     * @param model internal representation of the wizard
     */
    public AbstractFwDownloadPage(InternalModel model)
    { m_model = model; }

    protected InternalModel getModel()
    { return m_model; }

    public final String getHelpItemId()
    { return null; }
}
