package de.galrivio.sopas.device.api;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A type-safe wrapping of a user level.
 *
 */
public final class DAUserLevel implements Comparable<DAUserLevel> {
	
	/**
	 * User level "Run".
	 */
	public static final DAUserLevel RUN = new DAUserLevel(0x00, "run");
	/**
	 * User level "Operator".
	 */
	public static final DAUserLevel OPERATOR = new DAUserLevel(0x01, "operator");
	/**
	 * User level "Maintenance".
	 */
	public static final DAUserLevel MAINTENANCE = new DAUserLevel(0x02, "maintenance");
	/**
	 * User level "Authorized client".
	 */
	public static final DAUserLevel AUTHORIZEDCLIENT = new DAUserLevel(0x03, "authorized client");
	/**
	 * User level "Service".
	 */
	public static final DAUserLevel SERVICE = new DAUserLevel(0x04, "service");
	/**
	 * Internal user level.
	 */
	public static final DAUserLevel SICKSERVICE = new DAUserLevel(0x05, "sick service");
	/**
	 * Internal user level.
	 */
	public static final DAUserLevel PRODUCTION = new DAUserLevel(0x06, "production");
	/**
	 * Internal user level.
	 */
	public static final DAUserLevel DEVELOPER = new DAUserLevel(0x07, "developer");
	/**
	 * User level "Read only".
	 */
	public static final DAUserLevel READONLY = new DAUserLevel(0x7F, "read only");
	
    /**
     * All {@link DAUserLevel}s, by their order.
     */
    private static final Map<Integer, DAUserLevel> USERLEVEL_BY_ORDER;
            
    static {
    	// This block must come after the constant declarations, because static initialisers run in
    	// textual order and an earlier block would see null constants. A new level has to be added
    	// here too, or fromInteger returns null for it.
    	Map<Integer, DAUserLevel> l_userLevels = new HashMap<Integer, DAUserLevel>();
    	l_userLevels.put(RUN.intValue(), RUN);
    	l_userLevels.put(OPERATOR.intValue(), OPERATOR);
    	l_userLevels.put(MAINTENANCE.intValue(), MAINTENANCE);
    	l_userLevels.put(AUTHORIZEDCLIENT.intValue(), AUTHORIZEDCLIENT);
    	l_userLevels.put(SERVICE.intValue(), SERVICE);
    	l_userLevels.put(SICKSERVICE.intValue(), SICKSERVICE);
    	l_userLevels.put(PRODUCTION.intValue(), PRODUCTION);
    	l_userLevels.put(DEVELOPER.intValue(), DEVELOPER);
    	l_userLevels.put(READONLY.intValue(), READONLY);
        // The map is read-only, so the lookup table cannot change after class initialisation.
        USERLEVEL_BY_ORDER = Collections.unmodifiableMap(l_userLevels);
    }
    
    /**
     * Returns the {@link DAUserLevel} which matches the supplied 
     * integer value.
     * 
     * @param integer The integer value of the user level.
     * @return The user level for the value, or null if unknown.
     */
    public static DAUserLevel fromInteger(int integer) {
        // Returns null for any value without a constant, for example 0x08 to 0x7E.
        return USERLEVEL_BY_ORDER.get(integer);
    }

    /** The integer value of the user level. */
    private final int m_value;
    /**
     * A symbolic name for the user level.
     */
    private final String m_name;

    /**
     * Creates a new instance.
     * @param value The integer value of the user level.
     * @param name A symbolic name for the user level.
     */
	private DAUserLevel(int value, String name) {
		m_value = value;
		m_name = name;
	}

	/**
	 * Returns the integer value for the user level.
	 */
	public int intValue() {
		return m_value;
	}
	
	@Override
	public int compareTo(final DAUserLevel arg0) {
		// The subtraction cannot overflow because all values lie in 0 to 0x7F. For example,
		// OPERATOR against SERVICE gives 1 - 4 = -3, and READONLY sorts above every other level.
		return intValue() - arg0.intValue();
	}

	@Override
	public int hashCode() {
		// The hash is the value itself, which keeps it consistent with equals comparing only
		// intValue.
		return intValue();
	}

	@Override
	public boolean equals(Object obj) {
		if(obj == null) {
			return false;
		}
		if(this == obj) {
			return true;
		}
		// Any object that is not a DAUserLevel makes the cast fail, and the result is false.
		try {
			if(intValue() == ((DAUserLevel)obj).intValue()) {
				return true;
			}
		}
		catch(ClassCastException ex) {
			return false;
		}
		
		return false;
	}
	
	@Override
	public String toString() {
		return new StringBuilder().append("[DAUserLevel ").append(m_name).append("]").toString();
	}
}
