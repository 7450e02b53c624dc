/*
 * Holds FTP connection settings as string pairs in a java.util.Properties table, which the FTP
 * client reads under keys such as IpAddress, UserName, Password and FtpControlPort.
 */
package de.galrivio.sopas.firmwaredownload.div03.ftp;

import de.galrivio.sopas.firmwaredownload.div03.common.IFTPConfiguration;

import java.util.Properties;

public class DownloadFtpConfiguration implements IFTPConfiguration {

    private Properties m_properties = new Properties();

    /**
     * Delivers property value.
     *
     * @param key ID of the property
     * @return value of the property
     */
    @Override
    public String getProperty(String key) {
        if (m_properties == null) {
            return null;
        }
        // Returns null for a key that was never set.
        return m_properties.getProperty(key);
    }

    /**
     * Set the property value.
     *
     * @param key ID of the property
     * @param value new value of the property
     */
    @Override
    public String setProperty(String key, String value) {
        // Returns the value previously stored under the key, or null if there was none.
        return (String) m_properties.setProperty(key, value);
    }
}
