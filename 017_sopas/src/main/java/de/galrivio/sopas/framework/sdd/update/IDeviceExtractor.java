/*
 * Strategy that derives an SDDUpdateDeviceList from a device database; InstallDeviceExtractor is
 * one implementation.
 */
package de.galrivio.sopas.framework.sdd.update;

import de.galrivio.sopas.framework.sdd.database.IDeviceDatabase;
import de.galrivio.sopas.framework.sdd.update.repository.SDDUpdateDeviceList;

public interface IDeviceExtractor
{
    SDDUpdateDeviceList from(IDeviceDatabase deviceDatabase);
}
