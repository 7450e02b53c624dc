/*
 * Toolbar view of the device catalog whose buttons forward to the DeviceCatalog. Its add and
 * expand/collapse buttons are disabled through bindings that the catalog supplies. On construction
 * it registers itself with the device database from the application context, so each
 * databaseUpdated callback starts a new background check for online SDD updates. That check posts
 * a status bar hint that opens the management wizard in update mode, and clears the hint once no
 * update is available. askForSDDDownload separately offers the install wizard when the database
 * holds no devices at all.
 */
package de.galrivio.sopas.et.view.catalog;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.et.view.catalog.management.DeviceCatalogWizardStartingMode;
import de.galrivio.sopas.etlogic.StatusBarMessageEvent;
import de.galrivio.sopas.eventbus.EventBus;
import de.galrivio.sopas.framework.sdd.database.IDeviceDatabase;
import de.galrivio.sopas.framework.sdd.database.IDeviceDatabaseListener;
import de.galrivio.sopas.framework.sdd.database.Ident;
import de.galrivio.sopas.modulecatalog.update.sdd.CachedSDDUpdate;
import de.galrivio.sopas.one.fx.controls.glyphfont.FontAwesomeGlyphs;
import de.galrivio.sopas.one.fx.controls.glyphfont.GlyphIcon;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.dialog.DialogOption;
import de.galrivio.sopas.one.toolkit.fx.dialog.MessageBox;
import de.galrivio.sopas.resources.ResourceDriver;
import de.galrivio.sopas.zero.utils.GlobalExecutor;

import java.io.IOException;
import java.util.List;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;

/**
 * ToolBar of the device catalog with 'Add to Project', management, expand and collapse buttons
 */
public class DeviceCatalogToolbar extends AnchorPane implements IDeviceDatabaseListener
{
    /**
     * Runs on a daemon thread through GlobalExecutor and reaches the status bar only through
     * EventBus posts.
     */
    private class OnlineUpdateCheck implements Runnable
    {
        @Override
        public void run()
        {
            CachedSDDUpdate l_sddUpdate = AppContext.getBean("CachedSDDUpdate", CachedSDDUpdate.class);
            if (l_sddUpdate.isUpdateAvailable())
            {
                // The flag is set before posting, so a later check knows a hint is on screen and
                // must be cleared.
                m_hintCurrentlyVisible = true;
                // The action lambda lets a click on the hint open the management wizard in
                // START_UPDATE mode.
                EventBus.post(new StatusBarMessageEvent(StatusBarMessageEvent.Location.RIGHT, new GlyphIcon(FontAwesomeGlyphs.CLOUD_DOWNLOAD),
                        RESOURCES.getString("management.update.available"),
                        () -> m_deviceCatalog.openManagementWizard(DeviceCatalogWizardStartingMode.START_UPDATE)));
            } else if (m_hintCurrentlyVisible)
            {
                // An empty message with no icon and no action replaces the hint. It is posted only
                // when this instance had shown a hint, so repeated checks without updates post
                // nothing.
                EventBus.post(new StatusBarMessageEvent(StatusBarMessageEvent.Location.RIGHT, null, "", null));
                m_hintCurrentlyVisible = false;
            }
        }
    }

    /**
     * Whether this toolbar has put an update hint into the status bar; it is written by the
     * background check.
     */
    private boolean m_hintCurrentlyVisible;

    private static final ResourceDriver RESOURCES = ResourceDriver.getResourceDriver(DeviceCatalogToolbar.class);

    @FXML
    private Button addToProjectBtn;

    @FXML
    private Button management;

    @FXML
    private Button expandAllButton;

    @FXML
    private Button collapseAllButton;

    @FXML
    private StackPane updateHint;

    private final DeviceCatalog m_deviceCatalog;
    private final Tooltip m_managementTooltip;

    /**
     * Creates a new toolbar.
     * 
     * @param deviceCatalog the parent device catalog
     */
    public DeviceCatalogToolbar(final DeviceCatalog deviceCatalog)
    {
        try
        {
            // Loads the FXML with this object as both root and controller, which injects the @FXML
            // fields used just below. A load failure is rethrown unchecked.
            FXUtil.loadFXML(this, this);
        } catch (IOException l_ex)
        {
            throw new RuntimeException(l_ex);
        }
        m_deviceCatalog = deviceCatalog;

        addToProjectBtn.disableProperty().bind(m_deviceCatalog.addEnabledBinding());
        // Expand and collapse share the same enable state, taken from the catalog.
        expandAllButton.disableProperty().bind(m_deviceCatalog.addExpandableBinding());
        collapseAllButton.disableProperty().bind(m_deviceCatalog.addExpandableBinding());
        m_managementTooltip = new Tooltip(RESOURCES.getString("management.tooltip.normal"));
        management.setTooltip(m_managementTooltip);

        // Because of this registration, every database update, including one after a drag-and-drop
        // install, triggers startOnlineUpdateCheck.
        deviceDatabase().addDatabaseListener(this);
    }

    @FXML
    public void doAddToProject(ActionEvent event)
    {
        m_deviceCatalog.addSelectedDevices();
    }

    @FXML
    public void onExpandAll(ActionEvent event)
    {
        m_deviceCatalog.onExpandAll();
    }

    @FXML
    public void onCollapseAll(ActionEvent event)
    {
        m_deviceCatalog.onCollapseAll();
    }

    public void askForSDDDownload(final Stage owner)
    {
        // Boolean.getBoolean reads a JVM system property, so starting with
        // -Dignore.sdd.download.check=true skips this prompt.
        if (Boolean.getBoolean("ignore.sdd.download.check"))
        {
            return;
        }

        List<Ident> l_availableIdents = deviceDatabase().getAvailableIdents();
        // The prompt appears only when the database has no device idents at all.
        if (l_availableIdents.isEmpty())
        {
            String l_strMessage = RESOURCES.getString("check.sdddownload.message");
            String l_strSilentId = "check.sdddownload";
            String l_dialogTitle = RESOURCES.getString("check.sdddownload.title");
            // A 450 by 200 yes/no question without a cancel button, tied to the given owner stage
            // and registered under the silent id check.sdddownload.
            DialogOption l_installDevices = MessageBox.QuestionBuilder.create().size(450, 200).dialogTitle(l_dialogTitle).title(l_dialogTitle).message(l_strMessage)
                    .silent(l_strSilentId).hideCancel().owner(owner).build().showModal();
            // Any answer other than YES leaves the catalog as it is.
            if (DialogOption.YES.equals(l_installDevices))
            {
                m_deviceCatalog.openManagementWizard(DeviceCatalogWizardStartingMode.START_INSTALL);
            }
        }
    }

    @FXML
    public void openManagement(ActionEvent event)
    {
        m_deviceCatalog.openManagementWizard(DeviceCatalogWizardStartingMode.DEFAULT);
    }

    public void startOnlineUpdateCheck()
    {
        // Returns at once while the check runs in the background.
        GlobalExecutor.submitAsDaemon(new OnlineUpdateCheck());
    }

    @Override
    public void databaseUpdated()
    {
        startOnlineUpdateCheck();
    }

    private IDeviceDatabase deviceDatabase()
    {
        return AppContext.getBean("DeviceDatabase", IDeviceDatabase.class);
    }

}
