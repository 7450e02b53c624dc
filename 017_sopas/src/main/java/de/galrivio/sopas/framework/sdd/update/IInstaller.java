/*
 * Fluent installer contract: from sets the source repository and returns an installer, and into
 * installs from that repository into the device database, the help database and the image
 * repository.
 */
package de.galrivio.sopas.framework.sdd.update;

import de.galrivio.sopas.framework.sdd.database.IDeviceDatabase;
import de.galrivio.sopas.framework.sdd.help.IHelpDatabase;
import de.galrivio.sopas.framework.sdd.update.repository.DeviceImageRepository;
import de.galrivio.sopas.framework.sdd.update.repository.ISDDUpdateRepository;

public interface IInstaller
{
    void into(IDeviceDatabase deviceDatabase, IHelpDatabase helpDatabase, DeviceImageRepository<?> deviceImageRepository) throws Exception;

    IInstaller from(ISDDUpdateRepository repository);
}
