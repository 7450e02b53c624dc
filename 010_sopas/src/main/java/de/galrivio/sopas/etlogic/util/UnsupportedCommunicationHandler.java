package de.galrivio.sopas.etlogic.util;

import de.galrivio.sopas.etlogic.scanwizard.commcomponents.CommunicationComponent;
import de.galrivio.sopas.etlogic.spc.ETSettings;
import de.galrivio.sopas.one.toolkit.fx.MultiCheckSelectableList;
import de.galrivio.sopas.scl.Settings;
import de.galrivio.sopas.zero.api.scan.settings.ScanSettings;

import java.util.List;

/**
 * This class provides methods to detect the use of unsupported communication settings and to filter unsupported
 * communication settings.
 */
public class UnsupportedCommunicationHandler
{
    //==================================================================================================================
    // ATTRIBUTES
    //==================================================================================================================

    private UnsupportedConnectionSettingsHandler            m_unsupportedConnectionSettingsHandler           = new UnsupportedConnectionSettingsHandler();
    /**
     * Each handler is created eagerly, so every call works without any setter being used; the
     * setters below only swap them.
     */
    private UnsupportedScanSettingsHandler                  m_unsupportedScanSettingsHandler                 = new UnsupportedScanSettingsHandler();
    private UnsupportedCommunicationComponentHandler        m_unsupportedCommunicationComponentHandler       = new UnsupportedCommunicationComponentHandler();

    //==================================================================================================================
    // PUBLIC INTERFACE
    //==================================================================================================================

    /**
     * This will check if the given SCT file contains unsupported communication settings.
     *
     * @param settings The ET settings coming from the SCT file
     * @return True if unsupported communication settings have been used.
     */
    public boolean containsUnsupportedCommunications( ETSettings settings )
    {
        // Checks every device of the file; the overload below checks a single connection setting.
        return m_unsupportedConnectionSettingsHandler.containsUnsupportedConnectionSettings( settings );
    }

    /**
     * This will check if the given settings contains unsupported communication settings.
     *
     * @param settings Settings coming from the SDD
     * @return True if unsupported communication settings have been used.
     */
    public boolean containsUnsupportedCommunications( Settings settings )
    {
        // Applies the same type rule as the ETSettings overload, but to one setting and with no
        // device list involved.
        return m_unsupportedConnectionSettingsHandler.isUnsupportedConnectionSetting( settings );
    }

    /**
     * This will remove unsupported communication settings from ET settings.
     *
     * @param settings The settings where unsupported communications shall be removed
     * @return The new ET settings
     */
    public ETSettings removeUnsupportedCommunications( ETSettings settings )
    {
        // May return the same ETSettings instance when nothing had to be filtered.
        return m_unsupportedConnectionSettingsHandler.removeUnsupportedConnectionSettings( settings );
    }

    /**
     * This will remove unsupported scan settings from the given settings.
     *
     * @param settings The current settings
     * @return The new settings where unsupported settings are removed.
     */
    public List<ScanSettings> removeUnsupportedCommunications( List<ScanSettings> settings )
    {
        // Which of these overloads runs is chosen from the argument's compile-time type, so the
        // list must be declared as List<ScanSettings> to reach the scan-settings handler.
        return m_unsupportedScanSettingsHandler.removeUnsupportedScanSettings( settings );
    }

    /**
     * This will remove unsupported communication components from the given list of com components.
     *
     * @param components The list of available communication components.
     * @return The new list with supported communication components.
     */
    public MultiCheckSelectableList<CommunicationComponent> removeUnsupportedCommunications( MultiCheckSelectableList<CommunicationComponent> components )
    {
        // Delegates the whole list; the result is whatever the component handler returns.
        return m_unsupportedCommunicationComponentHandler.removeUnsupportedCommunicationComponents( components );
    }

    /**
     * Replaces the delegate for all later calls on this instance.
     */
    public void setUnsupportedConnectionSettingsHandler( UnsupportedConnectionSettingsHandler unsupportedConnectionSettingsHandler )
    {
        m_unsupportedConnectionSettingsHandler = unsupportedConnectionSettingsHandler;
    }

    /**
     * Replaces the delegate for all later calls on this instance.
     */
    public void setUnsupportedScanSettingsHandler( UnsupportedScanSettingsHandler unsupportedScanSettingsHandler )
    {
        m_unsupportedScanSettingsHandler = unsupportedScanSettingsHandler;
    }

    /**
     * Replaces the delegate for all later calls on this instance.
     */
    public void setUnsupportedCommunicationComponentHandler( UnsupportedCommunicationComponentHandler unsupportedCommunicationComponentHandler )
    {
        m_unsupportedCommunicationComponentHandler = unsupportedCommunicationComponentHandler;
    }
}
