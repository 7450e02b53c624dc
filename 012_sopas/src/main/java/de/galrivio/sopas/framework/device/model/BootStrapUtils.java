package de.galrivio.sopas.framework.device.model;

import de.galrivio.sopas.framework.sdd.database.Ident;
import de.galrivio.sopas.scl.IUserLevel;
import de.galrivio.sopas.scl.IUserLevelDefinition;

import java.util.Arrays;
import java.util.Collection;

/**
 * BootStrap device utils.
 */
public class BootStrapUtils {
    private static final String BOOT_STRAP_DEVICE_VERSION = "1.0";
    private static final String BOOT_STRAP_DEVICE_NAME = "BootStrap Device";
    private static final String BOOT_STRAP_LOCATION_NAME = BOOT_STRAP_DEVICE_NAME;
    private static final Ident BOOT_STRAP_IDENT = new Ident(BOOT_STRAP_DEVICE_NAME, BOOT_STRAP_DEVICE_VERSION);

    /**
     * Offers only levels 2 ("Run") and 3 ("Operator"). There is no administrator or recoverable
     * level.
     */
    private static IUserLevelDefinition ms_userLevelDefinition = new IUserLevelDefinition() {

	@Override
	public Collection<Integer> listUserLevels() {
	    return Arrays.asList(2, 3);
	}

	@Override
	public IUserLevel getUserLevel(int userLevel) {
	    switch (userLevel) {
		case 2:
		    return new IUserLevel() {
			public String getName() {
			    return "Run";
			}

			@Override
			public int getValue() {
			    return 2;
			}

			@Override
			public boolean isChangeable() {
			    return false;
			}

			@Override
			public boolean isStoreInProject() {
			    return false;
			}

		    };
		// Any value other than 2 maps to Operator (3), including values not in listUserLevels.
		default:
		    return new IUserLevel() {
			public String getName() {
			    return "Operator";
			}

			@Override
			public int getValue() {
			    return 3;
			}

			@Override
			public boolean isChangeable() {
			    return false;
			}

			@Override
			public boolean isStoreInProject() {
			    return false;
			}

		    };
	    }
	}

	@Override
	public IUserLevel getMinDownloadUserLevel() {
	    // Same values as level 2 from getUserLevel, but a new instance on every call, so only
	    // value comparison matches.
	    return new IUserLevel() {
		public String getName() {
		    return "Run";
		}

		@Override
		public int getValue() {
		    return 2;
		}

		@Override
		public boolean isChangeable() {
		    return false;
		}

		@Override
		public boolean isStoreInProject() {
		    return false;
		}

	    };
	}

	@Override
	public String getMinDownloadPassword() {
	    return "";
	}

	@Override
	public IUserLevel getHighestOfflineLevel() {
	    return new IUserLevel() {
		public String getName() {
		    return "Operator";
		}

		@Override
		public int getValue() {
		    return 3;
		}

		@Override
		public boolean isChangeable() {
		    return false;
		}

		@Override
		public boolean isStoreInProject() {
		    return false;
		}

	    };
	}

	// Null here and in getRecoverableUserLevel, so callers must handle a missing level.
	@Override
	public IUserLevel getUserLevelAdministrator() {
	    return null;
	}

	@Override
	public IUserLevel getRecoverableUserLevel() {
	    return null;
	}

    };

    /**
     * Provides a simple user level definition for the bootstrap device.
     * 
     * @return The user level definition for the bootstrap device.
     */
    public static IUserLevelDefinition getBootstrapUserLevelDefinition() {
	return ms_userLevelDefinition;
    }

    /**
     * Checks if the provided ident represents the bootstrap device.
     * 
     * @param ident
     *            The ident to be checked.
     * @return <code>true</code> if the provided ident represents the bootstrap device, <code>false</code> otherwise.
     */
    public static boolean isBootstrapDevice(Ident ident) {
	if (ident == null) {
	    return false;
	} else if (ident.equals(new Ident(BOOT_STRAP_DEVICE_NAME, BOOT_STRAP_DEVICE_VERSION))) {
	    return true;
	} else {
	    return false;
	}
    }

    /**
     * Get the pre-defined location name for the bootstrap device.
     * 
     * @return THe location name for the bootstrap device.
     */
    public static String getBootstrapLocationName() {
	return BOOT_STRAP_LOCATION_NAME;
    }

    /**
     * Get the pre-defined ident for the bootstrap device.
     * 
     * @return The ident for the bootstrap device.
     */
    public static Ident getBootstrapIdent() {
	return BOOT_STRAP_IDENT;
    }
}
