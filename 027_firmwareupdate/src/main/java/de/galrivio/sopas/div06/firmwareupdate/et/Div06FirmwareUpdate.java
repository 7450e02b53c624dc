/*
 * Plugs a firmware-update wizard into the download framework. initialize wraps the context's
 * device and connection, builds the shared model, loads its saved preferences and creates the
 * single download page. createPages returns five pages in wizard order, all sharing that model,
 * with the download page last. The sheet adapter changes button state and cancel behaviour only
 * while the download page is active, and finishing writes the model back to preferences. The pages
 * and the adapter rely on fields that are set by initialize and cleared by terminate.
 */
package de.galrivio.sopas.div06.firmwareupdate.et;

import de.galrivio.sopas.dialogs.IPropertyPage;
import de.galrivio.sopas.dialogs.IPropertySheet;
import de.galrivio.sopas.div06.firmwareupdate.model.DeviceAdapter;
import de.galrivio.sopas.div06.firmwareupdate.model.DownloadProcedure;
import de.galrivio.sopas.div06.firmwareupdate.model.FwUpdateModel;
import de.galrivio.sopas.div06.firmwareupdate.model.IConnection;
import de.galrivio.sopas.div06.firmwareupdate.ssp.AbstractVersion;
import de.galrivio.sopas.div06.firmwareupdate.ui.CheckVersionsPage;
import de.galrivio.sopas.div06.firmwareupdate.ui.DeviceInfoPage;
import de.galrivio.sopas.div06.firmwareupdate.ui.DownloadPage;
import de.galrivio.sopas.div06.firmwareupdate.ui.GeneralWarningPage;
import de.galrivio.sopas.div06.firmwareupdate.ui.SelectFilePage;
import de.galrivio.sopas.firmwaredownload.common.FirmwareDownloadBase;
import de.galrivio.sopas.firmwaredownload.common.FirmwareDownloadContext;
import de.galrivio.sopas.firmwaredownload.common.SheetAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Div06FirmwareUpdate extends FirmwareDownloadBase
{
    /** the version of this tool */
    public static final AbstractVersion TOOL_VERSION = AbstractVersion.parse("V1.1.0.0");

    /**
     * Both fields stay null until initialize runs and are reset to null by terminate.
     */
    private FwUpdateModel m_model = null;
    private DownloadPage  m_downloadPage = null;

    /**
     * @see de.galrivio.sopas.firmwaredownload.common.FirmwareDownloadBase#initialize(de.galrivio.sopas.firmwaredownload.common.FirmwareDownloadContext)
     */
    public void initialize(FirmwareDownloadContext context)
    {
        super.initialize(context);
        
        DeviceAdapter l_deviceAdapter = new DeviceAdapter(context.getDevice(), new ConnectionAdapter());
        m_model = new FwUpdateModel(l_deviceAdapter, context.getTask());
        // Preferences are loaded before createPages builds the pages, so every page starts from
        // the stored values.
        m_model.loadFromPrefs();
        
        // Built once and kept in a field so that createPages and the sheet adapter refer to the
        // same instance.
        m_downloadPage = new DownloadPage(m_model, new DownloadProcedure());
    }

    /**
     * @see de.galrivio.sopas.firmwaredownload.common.FirmwareDownloadBase#terminate()
     */
    public void terminate()
    {
        m_downloadPage = null;
        m_model = null;
        super.terminate();
    }

    /**
     * @see de.galrivio.sopas.firmwaredownload.common.FirmwareDownloadBase#createPages()
     */
    public List<IPropertyPage> createPages()
    {
        ArrayList<IPropertyPage> l_pages = new ArrayList<IPropertyPage>();
        l_pages.add(new DeviceInfoPage(m_model));
        l_pages.add(new SelectFilePage(m_model));
        l_pages.add(new CheckVersionsPage(m_model));
        l_pages.add(new GeneralWarningPage(m_model));
        // Adds the stored instance rather than a new page, so the identity checks in the sheet
        // adapter can recognise it as the active page.
        l_pages.add(m_downloadPage);
        
        return l_pages;
    }
    
    /**
     * @see de.galrivio.sopas.firmwaredownload.common.FirmwareDownloadBase#createSheetAdapter()
     */
    public SheetAdapter createSheetAdapter()
    {
        return new SheetAdapter() {
            public boolean isCancelEnabled(IPropertySheet sheet, boolean defaultValue)
            {
                // Compares by reference; on every other page the framework's default value passes
                // through unchanged.
                if (sheet.getActivePage() == m_downloadPage)
                {
                    return m_downloadPage.isCancelEnabled();
                }
                else
                {
                    return defaultValue;
                }
            }

            public boolean isBackEnabled(IPropertySheet sheet, boolean defaultValue)
            {
                if (sheet.getActivePage() == m_downloadPage)
                {
                    // Going back is always disabled once the download page is shown, whatever the
                    // default says.
                    return false;
                }
                else
                {
                    return defaultValue;
                }
            }
            
            public boolean isProceedEnabled(IPropertySheet sheet, boolean defaultValue)
            {
                if (sheet.getActivePage() == m_downloadPage)
                {
                    return m_downloadPage.isProceedEnabled();
                }
                else
                {
                    return defaultValue;
                }
            }
            
            public void doFinish(IPropertySheet sheet)
            {
                // The model is saved before the framework's own finish handling runs.
                m_model.storeToPrefs();
                super.doFinish(sheet);            
            }
            
            public void doCancel(IPropertySheet sheet)
            {
                if (sheet.getActivePage() == m_downloadPage)
                {
                    // If interrupt returns false, the cancel request is dropped and the sheet
                    // stays open; only a successful interrupt lets cancellation reach the
                    // framework.
                    if (!m_downloadPage.interrupt())
                    {
                        return;
                    }
                }
                
                super.doCancel(sheet);
            }
        };
    }
    
    /**
     * Each method asks getContext() for the connection at call time instead of keeping a
     * reference, so calls always go to the connection the context currently holds.
     */
    private final class ConnectionAdapter implements IConnection
    {
        ConnectionAdapter()
        {
        }
        
        public void goOnline() throws IOException
        {
            getContext().getConnection().goOnline();
        }
        public void goOffline() throws IOException
        {
            getContext().getConnection().goOffline();
        }
        public String getConnectInfo()
        {
            return getContext().getConnection().getConnectInfo();
        }
    }
}
