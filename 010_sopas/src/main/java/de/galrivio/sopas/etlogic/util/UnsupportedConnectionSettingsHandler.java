package de.galrivio.sopas.etlogic.util;

import de.galrivio.sopas.etlogic.spc.ETDeviceInfo;
import de.galrivio.sopas.etlogic.spc.ETSettings;
import de.galrivio.sopas.scl.Settings;
import de.galrivio.sopas.scl.talrevia.TalreviaSettings;
import de.galrivio.sopas.scl.talrevia.TalreviaTCPSettings;
import de.galrivio.sopas.scl.hiperface.HiperfaceSettings;
import de.galrivio.sopas.sopaset.IBitnessRetriever;
import de.galrivio.sopas.sopaset.RuntimeInfo;

import java.util.List;

/**
 * This class will perform checks on SCT files and deployments to detect and remove connection settings that are
 * unsupported with the current bitness.
 */
public class UnsupportedConnectionSettingsHandler
{

    //==================================================================================================================
    // ATTRIBUTES
    //==================================================================================================================

    private IBitnessRetriever m_bitnessRetriever = RuntimeInfo::getBitness;

    //==================================================================================================================
    // PUBLIC INTERFACE
    //==================================================================================================================

    /**
     * This will check incoming and outgoing communication settings of devices.
     *
     * @param settings The new project settings from the newly loaded SCT file.
     * @return True if unsupported settings are detected.
     */
    public boolean containsUnsupportedConnectionSettings( ETSettings settings )
    {
        List<ETDeviceInfo> l_devices = settings.getDevices();

        // A null or empty device list is reported as supported without querying the bitness.
        if( l_devices != null && !l_devices.isEmpty() )
        {
            String l_bitness = m_bitnessRetriever.getBitness();

            // Only a bitness of exactly "64" triggers the check; any other value counts as fully
            // supported.
            if( l_bitness.equals( "64" ) )
            {
                return checkFor64BitUnsupportedConnectionSettings( l_devices );
            }
        }
        return false;
    }

    /**
     * This will check if the given connection setting is of an unsupported type.
     *
     * @param settings The connection setting.
     * @return True if the connection setting is not supported.
     */
    public boolean isUnsupportedConnectionSetting( Settings settings )
    {
        String l_bitness = m_bitnessRetriever.getBitness();

        // Any bitness other than "64" means every setting type is accepted.
        if( l_bitness.equals( "64" ) )
        {
            return checkIfUsingUnsupportedSettings( settings );
        }

        return false;
    }

    private boolean checkFor64BitUnsupportedConnectionSettings( List<ETDeviceInfo> deviceInfo )
    {
        boolean l_usesUnsupportedSettings = false;

        // The OR short-circuits once a hit is found, so later devices are still visited but no
        // longer checked.
        for( ETDeviceInfo i : deviceInfo )
        {
            Settings l_settings = i.getSettings();
            l_usesUnsupportedSettings = l_usesUnsupportedSettings || checkIfUsingUnsupportedSettings( l_settings );
        }

        return l_usesUnsupportedSettings;
    }

    private boolean checkIfUsingUnsupportedSettings( Settings settings )
    {
        // A device without settings never counts as unsupported.
        if( settings == null )
        {
            return false;
        }
        // Hiperface, Talrevia and TalreviaTCP settings, including subclasses through instanceof, are
        // the unsupported types; every other type passes.
        boolean l_isSettingsNotColaOrHttp = !(settings instanceof HiperfaceSettings);
        if( l_isSettingsNotColaOrHttp )
        {
            l_isSettingsNotColaOrHttp = !(settings instanceof TalreviaSettings);
        }
        if( l_isSettingsNotColaOrHttp )
        {
            l_isSettingsNotColaOrHttp = !(settings instanceof TalreviaTCPSettings);
        }

        // Inverted, so true means the setting is one of the three types above.
        return !l_isSettingsNotColaOrHttp;
    }

    /**
     * This method will remove all detected unsupported settings from the given settings. These settings
     * will be removed matching the current bitness.
     *
     * @param settings The loaded settings from the deployed SCT file.
     * @return The settings prepared for the current bitness.
     */
    public ETSettings removeUnsupportedConnectionSettings( ETSettings settings )
    {
        // Starts as the given instance, so the caller gets the same object back unless the 64-bit
        // branch runs.
        ETSettings l_etSettings = settings;
        List<ETDeviceInfo> l_devices = settings.getDevices();

        if( l_devices != null && !l_devices.isEmpty() )
        {
            String l_bitness = m_bitnessRetriever.getBitness();

            if( l_bitness.equals( "64" ) )
            {
                l_devices = remove64BitUnsupportedConnectionSettings( l_devices );
                // Only the device list changes; view type, project view settings and project
                // settings are carried over.
                l_etSettings = new ETSettings(
                        settings.getViewType(),
                        l_devices,
                        settings.getProjectViewSettings(),
                        settings.getProjectSettings() );
            }
        }

        return l_etSettings;
    }

    private List<ETDeviceInfo> remove64BitUnsupportedConnectionSettings( List<ETDeviceInfo> devices )
    {
        List<ETDeviceInfo> l_devices = devices;

        // The given list and its device objects are changed in place rather than copied; a device
        // keeps its position and only loses its settings.
        for( int i = 0; i < l_devices.size(); i++ )
        {
            ETDeviceInfo l_device = l_devices.get( i );
            Settings l_settings = l_device.getSettings();

            l_settings = removeSettingsIfNotUsingColaOrHttp( l_settings );

            l_device.setSettings( l_settings );
            l_devices.set( i, l_device );
        }

        return l_devices;
    }

    /**
     * Returns null for an unsupported type, so a filtered device ends up with no settings instead
     * of being dropped from the list.
     */
    private Settings removeSettingsIfNotUsingColaOrHttp( Settings settings )
    {
        if( settings == null )
        {
            return settings;
        }

        boolean l_isSettingInvalid = checkIfUsingUnsupportedSettings( settings );
        if( l_isSettingInvalid )
        {
            return null;
        }

        return settings;
    }

    public void setBitnessRetriever( IBitnessRetriever retriever )
    {
        m_bitnessRetriever = retriever;
    }
}
