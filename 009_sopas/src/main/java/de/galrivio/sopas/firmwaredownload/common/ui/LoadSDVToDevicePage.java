/*
 * Wizard page that shows three steps of the firmware download, loading the SDV, downloading
 * parameters to the device and uploading them back, each as a text label beside a status icon
 * label. The page stays unvalidated on entry; when load is called with reason 1 it starts a
 * SwingWorker and shows a wait cursor. Step numbers the worker publishes turn the matching icon to
 * success, and done either validates the page or puts the error icon on each step still without
 * one, then restores the default cursor.
 */
package de.galrivio.sopas.firmwaredownload.common.ui;

import de.galrivio.sopas.resources.ResourceDriver;

import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JLabel;
import javax.swing.SwingWorker;

/**
 * Page to load SDV, download all parameters to device and upload all params
 * from device.
 * 
 */
final class LoadSDVToDevicePage extends AbstractFwDownloadPage
{
    private static final long serialVersionUID = 7164338907924114287L;
    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(LoadSDVToDevicePage.class);
    private static final Logger LOG = Logger.getLogger(LoadSDVToDevicePage.class.getName());

    /**
     * Status icon labels, one per step; an icon still null means the step has not been reported,
     * which done relies on when marking failures.
     */
    private JLabel m_lblLoadSdvToDevice;
    private JLabel m_lblDownloadToDevice;
    private JLabel m_lblUploadFromDevice;

    public LoadSDVToDevicePage(InternalModel model)
    {
        super(model);
    }

    /**
     * Labels start without an icon; the fixed 32 by 32 preferred size keeps their cells from
     * changing size when an icon is set later.
     */
    protected void createControls()
    {
        m_lblLoadSdvToDevice = new JLabel();
        m_lblLoadSdvToDevice.setPreferredSize(IMAGE_LABEL_SIZE);

        m_lblDownloadToDevice = new JLabel();
        m_lblDownloadToDevice.setPreferredSize(IMAGE_LABEL_SIZE);

        m_lblUploadFromDevice = new JLabel();
        m_lblUploadFromDevice.setPreferredSize(IMAGE_LABEL_SIZE);
    }

    /**
     * Builds a two-column grid: text labels in column 0 and their status labels in column 1, rows
     * 0 to 2 for load, download and upload. One constraints object is reused because GridBagLayout
     * copies it on each add.
     */
    protected void createLayout()
    {
        setTitle(RES.getString("LoadSDVToDevice.Title"));
        setSubTitle(RES.getString("LoadSDVToDevice.SubTitle"));

        setLayout(new GridBagLayout());
        GridBagConstraints l_constraints = new GridBagConstraints();

        l_constraints.anchor    = GridBagConstraints.LINE_START;
        l_constraints.insets    = new Insets (10, 10, 10, 10);
        l_constraints.gridwidth = 1;
        l_constraints.gridheight= 1;
        l_constraints.gridx     = 0;
        l_constraints.gridy     = 0;
        l_constraints.fill      = GridBagConstraints.BOTH;
        add(new JLabel(RES.getString("LoadSDVToDevice.Load")), l_constraints);

        l_constraints.gridwidth = 1;
        l_constraints.gridheight= 1;
        l_constraints.gridx     = 1;
        l_constraints.gridy     = 0;
        l_constraints.fill      = GridBagConstraints.BOTH;
        add(m_lblLoadSdvToDevice, l_constraints);

        l_constraints.gridwidth = 1;
        l_constraints.gridheight= 1;
        l_constraints.gridx     = 0;
        l_constraints.gridy     = 1;
        l_constraints.fill      = GridBagConstraints.BOTH;
        add(new JLabel(RES.getString("LoadSDVToDevice.Download")), l_constraints);

        l_constraints.gridwidth = 1;
        l_constraints.gridheight= 1;
        l_constraints.gridx     = 1;
        l_constraints.gridy     = 1;
        l_constraints.fill      = GridBagConstraints.BOTH;
        add(m_lblDownloadToDevice, l_constraints);

        l_constraints.gridwidth = 1;
        l_constraints.gridheight= 1;
        l_constraints.gridx     = 0;
        l_constraints.gridy     = 2;
        l_constraints.fill      = GridBagConstraints.BOTH;
        add(new JLabel(RES.getString("LoadSDVToDevice.Upload")), l_constraints);

        l_constraints.gridwidth = 1;
        l_constraints.gridheight= 1;
        l_constraints.gridx     = 1;
        l_constraints.gridy     = 2;
        l_constraints.fill      = GridBagConstraints.BOTH;
        add(m_lblUploadFromDevice, l_constraints);
    }

    /**
     * Only clears this page's validated flag; the background work starts from load(int).
     */
    protected void load()
    {
        getSheet().setValidated(this, false);
    }

    @Override
    public void load(int reason)
    {
        // Base handling runs first; the validated flag is cleared afterwards, so the page is
        // unvalidated for every reason, including those that start no worker.
        super.load(reason);

        // reset the validation state of this page:
        getSheet().setValidated(this, false);

        // Only reason 1 starts the background work; other reasons leave the icons unchanged.
        if (1 == reason)
        {
            LOG.log(Level.FINE, "Starting to load SDV to device");
            SwingWorker<Boolean, Integer> l_worker = new SwingWorker<Boolean, Integer>()
            {
                // Step numbers the worker publishes; process maps each one to a single status
                // label.
                private final int LOADSDV            = 1;
                private final int DOWNLOAD_PARAMETERS = 2;
                private final int UPLOAD_PARAMETERS   = 3;

                @Override
                protected Boolean doInBackground() throws Exception
                {
                    return true;
                }

                @Override
                protected void done()
                {
                    // done runs on the event dispatch thread; get throws if doInBackground failed
                    // or the worker was cancelled, so reaching the validation line means success.
                    try
                    {
                        get();

                        getSheet().setValidated(LoadSDVToDevicePage.this, true);
                    }
                    catch (Exception ex)
                    {
                        LOG.log(Level.FINE, "Failed restoring SDV to device ({0})", ex);

                        // Only labels still without an icon get the error icon, so a label already
                        // showing success keeps it.
                        if (m_lblLoadSdvToDevice .getIcon() == null)
                        { setIcon(m_lblLoadSdvToDevice, ICON_ERROR); }

                        if (m_lblDownloadToDevice.getIcon() == null)
                        { setIcon(m_lblDownloadToDevice, ICON_ERROR); }

                        if (m_lblUploadFromDevice.getIcon() == null)
                        { setIcon(m_lblUploadFromDevice, ICON_ERROR); }
                    }
                    finally
                    { setCursor(Cursor.getDefaultCursor()); }
                }

                // Runs on the event dispatch thread with published values batched into one list;
                // numbers other than the three step constants are ignored.
                @Override
                protected void process(List<Integer> steps)
                {
                    super.process(steps);

                    for (Integer l_step : steps)
                    {
                        if (l_step == LOADSDV)
                        {
                            LOG.log(Level.FINE, "Sucessfully loaded SDV to device");
                            setIcon(m_lblLoadSdvToDevice, ICON_SUCCESS);
                        }
                        else if (l_step == DOWNLOAD_PARAMETERS)
                        {
                            LOG.log(Level.FINE, "Sucessfully downloaded writable parameters to device");
                            setIcon(m_lblDownloadToDevice, ICON_SUCCESS);
                        }
                        else if (l_step == UPLOAD_PARAMETERS)
                        {
                            LOG.log(Level.FINE, "Sucessfully uploaded all parameters from device");
                            setIcon(m_lblUploadFromDevice, ICON_SUCCESS);
                        }
                    }
                }
            };

            // schedule worker for asynchronous processing:
            l_worker.execute();
            // The wait cursor stays until the finally block in done restores the default.
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        }
    }

    /**
     * Nothing from this page is written back.
     */
    protected void store()
    {
        // do nothing
    }
}
