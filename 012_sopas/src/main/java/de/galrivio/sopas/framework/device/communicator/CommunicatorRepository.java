/*
 * Shares one SCLCommunicator per connection Settings, keyed by Settings equality in a HashMap.
 * Each communicator carries a MultiDescriptionProvider that maps hub addresses to description
 * providers. obtainCommunicator creates the communicator on first use, registers Cola connections
 * with the comm log manager and adds the hub mapping. releaseCommunicator removes the mapping and
 * drops the communicator once it has no device communicators left. The query methods scan the same
 * map to report device lists and online state.
 */
package de.galrivio.sopas.framework.device.communicator;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.framework.device.communicator.commlog.CommLogManager;
import de.galrivio.sopas.scl.ColaUSBSettings;
import de.galrivio.sopas.scl.DescriptionProvider;
import de.galrivio.sopas.scl.IDeviceInfo;
import de.galrivio.sopas.scl.Settings;
import de.galrivio.sopas.scl.SettingsComparator;
import de.galrivio.sopas.scl.iolink.IOLinkSettings;
import de.galrivio.sopas.zero.api.scan.DeviceInfoProvider;
import de.galrivio.sopas.zero.api.scan.settings.IOLinkScanSettings;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

public class CommunicatorRepository extends DeviceInfoProvider
{

    private static final Logger LOG = Logger.getLogger(CommunicatorRepository.class.getName());

    private final Map<Settings, SCLCommunicator> m_communicators = new HashMap<Settings, SCLCommunicator>();


    /**
     * Uses 0 additional transport milliseconds.
     */
    SCLCommunicator obtainCommunicator(Settings aSettings, List<Integer> aHubAddress, DescriptionProvider aDescriptionProvider)
    {
        return obtainCommunicator(aSettings, aHubAddress, aDescriptionProvider, 0);
    }

    /**
     * aAdditionalTransportMilliseconds only takes effect when a new communicator is created; an
     * existing one for equal settings is returned unchanged.
     */
    SCLCommunicator obtainCommunicator(Settings aSettings, List<Integer> aHubAddress, DescriptionProvider aDescriptionProvider, int aAdditionalTransportMilliseconds)
    {
        SCLCommunicator l_communicator = m_communicators.get(aSettings);
        if (l_communicator == null)
        {
            MultiDescriptionProvider l_mdp = new MultiDescriptionProvider();
            SclConnectionFactory l_scf = new SclConnectionFactory(l_mdp);
            l_communicator = new SCLCommunicator(l_scf, aSettings, aAdditionalTransportMilliseconds);
            CommLogManager l_commLogManager = AppContext.getBean("commLogManager", CommLogManager.class);
            // Only Cola connections are registered with the comm log manager, matching the
            // conditional removal in releaseCommunicator.
            if (l_communicator.getConnection().isColaConnection())
            {
                l_commLogManager.addObservable(l_communicator.getConnection().toColaConnection());
            }
            m_communicators.put(aSettings, l_communicator);
        }

        // A null hub address is stored under the empty list key.
        if (aHubAddress == null)
        {
            aHubAddress = Collections.emptyList();
        }
        // A second provider for the same hub address replaces the first one.
        l_communicator.getConnectionFactory().getMultiDescriptionProvider().getDescriptionProviders().put(aHubAddress, aDescriptionProvider);

        return l_communicator;
    }

    /**
     * aSettings must already have been passed to obtainCommunicator, because the lookup result is
     * dereferenced without a null check.
     */
    void releaseCommunicator(Settings aSettings, List<Integer> aHubAddress, DescriptionProvider aDescriptionProvider)
    {
        SCLCommunicator l_communicator = m_communicators.get(aSettings);
        l_communicator.getConnectionFactory().getMultiDescriptionProvider().getDescriptionProviders().remove(aHubAddress);
        // Whether the communicator is dropped depends on its remaining device communicators, not
        // on how many hub mappings remain.
        if (l_communicator.getDeviceCommunicators().isEmpty())
        {
            CommLogManager l_commLogManager = AppContext.getBean("commLogManager", CommLogManager.class);
            if (l_communicator.getConnection().isColaConnection())
            {
                l_commLogManager.removeObservable(l_communicator.getConnection().toColaConnection());
            }
            m_communicators.remove(aSettings);
        }
    }

    /**
     * Matches settings with SettingsComparator instead of map equality and uses the first entry
     * that compares as 0. Returns null if nothing matches, the communicator is offline or listing
     * throws IOException.
     */
    public List<IDeviceInfo> getDeviceInfos(Settings aSettings, boolean aRecursive)
    {
        SCLCommunicator l_sclCommunicator = null;
        for (Settings l_communicatorSettings : m_communicators.keySet())
        {
        	int l_compare = new SettingsComparator().compare(l_communicatorSettings, aSettings);
            if (l_compare == 0)
            {
                l_sclCommunicator = m_communicators.get(l_communicatorSettings);
                break;
            }
        }
        if (l_sclCommunicator != null && l_sclCommunicator.isOnline())
        {
            try
            {
                return l_sclCommunicator.listDevices(aRecursive);
            }
            catch (IOException e)
            {
            	LOG.warning("Could not list devices for: " + aSettings + " Exception: " + e.getMessage());
            }
        }
        return null;
    }

    /**
     * True if any online Cola USB communicator has exactly this device path.
     */
    public boolean isUSBDeviceOnlineInProject(String aDevicePath)
    {
        for (Settings l_communicatorSettings : m_communicators.keySet())
        {
            if (l_communicatorSettings.isColaVariant() && l_communicatorSettings.toColaVariant().isColaUSBVariant())
            {
                ColaUSBSettings l_colaUSBVariant = l_communicatorSettings.toColaVariant().toColaUSBVariant();
                if (aDevicePath.equals(l_colaUSBVariant.getUSBDevicePath()))
                {
                    if (m_communicators.get(l_communicatorSettings).isOnline())
                    {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * True if an online IO-Link communicator has the same connection type and an equal connection
     * string.
     */
    public boolean isIOLinkDeviceOnlineInProject(IOLinkScanSettings aIOLinkDevice)
    {
        for (Settings l_communicatorSettings : m_communicators.keySet())
        {
            if (l_communicatorSettings.isIOLinkVariant())
            {
                IOLinkSettings l_IOLinkSettings = l_communicatorSettings.toIOLinkVariant();
                if (aIOLinkDevice.getConnectionType() == l_IOLinkSettings.getConnectionID().getConnectionType()
                		&& aIOLinkDevice.getConnectionString().equals(l_IOLinkSettings.getConnectionID().getConnectionString()))
                {
                    if (m_communicators.get(l_communicatorSettings).isOnline())
                    {
                        return true;
                    }
                }
            }
        }
        return false;
    }

}
