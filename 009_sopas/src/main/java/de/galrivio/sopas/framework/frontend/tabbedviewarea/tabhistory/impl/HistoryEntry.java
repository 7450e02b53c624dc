package de.galrivio.sopas.framework.frontend.tabbedviewarea.tabhistory.impl;

import de.galrivio.sopas.framework.frontend.devicepage.DevicePageIdent;

/**
 * HistoryEntry for the Tab History.
 */
public class HistoryEntry {

    private final DevicePageIdent m_ident;
    /**
     * Null until setControlName is called; it is the only mutable field, and the ident stays
     * fixed.
     */
    private String m_controlName;
    
    /**
     * Constructor.
     * @param ident device page ident
     */
    public HistoryEntry (final DevicePageIdent ident) {
        m_ident = ident;
        m_controlName = null;
    }
    
    /**
     * Get device page ident
     * @return device page ident
     */
    public DevicePageIdent getIdent() { return m_ident; }
    
    /**
     * Get control name. Can be null, if no control is available.
     * @return control name
     */
    public String getControlName() { return m_controlName; }

    /**
     * Set control name.
     * @param controlName control name
     */
    public void setControlName(final String controlName) { m_controlName = controlName; }

}
