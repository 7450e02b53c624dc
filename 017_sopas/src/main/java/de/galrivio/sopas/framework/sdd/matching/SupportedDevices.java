/*
 * Decides whether a device ident is supported, using two fixed tables filled once at class load.
 * Idents in the plain set are unsupported unless they also appear in the build-version map. Idents
 * in the map are supported only when their own build info is at least the listed one, and any
 * other ident counts as supported. Lookups depend on Ident's equals and hashCode.
 */
package de.galrivio.sopas.framework.sdd.matching;

import de.galrivio.sopas.framework.sdd.database.BuildInfo;
import de.galrivio.sopas.framework.sdd.database.BuildInfoComparator;
import de.galrivio.sopas.framework.sdd.database.Ident;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Handles a list of unsupported devices.
 */
public class SupportedDevices {
  private static final BuildInfoComparator COMPARATOR = new BuildInfoComparator();
  private static final HashSet<Ident> UNSUPPORTED_DEVICES = new HashSet<Ident>();
  private static final HashMap<Ident, BuildInfo> UNSUPPORTED_BUILD_VERSIONS = new HashMap<>();
  static {
    UNSUPPORTED_DEVICES.add(new Ident("DME5000 Profibus", "1.16"));
    UNSUPPORTED_DEVICES.add(new Ident("DL60", "V1.0-16.12.03"));
    UNSUPPORTED_DEVICES.add(new Ident("DT60Fast", "V1.0-16.12.03"));
    UNSUPPORTED_DEVICES.add(new Ident("DT60LongRange", "V1.0-16.12.03"));
    UNSUPPORTED_DEVICES.add(new Ident("DT20", "V1.0-11.07.05"));
    UNSUPPORTED_DEVICES.add(new Ident("DT20HP", "V1.0-11.04.06"));
    UNSUPPORTED_DEVICES.add(new Ident("ICR890", "V1.00-17.08.2006"));
    UNSUPPORTED_DEVICES.add(new Ident("ICR890", "V1.10-01.11.2006"));
    UNSUPPORTED_DEVICES.add(new Ident("MSC800", "V1.00-18.08.2006"));
    UNSUPPORTED_DEVICES.add(new Ident("MSC800", "V1.10-08.11.2006"));

    UNSUPPORTED_BUILD_VERSIONS.put (new Ident("DME5000", "V1.0-16.09.02"),
            new BuildInfo("12.11.13 13:41", "1617", "3.00", "2.36.2"));
    UNSUPPORTED_BUILD_VERSIONS.put (new Ident("InspectorPIM60", "V2.0.0"),
            new BuildInfo("07.04.14 22:38", "3778", "2.32", "2.38.0"));


  }

  /**
   * The build-version table is checked first, so an ident listed there is judged by its build info
   * even if it is also in the plain set.
   */
  public static boolean isSupported(Ident ident) {
    if(UNSUPPORTED_BUILD_VERSIONS.containsKey(ident)) {
      return isBuildVersionNewerOrEqual(ident);
    }
    return !UNSUPPORTED_DEVICES.contains(ident);
  }

  private static boolean isBuildVersionNewerOrEqual(Ident ident){
    BuildInfo l_buildInfo = UNSUPPORTED_BUILD_VERSIONS.get(ident);
    // The ident's build info is the first argument, so a result of zero or more, meaning equal or
    // newer by BuildInfoComparator, counts as supported.
    if(COMPARATOR.compare(ident.getBuildInfo(), l_buildInfo) >= 0){
      return true;
    }
    return false;
  }

}
