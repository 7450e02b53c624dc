package de.galrivio.sopas.framework.sudd.vid.xml;

import de.galrivio.sopas.device.api.DAUserLevel;

/**
 * The class UserLevelUtil parses the different values of UserLevel fields in different xml-elements
 * into UserLevel-objects.
 */
public class UserLevelUtil {

  /**
   * Converts the xml-representation of a UserLevel in a DAUserLevel object
   * Example: "run" => DAUserLevel.RUN
   * 
   * @param level 
   * @return UserLevel 
   */
  public static DAUserLevel fromString(final String level) {
    // Matching ignores case, so "RUN" and "Run" both give DAUserLevel.RUN. A null level throws
    // NullPointerException here, before any comparison.
    if (level.equalsIgnoreCase("run")) {
      return(DAUserLevel.RUN);
    } else if (level.equalsIgnoreCase("operator")) {
      return(DAUserLevel.OPERATOR);
    } else if (level.equalsIgnoreCase("maintenance")) {
      return(DAUserLevel.MAINTENANCE);
    } else if (level.equalsIgnoreCase("authorizedclient")) {
      return(DAUserLevel.AUTHORIZEDCLIENT);
    } else if (level.equalsIgnoreCase("service")) {
      return(DAUserLevel.SERVICE);
    } else if (level.equalsIgnoreCase("sickservice")) {
      return(DAUserLevel.SICKSERVICE);
    } else if (level.equalsIgnoreCase("production")) {
      return(DAUserLevel.PRODUCTION);
    } else if (level.equalsIgnoreCase("developer")) {
      return(DAUserLevel.DEVELOPER);
    } else {
      // There is no fallback level, so any unlisted text aborts the caller with this exception.
      throw new IllegalArgumentException("Cannot parse UserLevel string: " + level);
    }
  }

}
