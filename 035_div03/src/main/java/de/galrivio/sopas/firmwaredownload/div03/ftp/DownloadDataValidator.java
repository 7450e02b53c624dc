/*
 * Accepts every connection URL without checking it, so validation through this class never rejects
 * a data source.
 */
package de.galrivio.sopas.firmwaredownload.div03.ftp;

import de.galrivio.sopas.firmwaredownload.div03.common.IDataValidator;

import java.net.URL;

public class DownloadDataValidator implements IDataValidator {

    @Override
    public boolean validate(URL connectionData) {
        // We accept always current data source with no changes...
        return true;
    }
}
