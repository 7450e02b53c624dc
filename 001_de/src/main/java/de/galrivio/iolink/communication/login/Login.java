/*
 * Manages the user level of one IO-Link device, either through a parsed login configuration or,
 * without one, by writing a password hash plus level to the login-by-hash index. configure must
 * run first if a configuration is to be used. setAccessMode and tryConfigureCredentials branch on
 * the configured flag, while the other methods branch on whether a config object exists. The level
 * last granted is cached in m_etAccessMode; run resets it to 0, and getAccessMode reconciles it
 * with what the device reports. Device errors are caught inside the public methods and become
 * false returns or the cached level.
 */
package de.galrivio.iolink.communication.login;

import de.galrivio.iolink.communication.IIoLinkConnection;
import de.galrivio.iolink.communication.IoLinkError;
import de.galrivio.sopas.device.api.DAUserLevel;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * IO-Link Login interface
 * This class behaviour depends on existence of a configuration.
 * If a configuration exists then the configured levels and passwords are used.
 * Otherwise the password hash and the user level are written
 * to the login-by-hash index on the device.
 */
public class Login {

    private static final Logger      LOG                  = Logger.getLogger(Login.class.getName());
    private final static Charset     DEFAULT_CHARSET      = Charset.forName("UTF-8");
    private static final int         LOGIN_INDEX          = 0xCB;
    private static final int         LOGIN_BY_HASH_INDEX  = 0xCA;
    private final IIoLinkConnection   m_connection;
 
    /**
     * Level granted through this object. It is kept across calls and returned by getAccessMode
     * when the device read fails.
     */
    private byte					 m_etAccessMode;
    private LoginConfig              m_config;
    /**
     * Set by configure even if parsing then fails, so it can be true while m_config is null.
     */
    private boolean              	 m_wasConfiguredByFile;

    public Login(IIoLinkConnection connection) {
        m_connection = connection;
    }

    private void writeToLoginIndex(String data) throws IoLinkError, IOException, InterruptedException {
        byte[] l_stringData = data.getBytes(DEFAULT_CHARSET);
        m_connection.write(LOGIN_INDEX, 0, l_stringData);
    }
    
    private boolean writeByHashToLoginIndex(long data, byte userLevel) throws IoLinkError, IOException, InterruptedException {
    	// ByteBuffer writes big-endian, so the 8 bytes run from most to least significant. After
    	// byte 3 is replaced, hash 0xAABBCCDD with level 6 is sent as 00 00 00 06 AA BB CC DD.
    	byte[] l_hashData = ByteBuffer.allocate(Long.SIZE / Byte.SIZE).putLong(data).array();
    	
    	// The user level replaces byte 3 of the hash data
    	l_hashData[3] = userLevel;
    	m_connection.write(LOGIN_BY_HASH_INDEX, 0, l_hashData);
    	
    	return true;
    }

    private byte readAccessModeFromLoginIndex() throws IoLinkError, IOException, InterruptedException {
    	byte[] l_read = m_connection.read(LOGIN_INDEX, 0);
    	return l_read[0];
    }
    
    private boolean isIndexNotAvailableError(IoLinkError e) {
        // Error code 0x80 with additional code 0x11 is the only case read as the index being
        // absent.
        if (e.getErrorCode() == 0x80 && e.getAdditionalCode() == 0x11) {
            return true;
        }
        return false;
    }
    
    private byte getDeviceAccessMode() throws IoLinkError, IOException, InterruptedException {
    	byte l_accessMode = 0;
        try {
            l_accessMode = readAccessModeFromLoginIndex();
        }
        catch (IoLinkError e) {
            // If there is an error reading the login index,
            // the error means, that the index is not available => user level 0
            if (isIndexNotAvailableError(e)) {
                l_accessMode = 0;
            }
            else {
                // Any other device error propagates, and getAccessMode turns it into a return of
                // the cached level.
                throw e;
            }
        }
        
        return l_accessMode;
    }
    
    public boolean setAccessMode(byte accessMode, long passwordHash) {
    	
    	if (!m_wasConfiguredByFile) {
    		// Login is not configured, so we use the old SICK way
    		LOG.log(Level.INFO, "Login not configured. Will use SICK standard way.");
    		try {
				// This branch does not update the cached level, so getAccessMode relies on reading
				// the device.
				return writeByHashToLoginIndex(passwordHash, accessMode);
			} catch (IoLinkError e) {
				LOG.severe(e.getMessage());
			} catch (IOException e) {
				LOG.severe(e.getMessage());
			} catch (InterruptedException e) {
				LOG.severe(e.getMessage());
			}
    		return false;
    	}
    	else {
    		LevelInfo l_levelInfo;
    		// m_config can be null here when configure parsed nothing or failed, and then every
    		// request returns false.
    		l_levelInfo = m_config != null ? m_config.getLevelInfo(accessMode) : null;
    		
    		// Access mode not available
    		if (l_levelInfo == null) {
    			return false;
    		}
    		// Check password
    		if (!checkPasswordHash(l_levelInfo, passwordHash)) {
    			return false;
    		}
    		
    		try {
    			// A device level of 0 needs no unlock, so only the cached level changes.
    			if (l_levelInfo.getAccessModeDevice() > 0) {
    				writeToLoginIndex(l_levelInfo.getPassword());
    			}
    			m_etAccessMode = accessMode;
    			return true;
    		}
    		catch (Exception e) {
    			LOG.log(Level.WARNING, "SetAccessMode failed", e);
    			return false;
    		}
    	}
    }

    public byte getAccessMode() {
    	byte l_accessMode;
        try {
            l_accessMode = getDeviceAccessMode();
            
            if (m_config == null) {
            	m_etAccessMode = l_accessMode;
            	return m_etAccessMode;
            }
            
            switch(m_config.getVersion()) {
            case 1:
	            if (l_accessMode == 0) {
	            	m_etAccessMode = l_accessMode;
	            }
	            else {
	            	// A nonzero device level keeps the cached level unless its entry maps to a
	            	// different device level; a cached level with no entry is kept. Example:
	            	// cached 3 with DeviceLevel 2 while the device reports 4 resets the cache to
	            	// 0.
	            	LevelInfo l_levelInfo = m_config.getLevelInfo(m_etAccessMode);
	            	if (l_levelInfo != null && l_levelInfo.getAccessModeDevice() != l_accessMode) {
	            		LOG.log(Level.WARNING, "Unlocklevel inconsistent. Assuming user level 0");
	            		m_etAccessMode = 0;
	            	}
	            }
	            break;
	        default:
	        	// For other versions the device value always wins, and a mismatch is only logged.
	        	if (m_etAccessMode != l_accessMode) {
	        		LOG.log(Level.WARNING, "Unlocklevel inconsistent. Assuming user level from device.");
	        	}
	            m_etAccessMode = l_accessMode;
	            break;
            }
            
            return m_etAccessMode;
        }
        catch (Exception e) {
            LOG.log(Level.WARNING, "GetAccessMode failed", e);
            // On any failure the last cached level is returned instead of an error.
            return m_etAccessMode;
        }
    }

    public boolean run() {
    	
		if (m_config == null) {
    		LOG.log(Level.INFO, "Login not configured.");
    	}
		
		try {
            // A nonzero level is cleared with an empty password when a config exists, and
            // otherwise with a zero hash and level 0. The index-not-available error is caught
            // below and counts as success at level 0.
            byte l_accessMode = readAccessModeFromLoginIndex();
            if (l_accessMode > 0) {
            	if (m_config != null) {
            		writeToLoginIndex("");
            	}
            	else {
            		writeByHashToLoginIndex(0L, (byte) 0);
            	}
            }
            m_etAccessMode = 0;
            return true;
        }
        catch (IoLinkError e) {
            // If there is an error reading the login index,
            // the error means, that the index is not available => user level 0
            if (e.getErrorCode() == 0x80 && e.getAdditionalCode() == 0x11) {
                m_etAccessMode = 0;
                return true;
            }
            else {
                LOG.log(Level.WARNING, "Run failed", e);
            }
        }
        catch (Exception e) {
            LOG.log(Level.WARNING, "Run failed", e);
        }
		return false;
    }

    public boolean checkPassword(byte accessMode, long passwordHash) {
    	if (m_config == null) {
    		// Without a config this is not a pure check: the hash and level are written to the
    		// device, and the success of that write is the answer.
    		try {
				return writeByHashToLoginIndex(passwordHash, accessMode);
			} catch (IoLinkError e) {
				return false;
			} catch (IOException e) {
				return false;
			} catch (InterruptedException e) {
				return false;
			}
    	}
    	else {
    		LevelInfo l_levelInfo = m_config.getLevelInfo(accessMode);
    		return checkPasswordHash(l_levelInfo, passwordHash);
    	}
    	
    }
    
    private boolean checkPasswordHash(LevelInfo levelInfo, long passwordHash) {
    	
    	if (levelInfo == null) {
    		LOG.severe("levelInfo is null");
    		return false;
    	}
        
        // Only the lower 32 bits take part; for example, a stored hash 0x100000005 matches 5.
        if ((levelInfo.getHash() & 0xFFFFFFFFL) == (passwordHash & 0xFFFFFFFFL)) {
            return true;
        }
        return false;
    }

    public void configure(String config) {
        try {
            // Blank input is rejected before the flag is set, so the object stays in hash mode.
            // The exception is logged, not thrown.
            if (config == null || config.trim().isEmpty()) {
                throw new IllegalArgumentException("Config-String should not be empty");
            }
            m_wasConfiguredByFile = true;
            m_config = LoginConfigParser.init(config).parseConfig();
        }
        catch (Exception e) {
            LOG.log(Level.SEVERE, "Error configuring Login.", e);
        }
    }

    public static void main(String[] args) throws Exception {
        String l_cfg = "<Config><Levels><Level Value=\"6\" Hash=\"3126430021\" Password=\"PASSWORD_PLACEHOLDER\"/></Levels></Config>";
        LoginConfig l_parseConfig = LoginConfigParser.init(l_cfg).parseConfig();
        LevelInfo l_levelInfo = l_parseConfig.getLevelInfo((byte) 6);
        System.out.println(l_levelInfo);
    }
    
    public boolean isConfiguredByFile() {
    	return m_wasConfiguredByFile;
    }
    
    public boolean tryConfigureCredentials(DAUserLevel userlevel, String password, long hash) {
    	
    	// First we check if the login initialization hasn't taken place
    	if (!m_wasConfiguredByFile) {
    		try {
				writeByHashToLoginIndex(hash, (byte) userlevel.intValue());
				return true;
			} catch (IoLinkError e) {
				return false;
			} catch (IOException e) {
				return false;
			} catch (InterruptedException e) {
				return false;
			}
    	}
    	
    	if (m_config == null) {
        	// An empty version-0 config is created so that credentials can be added to it.
        	Map<Byte, LevelInfo> l_map = new HashMap<Byte, LevelInfo>();
        	m_config = new LoginConfig(l_map, 0);
        }
    
    	// This is the config's own map, so the put below changes the live config.
    	Map<Byte, LevelInfo> l_configMap  = m_config.getConfigMap();
    	byte l_byteValueOfUserlevel = (byte) userlevel.intValue();
    	 
    	// An existing entry is left as it is, and nothing is written to the device.
    	if (l_configMap.containsKey(l_byteValueOfUserlevel)) {
    		return true;
    	}
    	
    	// If the map does not contain the corresponding userlevel, we save the credentials to the corresponding device index
    	try {
			writeToLoginIndex(password);
			// New entries use the requested level as both the ET and the device level, and store
			// the hash unmasked.
			l_configMap.put(l_byteValueOfUserlevel, new LevelInfo(l_byteValueOfUserlevel, hash, l_byteValueOfUserlevel, password));
			return true;
		} catch (IoLinkError e) {
			return false;
		} catch (IOException e) {
			return false;
		} catch (InterruptedException e) {
			return false;
		}
    }
}
