/*
 * Web UI feature tagged WEB_UI that also carries a local port, 8080 until changed and limited to 1
 * through 65535 by its setter, and a SopasJS object that is null until set and handed back as
 * stored.
 */
package de.galrivio.sopas.etlogic.modelcontext;

import de.galrivio.sopas.idefix.model.api.feature.DFXWebUi;
import de.galrivio.sopas.idefix.model.api.feature.IDFXWebUiParameter;

import javafx.util.Callback;

/**
 * Web UI feature.<p>
 *
 */
public class WebUiFeature extends FeatureImpl<IDFXWebUiParameter, DFXWebUi> {
    
    private int m_port = 8080;
    
    private SopasJS m_sopasJS;

    public WebUiFeature(Callback<IDFXWebUiParameter, DFXWebUi> a_deviceCallback) {
        super(a_deviceCallback,FeatureType.WEB_UI);
    }

    /**
     * Accepts 1 through 65535; 0, a negative value or 65536 throws IllegalArgumentException and
     * keeps the previous port.
     */
    public void setLocalPort(int a_port) {
        if(a_port > 0 && a_port <= 65535) {
            m_port = a_port;
        } else {
            throw new IllegalArgumentException("Port must be in between 1 and 65535!");
        }
    }
    
    public int getLocalPort() {
        return m_port;
    }
    
    public void setSopasJS(SopasJS a_commands) {
        m_sopasJS = a_commands;
    }
    
    public SopasJS getSopasJS() {
        return m_sopasJS;
    }
}
