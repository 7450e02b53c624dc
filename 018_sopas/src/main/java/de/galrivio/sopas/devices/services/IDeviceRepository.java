package de.galrivio.sopas.devices.services;

import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.repository.IRepository;
import de.galrivio.sopas.framework.common.util.UID;
import de.galrivio.sopas.framework.sdd.database.Ident;

/**
 * Looking up a device object needs both the Ident of the device and the UID of the object within
 * it.
 */
public interface IDeviceRepository extends IRepository {

    /**
     * Returns a IDeviceObject specified by the device and object ident.
     * 
     * @param deviceIdent Device identity.
     * @param objectIdent Device object identity.
     * @return Device object instance.
     */
    public IDeviceObject getDeviceObjectByIdent(Ident deviceIdent, UID objectIdent);

}
