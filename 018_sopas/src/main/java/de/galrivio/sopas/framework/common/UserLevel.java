/*
 * Models access levels as fixed singleton constants that each hold an int rank, where a higher
 * rank grants more rights. The constructor is private, so every level in use is one of the ten
 * constants. Lookups map back to those constants from an int (fromInt), from an upper-cased name
 * (fromString) or from a localized display text (fromLocalizedString, which walks fromInt and
 * toString). Ordering and equality use the int rank, except includes, which treats READONLY as
 * matching nothing. The static block needs the constant fields above it already assigned, and it
 * fixes MAINTENANCE through SERVICE as the levels shown in the GUI.
 */
package de.galrivio.sopas.framework.common;

import de.galrivio.sopas.framework.common.resources.Resources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Unmodifiable type representing a user level.
 */
public class UserLevel implements Comparable<UserLevel> {

    private static final Logger LOG = Logger.getLogger(UserLevel.class.getName());
    /**
     * The rank used by every ordering method and returned as the hash code; only the constructor
     * assigns it.
     */
    private int m_userLevel;

    /**
     * READONLY (127) lies outside 0..7, so fromInt rejects it, getUserLevels omits it and its
     * resource key falls back to TOOL_USERLEVEL_DEFAULT; includes refuses it on either side.
     */
    public static final UserLevel READONLY = new UserLevel(0x7F);
    /**
     * DEFAULT (-1) ranks below RUN, so every numeric comparison puts it lowest; fromInt(-1)
     * returns it, but it has no name entry and is not in getUserLevels.
     */
    public static final UserLevel DEFAULT = new UserLevel(-1);
    public static final UserLevel RUN = new UserLevel(0);
    public static final UserLevel OPERATOR = new UserLevel(1);
    public static final UserLevel MAINTENANCE = new UserLevel(2);
    public static final UserLevel AUTHORIZEDCLIENT = new UserLevel(3);
    public static final UserLevel SERVICE = new UserLevel(4);
    public static final UserLevel SICKSERVICE = new UserLevel(5);
    public static final UserLevel PRODUCTION = new UserLevel(6);
    public static final UserLevel DEVELOPER = new UserLevel(7);

    /**
     * Keys are the upper-case names of RUN through DEVELOPER only, so DEFAULT and READONLY can
     * never be found by fromString.
     */
    private static final Map<String, UserLevel> STRING2USERLEVEL = new HashMap<String, UserLevel>();

    private static final List<UserLevel> ALLUSERLEVELS;
    
    /** Minimum user level, i.e. RUN = 0 */
    public static final UserLevel MIN = RUN;
    
    /** Maximum user level, i.e. DEVELOPER = 7 */
    public static final UserLevel MAX = DEVELOPER;
    
    /** Minimum user level which is shown in GUI */
    public static final int FIRST_SHOWN_USER_LEVEL;
    
    /** Maximum user level which is shown in GUI */
    public static final int LAST_SHOWN_USER_LEVEL;
    
    static {
        STRING2USERLEVEL.put("RUN", RUN);
        STRING2USERLEVEL.put("OPERATOR", OPERATOR);
        STRING2USERLEVEL.put("MAINTENANCE", MAINTENANCE);
        STRING2USERLEVEL.put("AUTHORIZEDCLIENT", AUTHORIZEDCLIENT);
        STRING2USERLEVEL.put("SERVICE", SERVICE);
        STRING2USERLEVEL.put("SICKSERVICE", SICKSERVICE);
        STRING2USERLEVEL.put("PRODUCTION", PRODUCTION);
        STRING2USERLEVEL.put("DEVELOPER", DEVELOPER);
        
        // fromInt returns the constant fields, so this block must stay after their declarations,
        // which Java initializes in text order; the list holds RUN..DEVELOPER in ascending rank.
        List<UserLevel> l_tmpList = new ArrayList<UserLevel>();
        for (int i = MIN.intValue(); i <= MAX.intValue(); i++) {
            l_tmpList.add(fromInt(i));
        }

        // Made unmodifiable because getUserLevels hands this one shared list to every caller.
        ALLUSERLEVELS = Collections.unmodifiableList(l_tmpList);

        // The shown range is MAINTENANCE (2) to SERVICE (4) inclusive, tested by both isShownUser
        // and isVisible.
        FIRST_SHOWN_USER_LEVEL = MAINTENANCE.intValue();
        LAST_SHOWN_USER_LEVEL = SERVICE.intValue();
    }

    private UserLevel(int userLevel) {
        m_userLevel = userLevel;
    }

    public int intValue() {
        return m_userLevel;
    }

    /**
     * True when this rank is at least the given one, e.g. SERVICE (4) includes OPERATOR (1) but
     * not PRODUCTION (6); READONLY on either side gives false, even READONLY.includes(READONLY),
     * and a null argument throws NullPointerException.
     */
    public boolean includes(UserLevel userLevel) {
        if (this.equals(READONLY) || userLevel.equals(READONLY))
            return false;
        else if (m_userLevel >= userLevel.intValue())
            return true;
        else
            return false;
    }

    /**
     * Same test as isVisible: true only for ranks 2, 3 and 4.
     */
    public boolean isShownUser() {
        if (this.intValue() >= FIRST_SHOWN_USER_LEVEL && this.intValue() <= LAST_SHOWN_USER_LEVEL) {
            return true;
        }
        else {
            return false;
        }
    }

    @Override
    public boolean equals(Object obj) {
        // Equality is by rank alone; a null or non-UserLevel argument falls to Object.equals,
        // which is false because it cannot be this instance.
        if (obj instanceof UserLevel) {
            if (((UserLevel) obj).intValue() == m_userLevel)
                return true;

            return false;
        }

        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Returning the rank keeps the hash code consistent with the rank-based equals.
        return m_userLevel;
    }

    /**
     * Returns the shared constants, so results can also be compared with ==; any other value,
     * READONLY's 127 included, throws ApplicationException, which fromLocalizedString uses to end
     * its scan.
     */
    public static UserLevel fromInt(int level) {
        switch(level) {
            case -1: return DEFAULT;
            case 0: return RUN;
            case 1: return OPERATOR;
            case 2: return MAINTENANCE;
            case 3: return AUTHORIZEDCLIENT;
            case 4: return SERVICE;
            case 5: return SICKSERVICE;
            case 6: return PRODUCTION;
            case 7: return DEVELOPER;
            default: throw new ApplicationException("Invalid user level " + level);
        }
    }

    /**
     * Both bounds are inclusive, so OPERATOR.isBetween(OPERATOR, SERVICE) is true.
     */
    public boolean isBetween(UserLevel minUserLevel, UserLevel maxUserLevel) {
        if (this.intValue() >= minUserLevel.intValue() && this.intValue() <= maxUserLevel.intValue()) {
            return true;
        }
        return false;
    }

    public boolean lt(UserLevel level) {
        if (this.intValue() < level.intValue()) {
            return true;
        }
        else {
            return false;
        }
    }

    public boolean gte(UserLevel level) {
        if (this.intValue() >= level.intValue()) {
            return true;
        }
        else {
            return false;
        }
    }

    @Override
    public String toString() {
        // The display text is whatever Resources.getText returns for the key, so it follows the
        // current localization.
        String l_key = getResourceKeyForUserLevel();
        return Resources.getText(l_key);
    }

    public String getResourceKeyForUserLevel() {
        String l_key;
        switch (m_userLevel) {
            case 0: 
                l_key = "TOOL_USERLEVEL_RUN";
                break;
            case 1:
                l_key = "TOOL_USERLEVEL_OPERATOR";
                break;
            case 2:
                l_key = "TOOL_USERLEVEL_MAINTENANCE";
                break;
            case 3:
                l_key = "TOOL_USERLEVEL_AUTHORIZEDCLIENT";
                break;
            case 4:
                l_key = "TOOL_USERLEVEL_SERVICE";
                break;
            case 5:
                l_key = "TOOL_USERLEVEL_SICKSERVICE";
                break;
            case 6:
                l_key = "TOOL_USERLEVEL_PRODUCTION";
                break;
            case 7:
                l_key = "TOOL_USERLEVEL_DEVELOPER";
                break;
            // Any rank outside 0..7, that is DEFAULT (-1) and READONLY (127), shares this key, so
            // both show the same text.
            default:
                l_key = "TOOL_USERLEVEL_DEFAULT";
        }
        return l_key;
    }

    public static UserLevel fromLocalizedString(String s) {
        //get user level for a localized user level string
        UserLevel ul = null;
        try {
            if (s == null) {
                return null;
            }
            // The scan starts at DEFAULT (-1) and climbs; when nothing matches, i reaches 8,
            // fromInt throws and the catch turns that into null. READONLY is never tried, and if
            // two levels share a localized text the lower rank wins.
            int i = -1;

            while(true) {
                ul = UserLevel.fromInt(i);
                String l_userLevelStr = ul.toString();
                if (s.equalsIgnoreCase(l_userLevelStr)) {   //next string equal to param?
                    break;
                }
                i++;
            }
        } catch (ApplicationException e) {
            ul = null;
            LOG.log(Level.SEVERE, "No UserLevel found for localized string: {0}", s);
        }
        return ul;
    }
    
    /**
     * Get the UserLevel represented by the given String.
     * <p/>
     * For example if "run" is provided, then the result will be
     * UserLevel.RUN.
     * @param s case insensitive string denoting the UserLevel or null
     * @return UserLevel instance or null if not found.
     */
    public static UserLevel fromString(String s) {
        return (s != null) ? STRING2USERLEVEL.get(s.toUpperCase()) : null;
    }

    /**
     * A plain rank comparison without the READONLY rule of includes:
     * READONLY.isValidFor(DEVELOPER) is true, while READONLY.includes(DEVELOPER) is false.
     */
    public boolean isValidFor(UserLevel userLevel) {
        if (this.m_userLevel >= userLevel.intValue()) {
            return true;
        }
        else{
            return false;
        }
    }

    /**
     * Returns the shared list RUN..DEVELOPER; trying to modify it throws
     * UnsupportedOperationException.
     */
    public static List<UserLevel> getUserLevels() {
        return ALLUSERLEVELS;
    }
    
    /**
     * Returns true if this user level is shown in the GUI. That means that only interval 
     * FIRST_SHOWN_USER_LEVEL .. LAST_SHOWN_USER_LEVEL are visible.
     */
    public boolean isVisible() {
        if (FIRST_SHOWN_USER_LEVEL <= this.intValue() && this.intValue() <= LAST_SHOWN_USER_LEVEL) {
            return true;
        }
        return false;
    }
    
    public static List<UserLevel> removeInvisibleLevels(List<UserLevel> userLevels) {
        // Builds a new list in input order that keeps only ranks 2..4; the input list is left
        // unchanged and each element must be non-null.
        List<UserLevel> l_visibleLevels = new ArrayList<UserLevel>();
        for (int i = 0; i < userLevels.size(); i++) {
            UserLevel l_level = userLevels.get(i);
            if (l_level.isVisible()) {
                l_visibleLevels.add(l_level);
            }
        }
        
        return l_visibleLevels;
    }
    
    /**
     * Returns a new list of user levels containing all user levels between the two limits (inclusive).
     * 
     * @param userLevels
     * @param minUserLevel the lower bounding value
     * @param maxUserLevel the upper bounding value
     * @return
     */
    public static List<UserLevel> filterUserLevels(List<UserLevel> userLevels, UserLevel minUserLevel, UserLevel maxUserLevel) {
        List<UserLevel> l_result = new ArrayList<UserLevel>();
        
        for (int i = 0; i < userLevels.size(); i++) {
            UserLevel l = userLevels.get(i);
            // compareTo returns the rank difference, so "< 1" means min <= l and "> -1" means max
            // >= l. With OPERATOR..SERVICE, SERVICE gives 4 - 4 = 0 and is kept, while PRODUCTION
            // gives 4 - 6 = -2 and is dropped.
            if (minUserLevel.compareTo(l) < 1 && maxUserLevel.compareTo(l) > -1) {
                l_result.add(l);
            }
        }
        
        return l_result;
    }
    
    @Override
    public int compareTo(UserLevel o) {
        if (o == null) {
            throw new NullPointerException();
        }
        
        // Ranks lie between -1 and 127, so the subtraction cannot overflow.
        return intValue() - o.intValue();
    }
}
