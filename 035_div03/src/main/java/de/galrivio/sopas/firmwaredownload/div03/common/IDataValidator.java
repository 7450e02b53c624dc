package de.galrivio.sopas.firmwaredownload.div03.common;

import java.net.URL;

/**
 * Implementations decide from the URL alone whether it points to firmware.
 */
public interface IDataValidator
{

    /**
     * The method returns <code>True</code> if the url refers to the FW or not.
     * 
     */
    public boolean validate(URL aLocalUrl);
}
