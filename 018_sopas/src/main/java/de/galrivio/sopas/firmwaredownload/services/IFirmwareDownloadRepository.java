package de.galrivio.sopas.firmwaredownload.services;

import de.galrivio.sopas.firmwaredownload.common.FirmwareDownloadException;
import de.galrivio.sopas.framework.common.repository.IRepository;
import de.galrivio.sopas.framework.sdd.database.Ident;

/**
 * A repository service to resolve a device- and downloadtypeId to a FirmwareDownload object.
 */
public interface IFirmwareDownloadRepository extends IRepository {
    
    /**
     * The role of this service.
     */
    public static final String ROLE = "FirmwareDownloadRepository";

    /**
     * Creates a new FirmwareDownload object specified by device and firmwaredownload ident.
     * @param deviceIdent Device's ident
     * @param firmwareDownloadIdent FirmwareDownload's ident
     * @return FirmwareDownload instance
     * @throws FirmwareDownloadException
     */
    public Object createFirmwareDownload(Ident deviceIdent, Ident firmwareDownloadIdent) throws FirmwareDownloadException;
}
