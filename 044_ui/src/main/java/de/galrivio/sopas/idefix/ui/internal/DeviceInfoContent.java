/*
 * Builds a pane from FXML, then shows the device ident name and version from the given properties
 * in two labels. The labels are only set by FXML injection, so they are read after loading.
 */
package de.galrivio.sopas.idefix.ui.internal;

import de.galrivio.sopas.idefix.binding.api.IDFXDeviceProperties;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.IOException;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;

/**
 * Content showing the device ident name and version, loaded from FXML.
 */
public class DeviceInfoContent extends AnchorPane
{
    private final IDFXDeviceProperties m_deviceProperties;
    
    @FXML
    Label deviceinfoName;
    @FXML
    Label deviceinfoVersion;

    @SuppressFBWarnings("UR_UNINIT_READ")
    public DeviceInfoContent(final IDFXDeviceProperties deviceProperties)
    {
        super();

        m_deviceProperties = deviceProperties;

        try
        {
            FXUtil.loadFXML(this, this);
        }
        catch (IOException l_exception)
        {
            // A load failure is rethrown unchecked, so construction fails instead of leaving the
            // labels unset.
            throw new RuntimeException(l_exception);
        }
        
        this.deviceinfoName.setText(m_deviceProperties.getDeviceIdentName());
        this.deviceinfoVersion.setText(m_deviceProperties.getDeviceIdentVersion());
    }
}
