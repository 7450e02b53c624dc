package de.galrivio.sopas.framework.sdd.database;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

/**
 * utility class to compare BuildInfo objects
 *
 */
public class BuildInfoComparator implements Comparator<BuildInfo> {

  //format of the build time strings: dd.mm.yy hh:mm
  private static final DateFormat DATE_FORMAT = new SimpleDateFormat("dd.MM.yy HH:mm");

  /**
   * Matched ignoring case against both the version and the number.
   */
  private static final String UNDER_DEVELOPMENT = "[under development]";

  /**
   * A positive result means the first argument is newer, so an ascending sort puts the oldest
   * build first.
   */
  private static final int FIRST_IS_NEWER = 1;

  private static final int SECOND_IS_NEWER = -1;

  private static final int BOTH_HAVE_THE_SAME_AGE = 0;

  /**
   * compare two BuildInfo objects to find the younger one.
   * The comparison rules are:
   * (1.) Artificial objects that indicate a system under development
   * with "Version:[under development]" or "Number:[under development]"
   * are considered to be the newest possible objects.
   * (2.) "Version" attribute is compared token by token:
   * (2.1) tokens that can be parsed as a number are compared accordingly
   * (2.2) other token are compared as normal strings
   * (3.) "Number" attribute is compared:
   * (3.1) attempt to convert "Numbers" to a number
   * (3.2) compare these numbers
   * (3.3) if a number is not available it compare inferior to a comparable number
   * (3.4) if both are not available, they are considered equal
   * (4.) "Time" is compared
   * (5.) Everything is considered equal
   */
  @Override
  public int compare(BuildInfo buildInfo1, BuildInfo buildInfo2) {
    //null handling
    if (buildInfo1 == null) {
      // A null BuildInfo is older than any non-null one, and two nulls are equal.
      return (buildInfo2 == null) ? BOTH_HAVE_THE_SAME_AGE : SECOND_IS_NEWER;
    } else if (buildInfo2 == null) {
      return FIRST_IS_NEWER;
    }

    //(1.) BuildInfos under development are newest
    if (isUnderDevelopment(buildInfo1)) {
      // Two under-development builds are ordered by time alone; their version and number are not
      // consulted.
      return (isUnderDevelopment(buildInfo2)) ? compareByTime(buildInfo1.getTime(), buildInfo2.getTime()) : FIRST_IS_NEWER;
    } else if (isUnderDevelopment(buildInfo2)) {
      return SECOND_IS_NEWER;
    }

    //(2.) Compare Driver Versions
    int l_result = compareByVersion(buildInfo1.getVersion(), buildInfo2.getVersion());
    // The version decides first. The number is consulted only on a version tie, and the time only
    // when the number ties as well.
    if (l_result != BOTH_HAVE_THE_SAME_AGE) {
      return l_result;
    }
    //(3.) compare build number 
    l_result = compareByNumber(buildInfo1.getNumber(), buildInfo2.getNumber());
    if (l_result != BOTH_HAVE_THE_SAME_AGE) {
      return l_result;
    }

    //(4.) compare build time
    l_result = compareByTime(buildInfo1.getTime(), buildInfo2.getTime());
    if (l_result != BOTH_HAVE_THE_SAME_AGE) {
      return l_result;
    }

    //(5.) both objects are equal
    return BOTH_HAVE_THE_SAME_AGE;
  }

  /**
   * attempt to parse the trimmed String parameter as a number.
   * If the field does not contain a number, null is returned.
   *
   * @param number a {@code String} that is attempted to convert to a number
   *
   * @return {@code number} as a {@code Long} object
   *         or {@code null} of {@code number} is {@code null} or
   *         it does not contain a number
   */
  Long convertToNumber(String number) {
    // "  42 " parses to 42. A whitespace-only string, text, or a value outside the long range
    // throws NumberFormatException, which ends in null.
    if (number == null || (number.isEmpty())) {
      return null;
    }
    try {
      final String l_trimmedNumber = number.trim();
      return Long.parseLong(l_trimmedNumber);
    } catch (NumberFormatException l_e) {
    }
    return null;
  }

  /**
   * compare two String objects if they contain numbers
   *
   * @param number1 a {@code String} to be compared
   * @param number2 a {@code String} to be compared
   *
   * @return a negative integer if {@code number1} is smaller
   *         zero if {@code number1} and {@code number2} are equal
   *         a positive integer if {@code number1} is bigger
   */
  int compareByNumber(String number1, String number2) {
    Long l_convertedBuildNumber1 = convertToNumber(number1);
    Long l_convertedBuildNumber2 = convertToNumber(number2);

    //handle null values
    if (l_convertedBuildNumber1 == null) {
      // A number that cannot be parsed is older than one that can. Two unparseable numbers, such
      // as "abc" and "xyz", are equal.
      return (l_convertedBuildNumber2 == null) ? BOTH_HAVE_THE_SAME_AGE : SECOND_IS_NEWER;
    } else if (l_convertedBuildNumber2 == null) {
      return FIRST_IS_NEWER;
    }

    return l_convertedBuildNumber1.compareTo(l_convertedBuildNumber2);
  }

  /**
   * converts a version String into single token.
   *
   * @return a String array of tokens.
   *         Null if {@code version} contains no version information
   */
  String[] convertToVersionToken(String version) {
    if ((version == null) || (version.isEmpty())) {
      return null;
    }
    // split drops trailing empty tokens. "." gives an empty array, which compareByVersion treats
    // like null, and "1..2" gives "1", "", "2".
    return version.split("\\.");
  }

  /**
   * Token Based comparison
   * 
   * Version Strings are split by dot "."
   * Each token is compared individually, if both token are numbers they are 
   * compared numerical else they are compared lexically (without locale).
   * If one version is a prefix of another it is smaller. 
   *
   * @return a negative integer if {@code buildVersion1} is smaller
   *         zero if {@code buildVersion1} and {@code buildVersion2} are equal
   *         a positive integer if {@code buildVersion1} is bigger
   */
  public int compareByVersion(String buildVersion1, String buildVersion2) {
    String[] l_buildVersion1Tokens = convertToVersionToken(buildVersion1);
    String[] l_buildVersion2Tokens = convertToVersionToken(buildVersion2);

    //handle null values
    if ((l_buildVersion1Tokens == null) || (l_buildVersion1Tokens.length == 0)) {
      return ((l_buildVersion2Tokens == null) || (l_buildVersion2Tokens.length == 0)) ? BOTH_HAVE_THE_SAME_AGE : SECOND_IS_NEWER;
    } else if ((l_buildVersion2Tokens == null) || (l_buildVersion2Tokens.length == 0)) {
      return FIRST_IS_NEWER;
    } else {
      int l_minTokenCount = Math.min(l_buildVersion1Tokens.length, l_buildVersion2Tokens.length);

      //compare token
      for (int l_tokenNumber = 0; l_tokenNumber < l_minTokenCount; l_tokenNumber++) {
        // Tokens are compared numerically only when both parse, so "10" is newer than "9".
        // Otherwise String.compareTo is used, making "10a" older than "9a". Only the sign of the
        // result is meaningful.
        Long l_version1AsNumber = convertToNumber(l_buildVersion1Tokens[l_tokenNumber]);
        Long l_version2AsNumber = convertToNumber(l_buildVersion2Tokens[l_tokenNumber]);
        int l_compareResult = BOTH_HAVE_THE_SAME_AGE;
        if ((l_version1AsNumber != null) && (l_version2AsNumber != null)) {
          l_compareResult = l_version1AsNumber.compareTo(l_version2AsNumber);
        } else {
          l_compareResult = l_buildVersion1Tokens[l_tokenNumber].compareTo(l_buildVersion2Tokens[l_tokenNumber]);
        }

        if (l_compareResult != BOTH_HAVE_THE_SAME_AGE) {
          return l_compareResult;
        }
      }

      //subset means a smaller version
      if (l_buildVersion1Tokens.length > l_minTokenCount) {
        return FIRST_IS_NEWER;
      } else if (l_buildVersion2Tokens.length > l_minTokenCount) {
        return SECOND_IS_NEWER;
      }
    }
    return BOTH_HAVE_THE_SAME_AGE;
  }

  /**
   * converts a java.util.String representation to a date object
   * if the String "time" is null or cannot be converted to a date, null is returned.
   *
   * @param time a valid date String representation from a build if SOPASetup or a driver. 
   * @return "time" converted to a {@link java.util.Date} object.
   */
  Date convertToDate(String time) {
    if ((time == null) || (time.length() <= 0)) {
      return null;
    }
    try {
      // SimpleDateFormat is not thread-safe, so every parse of the shared static instance holds
      // its lock. The pattern expects input like "05.03.21 14:07".
      synchronized (DATE_FORMAT) {
        return (DATE_FORMAT.parse(time));
      }
    } catch (ParseException l_e) {
    }
    return null;
  }

  /**
   * compare two build times using java Date objects
   * if an element cannot be parsed, it is considered inferior
   *
   * @param time1 a String representation of a date.
   * @param time2 a String representation of a date.
   * 
   * @return a negative integer if {@code time1} is smaller
   *         zero if {@code time1} and {@code time2} are equal
   *         a positive integer if {@code time1} is bigger
   */
  int compareByTime(String time1, String time2) {
    Date l_date1 = convertToDate(time1);
    Date l_date2 = convertToDate(time2);

    //handle null values
    if (l_date1 == null) {
      // Like a number, a time that cannot be parsed is older than one that can.
      return (l_date2 == null) ? BOTH_HAVE_THE_SAME_AGE : SECOND_IS_NEWER;
    } else if (l_date2 == null) {
      return FIRST_IS_NEWER;
    }

    //default comparison
    return l_date1.compareTo(l_date2);
  }

  /**
   * check if the driver was created under development.
   * A driver version or a driver number equal to "[under development]" (ignoring case) means
   * that the driver is under development.
   *
   * @param buildInfo the driver that needs to be checked
   * @return true if the driver is under development otherwise false
   */
  boolean isUnderDevelopment(BuildInfo buildInfo) {
    if (buildInfo == null) {
      return false;
    }
    final String l_version = buildInfo.getVersion();
    final String l_number = buildInfo.getNumber();
    // equalsIgnoreCase returns false for a null argument, so a missing version or number never
    // marks a build as under development.
    final boolean l_versionUnderConstruction = UNDER_DEVELOPMENT.equalsIgnoreCase(l_version);
    final boolean l_numberUnderConstruction = UNDER_DEVELOPMENT.equalsIgnoreCase(l_number);
    if ((l_versionUnderConstruction) || (l_numberUnderConstruction)) {
      return true;
    }
    return false;
  }

}
