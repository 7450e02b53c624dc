/*
 * Finds the online devices that are not installed yet by removing every ident reported by the
 * device database from the online device list.
 */
package de.galrivio.sopas.framework.sdd.update;

import de.galrivio.sopas.framework.sdd.database.IDeviceDatabase;
import de.galrivio.sopas.framework.sdd.database.Ident;
import de.galrivio.sopas.framework.sdd.update.repository.SDDUpdateDeviceList;

import java.util.List;

public class InstallDeviceExtractor implements IDeviceExtractor
{
    private final SDDUpdateDeviceList m_onlineDevices;

    public InstallDeviceExtractor(SDDUpdateDeviceList onlineDevices)
    {
        m_onlineDevices = onlineDevices;
    }

    @Override
    public SDDUpdateDeviceList from(IDeviceDatabase deviceDatabase)
    {
        List<Ident> l_installedIdents = deviceDatabase.getAvailableIdents();
        return extractIdentsToInstallFrom(l_installedIdents);
    }

    /**
     * The list given to the constructor is changed in place and returned, so a second call to from
     * works on the list that was already reduced.
     */
    private SDDUpdateDeviceList extractIdentsToInstallFrom(List<Ident> installedIdents)
    {
        for (Ident l_ident : installedIdents)
        {
            m_onlineDevices.remove(l_ident);
        }
        
        return m_onlineDevices;
    }
}
