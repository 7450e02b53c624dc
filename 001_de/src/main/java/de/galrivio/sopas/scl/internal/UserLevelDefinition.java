/*
 * Builds a lookup of device user levels from one of two parsed level descriptions and answers
 * queries about them. Each constructor registers the optional levels present in its input under
 * fixed ids 2 to 7, in one map keyed by id and one keyed by lowercased name. It then resolves the
 * highest offline level by name and sets the minimum download level and password. The getters only
 * read final fields, so an instance does not change after construction. Run and Operator are never
 * put in the maps; they exist only as shared constants for the download level.
 */
package de.galrivio.sopas.scl.internal;

import de.galrivio.sopas.scl.IUserLevel;
import de.galrivio.sopas.scl.IUserLevelDefinition;
import de.galrivio.sopas.udd.jaxb.cid.TSecureUserLevels;
import de.galrivio.sopas.udd.jaxb.cid.TUserLevels;
import de.galrivio.sopas.udd.jaxb.cid.adapter.StSopasBoolean;
import de.galrivio.sopas.udd.jaxb.cid.adapter.StStandardAccessRight;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds user level related information
 */
public final class UserLevelDefinition implements IUserLevelDefinition {

    /**
     * Ids 0 and 1 sit below the constructed range 2 to 7; these two objects are shared by every
     * instance and can come back only from getMinDownloadUserLevel, never from getUserLevel.
     */
    private static final IUserLevel RUN_LEVEL = new UserLevel("Run", 0, false, false);
    private static final IUserLevel OPERATOR_LEVEL = new UserLevel("Operator", 1, false, false);

    /**
     * Both maps hold the same level objects; name keys are lowercase so lookups by name ignore
     * case, and levels missing from the input are simply absent from both maps.
     */
    private final Map<Integer, IUserLevel> m_userLevelById = new HashMap<Integer, IUserLevel>();
    private final Map<String, IUserLevel> m_userLevelByName = new HashMap<String, IUserLevel>();

    /**
     * Null when the input names no last offline level or names one that was not registered.
     */
    private final IUserLevel m_highestOfflineLevel;

    private final IUserLevel m_minDownloadUserLevel;
    private final String m_minDownloadPassword;

    /**
     * Create UserLevelDefinition with given user level type
     * @param userleveltype
     */
    public UserLevelDefinition(final TUserLevels userleveltype) {
    	// Each block below follows one pattern: a level is created only when its element is
    	// present, and each flag is true only when the value equals StSopasBoolean.TRUE, so a
    	// missing or false value gives false.
    	if (null != userleveltype.getMaintenance()) {
        	final String l_name = "Maintenance";
            final int l_value = 2;
            final UserLevel l_level = new UserLevel(l_name,l_value, StSopasBoolean.TRUE.equals(userleveltype.getMaintenance().getChangeable()),StSopasBoolean.TRUE.equals(userleveltype.getMaintenance().getStoreInProject()));
            this.m_userLevelById.put(l_value, l_level);
            this.m_userLevelByName.put(l_name.toLowerCase(), l_level);
        }
        if (null != userleveltype.getAuthorizedClient()) {
        	final String l_name = "AuthorizedClient";
            final int l_value = 3;
            final UserLevel l_level = new UserLevel(l_name,l_value, StSopasBoolean.TRUE.equals(userleveltype.getAuthorizedClient().getChangeable()),StSopasBoolean.TRUE.equals(userleveltype.getAuthorizedClient().getStoreInProject()));
            this.m_userLevelById.put(l_value, l_level);
            this.m_userLevelByName.put(l_name.toLowerCase(), l_level);
        }
        if (null != userleveltype.getService()) {
        	final String l_name = "Service";
            final int l_value = 4;
            final UserLevel l_level = new UserLevel(l_name,l_value, StSopasBoolean.TRUE.equals(userleveltype.getService().getChangeable()),StSopasBoolean.TRUE.equals(userleveltype.getService().getStoreInProject()));
            this.m_userLevelById.put(l_value, l_level);
            this.m_userLevelByName.put(l_name.toLowerCase(), l_level);
        }
        if (null != userleveltype.getSICKService()) {
        	final String l_name = "SICKService";
            final int l_value = 5;
            final UserLevel l_level = new UserLevel(l_name,l_value, StSopasBoolean.TRUE.equals(userleveltype.getSICKService().getChangeable()),StSopasBoolean.TRUE.equals(userleveltype.getSICKService().getStoreInProject()));
            this.m_userLevelById.put(l_value, l_level);
            this.m_userLevelByName.put(l_name.toLowerCase(), l_level);
        }
        if (null != userleveltype.getProduction()) {
        	final String l_name = "Production";
            final int l_value = 6;
            final UserLevel l_level = new UserLevel(l_name,l_value, StSopasBoolean.TRUE.equals(userleveltype.getProduction().getChangeable()),StSopasBoolean.TRUE.equals(userleveltype.getProduction().getStoreInProject()));
            this.m_userLevelById.put(l_value, l_level);
            this.m_userLevelByName.put(l_name.toLowerCase(), l_level);
        }
        if (null != userleveltype.getDeveloper()) {
        	final String l_name = "Developer";
            final int l_value = 7;
            final UserLevel l_level = new UserLevel(l_name,l_value, StSopasBoolean.TRUE.equals(userleveltype.getDeveloper().getChangeable()),StSopasBoolean.TRUE.equals(userleveltype.getDeveloper().getStoreInProject()));
            this.m_userLevelById.put(l_value, l_level);
            this.m_userLevelByName.put(l_name.toLowerCase(), l_level);
        }
        String l_lastOfflineUserLevel = userleveltype.getLastOfflineUserLevel();
        if (null != l_lastOfflineUserLevel) {
        	l_lastOfflineUserLevel = l_lastOfflineUserLevel.toLowerCase();
        }
        // Lowercasing matches the keys written above, e.g. "SERVICE" becomes "service" and finds
        // the id 4 level; a null name stays null, HashMap.get(null) returns null, and the field is
        // left null.
        this.m_highestOfflineLevel = this.m_userLevelByName.get(l_lastOfflineUserLevel);

        // set minimum download user level
    	// MinDownloadUserLevel:
        // Password protected download (CID can contain a password for running this level!)
    	final StStandardAccessRight l_minDownloadUserLevel = userleveltype.getMinDownloadUserLevel();
    	// A missing value is treated like RUN, so the download level falls back to the id 0
    	// constant.
    	if (null != l_minDownloadUserLevel && l_minDownloadUserLevel != StStandardAccessRight.RUN) {
    		if (l_minDownloadUserLevel == StStandardAccessRight.OPERATOR) {
    			// Operator level is not defined in CID
        		this.m_minDownloadUserLevel = OPERATOR_LEVEL;
    		} else {
        		// The enum constant's ordinal is used directly as the id key, so a level is found
        		// only when that ordinal equals one of the ids 2 to 7 registered above; otherwise
        		// the field is null.
        		this.m_minDownloadUserLevel = this.m_userLevelById.get(l_minDownloadUserLevel.ordinal());
    		}
    	} else {
    		this.m_minDownloadUserLevel = RUN_LEVEL;
    	}
    	// Stored as the input returns it; it is not checked against the chosen level.
    	this.m_minDownloadPassword = userleveltype.getMinDownloadUserLevelPassword();
    }

    /**
     * Create UserLevelDefinition with given secure user level type
     * @param userleveltype
     */
    public UserLevelDefinition(final TSecureUserLevels userleveltype) {
    	// Same ids and names as the other constructor, but every level gets changeable fixed to
    	// true and store-in-project fixed to false instead of values read from the input.
    	if (null != userleveltype.getMaintenance()) {
        	final String l_name = "Maintenance";
            final int l_value = 2;
            final UserLevel l_level = new UserLevel(l_name,l_value, true,false);
            this.m_userLevelById.put(l_value, l_level);
            this.m_userLevelByName.put(l_name.toLowerCase(), l_level);
        }
        if (null != userleveltype.getAuthorizedClient()) {
        	final String l_name = "AuthorizedClient";
            final int l_value = 3;
            final UserLevel l_level = new UserLevel(l_name,l_value, true,false);
            this.m_userLevelById.put(l_value, l_level);
            this.m_userLevelByName.put(l_name.toLowerCase(), l_level);
        }
        if (null != userleveltype.getService()) {
        	final String l_name = "Service";
            final int l_value = 4;
            final UserLevel l_level = new UserLevel(l_name,l_value, true,false);
            this.m_userLevelById.put(l_value, l_level);
            this.m_userLevelByName.put(l_name.toLowerCase(), l_level);
        }
        if (null != userleveltype.getSICKService()) {
        	final String l_name = "SICKService";
            final int l_value = 5;
            final UserLevel l_level = new UserLevel(l_name,l_value, true,false);
            this.m_userLevelById.put(l_value, l_level);
            this.m_userLevelByName.put(l_name.toLowerCase(), l_level);
        }
        if (null != userleveltype.getProduction()) {
        	final String l_name = "Production";
            final int l_value = 6;
            final UserLevel l_level = new UserLevel(l_name,l_value, true,false);
            this.m_userLevelById.put(l_value, l_level);
            this.m_userLevelByName.put(l_name.toLowerCase(), l_level);
        }
        if (null != userleveltype.getDeveloper()) {
        	final String l_name = "Developer";
            final int l_value = 7;
            final UserLevel l_level = new UserLevel(l_name,l_value, true,false);
            this.m_userLevelById.put(l_value, l_level);
            this.m_userLevelByName.put(l_name.toLowerCase(), l_level);
        }
        String l_lastOfflineUserLevel = userleveltype.getLastOfflineUserLevel();
        if (null != l_lastOfflineUserLevel) {
        	l_lastOfflineUserLevel = l_lastOfflineUserLevel.toLowerCase();
        }
        // Resolved as in the other constructor: case-insensitive by name, null when absent or
        // unknown.
        this.m_highestOfflineLevel = this.m_userLevelByName.get(l_lastOfflineUserLevel);

        
        //MinDownloadUserLevel: not supported
        //Password protected download not supported
        this.m_minDownloadUserLevel = RUN_LEVEL;
        // An empty string here, whereas the other constructor stores whatever its input returns.
        this.m_minDownloadPassword = "";
    }


    @Override
    public IUserLevel getUserLevel(final int level) {
        // Returns null for 0, 1 and any id whose element was missing, since only registered levels
        // are keys.
        return this.m_userLevelById.get(level);
    }

    @Override
    public Collection<Integer> listUserLevels() {
        // A read-only live view of the id keys; HashMap gives no ordering, so callers needing
        // ascending ids must sort.
        return Collections.unmodifiableCollection(this.m_userLevelById.keySet());
    }


    @Override
    public IUserLevel getHighestOfflineLevel() {
        return this.m_highestOfflineLevel;
    }


    @Override
    public IUserLevel getMinDownloadUserLevel() {
        // Always the Run constant for the secure constructor; can be null for the other one when
        // the ordinal lookup misses.
        return this.m_minDownloadUserLevel;
    }

    @Override
    public String getMinDownloadPassword() {
        return this.m_minDownloadPassword;
    }

    /**
     * The user level descriptions name no administrating level, so there is none.
     */
    @Override
    public IUserLevel getUserLevelAdministrator() {
        return null;
    }

    /**
     * The user level descriptions name no level with password recovery, so there is none.
     */
    @Override
    public IUserLevel getRecoverableUserLevel() {
        return null;
    }

	
}
