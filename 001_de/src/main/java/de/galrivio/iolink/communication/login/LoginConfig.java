/*
 * Holds the parsed login levels keyed by ET access mode, plus the format version that
 * getAccessMode branches on.
 */
package de.galrivio.iolink.communication.login;

import java.util.Map;

public class LoginConfig {
    private final Map<Byte, LevelInfo> m_levelInfos;
    private final int                  m_version;

    public LoginConfig(Map<Byte, LevelInfo> levelInfos, int version) {
        m_levelInfos = levelInfos;
        m_version = version;
    }

    public int getVersion() {
        return m_version;
    }

    LevelInfo getLevelInfo(byte accessMode) {
        return m_levelInfos.get(accessMode);
    }
    
    public Map<Byte, LevelInfo> getConfigMap() {
    	// Returns the live map, so a caller's changes alter this config.
    	return m_levelInfos;
    }
}
