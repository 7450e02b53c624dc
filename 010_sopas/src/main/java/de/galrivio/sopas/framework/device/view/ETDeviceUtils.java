package de.galrivio.sopas.framework.device.view;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.framework.device.model.api.ICoreDevice;
import de.galrivio.sopas.framework.sdd.provider.DefaultLegacyDescriptionProvider;
import de.galrivio.sopas.framework.sudd.SUddParser;
import de.galrivio.sopas.framework.sudd.cid.RestoreConfiguration;
import de.galrivio.sopas.framework.sudd.vid.VidInfo;
import de.galrivio.sopas.framework.sudd.vid.devicepages.DevicePageInfo;
import de.galrivio.sopas.zero.api.ZAException;

import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Util functions and classes for handling device visualisation
 */
class ETDeviceUtils
{

    private static final Logger LOG = Logger.getLogger(ETDeviceUtils.class.getName());

    /**
     * Creates a device visualization for the given device depending on the DriverType
     *
     * @param device device to visualize
     * @return the {@link IDeviceUI} object for the given device
     */
    static IDeviceUI createDeviceUI(ICoreDevice device,
            DefaultLegacyDescriptionProvider legacyDescriptionProvider)
            throws ETDeviceException
    {
        // Any driver type other than those listed gets a GeneratedVisualisation. A null driver
        // type throws NullPointerException at the switch.
        switch (device.getDriverType())
        {
            case INTERPRETED_SUDD:
                try
                {
                    SUddParser l_sUddParser = null;
                    InputStream l_sudd = device.getSddAccess().openEncryptedUdd();
                    // The encrypted UDD stream is parsed here, so parse errors surface now as
                    // ETDeviceException rather than later from the returned UI.
                    l_sUddParser = new SUddParser(l_sudd, device.getVariantFilter());
                    return new InterpretedVisualisation(l_sUddParser);
                }
                catch (ZAException e)
                {
                    throw new ETDeviceException("Error while parsing the SUDD.", e);
                }

            // IDEFIX and SYSTEM share the class-name lookup from the SDD properties.
            case IDEFIX:
            case SYSTEM:
                try
                {
                    // A missing key yields null, which is stored as a null class name.
                    String l_deviceModelClassName = device.getSddAccess().getProperties().get("dfxmodel");
                    String l_deviceWindowClassName = device.getSddAccess().getProperties().get("dfxwindow");
                    return new IdefixVisualisation(l_deviceModelClassName, l_deviceWindowClassName);
                }
                catch (ZAException e)
                {
                    throw new ETDeviceException("Error while loading the contract CID property.", e);
                }

            default:
                return new GeneratedVisualisation();
        }

    }

    // ///////////////////////////////////////////////////////////////////
    // Device specific code
    // ///////////////////////////////////////////////////////////////////

    /**
     * Checks if the given core device has a LocationName variable
     *
     * @param coreDevice device to check the LocationName variable for
     * @return true if a LocationName variable exists, false otherwise
     */
    static boolean hasLocationName(ICoreDevice coreDevice)
    {
        // Returns true only when SopasInfo exists, has a LocationNameExists child and that flag is
        // true. Every other case, including a failed read, gives false.
        IDAVariable l_varSopasInfo = coreDevice.getVariable("SopasInfo");
        if (l_varSopasInfo != null)
        {
            try
            {
                // Reads the variable from the device, so every call costs a device access.
                IDANode l_nodeSopasInfo = l_varSopasInfo.read();
                IDANode l_nodeExists = l_nodeSopasInfo.getChild("LocationNameExists");
                if (l_nodeExists == null)
                {
                    return false;
                }
                boolean l_exists = l_nodeExists.getBoolean();
                if (l_exists)
                {
                    return true;
                }
                LOG.log(Level.FINE, "No LocationName exists for device.");
                return false;
            }
            catch (DAException e)
            {
                // A failed read is treated as "no LocationName" rather than passed on.
                LOG.log(Level.FINER, "Could not determine LocationName.");
            }

        }
        return false;
    }

    /**
     * For the given core device it returns the maximum string length for the LocationName variable.
     * Make sure the core device has a LocationName variable (see {@link #hasLocationName(ICoreDevice)}) before calling
     * this method
     *
     * @param coreDevice
     * @return -1 if no LocationName variable exists, the max string length of the LocationName variable otherwise
     */
    static int getLocationNameMaxValue(ICoreDevice coreDevice)
    {
        // Calls hasLocationName itself, so callers need not check first; this reads SopasInfo
        // again.
        if (!hasLocationName(coreDevice))
        {
            return -1;
        }
        IDAVariable l_locNameVar = coreDevice.getVariable("LocationName");
        try
        {
            // The maximum length comes from the string attributes of a freshly created value. A
            // variable without string attributes throws DAInvalidTypeException and maps to -1.
            return l_locNameVar.createValue().getStringAttributes().getMaxLength();
        }
        catch (DAInvalidTypeException e)
        {
            // should not happen, return -1
            return -1;
        }
    }

    // ///////////////////////////////////////////////////////////////////
    // Private IUI impl classes
    // ///////////////////////////////////////////////////////////////////

    private static class GeneratedVisualisation implements IDeviceUI
    {

        /**
         * Fallback for all other driver types: no VID info, no pages, no restore config and no
         * class names.
         */
        @Override
        public VidInfo getVidInfo()
        {
            // not used, return null
            return null;
        }

        public List<RestoreConfiguration> getBackupRestoreConfig()
        {
            // not SUDD, no restore
            return Collections.emptyList();
        }

        public Map<String, DevicePageInfo> getDevicePageInfos()
        {
            // not SUDD, no pages
            return Collections.emptyMap();
        }

        public String getDeviceWindowBaseClassName()
        {
            // not Idefix, no window name available
            return null;
        }

        @Override
        public String getDeviceModelBaseClassName()
        {
            // not Idefix, no model name available
            return null;
        }

    }

    private static class IdefixVisualisation implements IDeviceUI
    {

        private final String m_deviceWindowClassName;
        private final String m_deviceModelClassName;

        /**
         * Arguments are model first, then window, matching the call in createDeviceUI. This is the
         * reverse of the field declaration order.
         */
        private IdefixVisualisation(String deviceModelClassName,
                String deviceWindowClassName)
        {
            this.m_deviceModelClassName = deviceModelClassName;
            this.m_deviceWindowClassName = deviceWindowClassName;
        }

        @Override
        public VidInfo getVidInfo()
        {
            // not used, return null
            return null;
        }

        public List<RestoreConfiguration> getBackupRestoreConfig()
        {
            // not SUDD, no restore
            return Collections.emptyList();
        }

        public Map<String, DevicePageInfo> getDevicePageInfos()
        {
            // not SUDD, no pages
            return Collections.emptyMap();
        }

        public String getDeviceWindowBaseClassName()
        {
            return m_deviceWindowClassName;
        }

        @Override
        public String getDeviceModelBaseClassName()
        {
            return m_deviceModelClassName;
        }
    }

    /**
     * Serves SUDD data from a parser that has already read the whole UDD in createDeviceUI.
     */
    private static class InterpretedVisualisation implements IDeviceUI
    {

        private final SUddParser m_sUddParser;

        private InterpretedVisualisation(SUddParser suddParser)
        {
            m_sUddParser = suddParser;
        }

        @Override
        public VidInfo getVidInfo()
        {
            return m_sUddParser.getVidInfo();
        }

        public List<RestoreConfiguration> getBackupRestoreConfig()
        {
            return m_sUddParser.getBackupRestoreConfig();
        }

        public Map<String, DevicePageInfo> getDevicePageInfos()
        {
            // Page infos are taken from the parsed VID info, so they depend on the parser
            // providing one.
            return getVidInfo().getDevicePageInfos();
        }

        public String getDeviceWindowBaseClassName()
        {
            // not Idefix, no window name available
            return null;
        }

        @Override
        public String getDeviceModelBaseClassName()
        {
            // not Idefix, no name available
            return null;
        }
    }

}
