package de.galrivio.sopas.et.view.catalog;

import de.galrivio.sopas.et.view.catalog.management.DeviceCatalogWizardStartingMode;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;

import java.io.IOException;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.layout.AnchorPane;

/**
 * Notice panel of the {@link DeviceCatalog} that offers to install devices.
 */
public class DeviceCatalogNotice extends AnchorPane
{

    private final DeviceCatalog m_deviceCatalog;

    /**
     * Creates a new instance.
     * 
     * @param deviceCatalog the {@link DeviceCatalog}.
     */
    public DeviceCatalogNotice(final DeviceCatalog deviceCatalog)
    {
        // Loading must succeed before the panel is usable; an IOException is rethrown unchecked,
        // so construction fails.
        try
        {
            FXUtil.loadFXML(this, this);
        } catch (IOException l_exception)
        {
            throw new RuntimeException(l_exception);
        }

        m_deviceCatalog = deviceCatalog;
    }

    /**
     * Opens the management wizard to install new devices.
     * 
     * @param event the {@link ActionEvent}.
     */
    @FXML
    public void install(ActionEvent event)
    {
        // Unlike the menu's DEFAULT mode, this opens the wizard directly in install mode.
        m_deviceCatalog.openManagementWizard(DeviceCatalogWizardStartingMode.START_INSTALL);
    }
}
