/*
 * Holds what is known about one soft sensor that can be installed: a device id, its parsed
 * SoftSensorInfo, its file, its Ident and a fingerprint string. All fields are final, are set once
 * in the constructor and are returned as stored.
 */
package de.galrivio.sopas.framework.sdd.database;

import de.galrivio.sopas.framework.sdd.packagexml.SoftSensorInfo;

import java.io.File;

public class InstallableSoftsensor
{
    private final int m_deviceId;
    private final SoftSensorInfo m_softsensorInfo;
    private final File m_file;
    private final Ident m_ident;
    /**
     * The fingerprint is kept exactly as given; nothing in this class computes or checks it.
     */
    private final String m_fingerprint;


    public InstallableSoftsensor(int deviceId, SoftSensorInfo softsensorInfo, File file, Ident ident,
            String fingerprint)
    {
        m_deviceId = deviceId;
        m_softsensorInfo = softsensorInfo;
        m_file = file;
        m_ident = ident;
        m_fingerprint = fingerprint;
    }


    public int getDeviceId()
    {
        return m_deviceId;
    }


    public SoftSensorInfo getSoftsensorInfo()
    {
        return m_softsensorInfo;
    }


    public File getFile()
    {
        return m_file;
    }


    public Ident getIdent()
    {
        return m_ident;
    }


    public String getFingerprint()
    {
        return m_fingerprint;
    }

}
