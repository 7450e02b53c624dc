/*
 * Collects candidate device descriptions for a device and judges how one description fits a
 * device. match gathers the exact ident from the database, an optional device-upload entry and all
 * compatible idents, then sorts them with MatchComparator so that the best candidate comes first.
 * findMatchType instead tests one target ident, first by name and version, then through the
 * database's CompatibilityFilter. setDeviceDatabase must be called before either method, because
 * both read the database field without a null check.
 */
package de.galrivio.sopas.framework.sdd.matching;

import de.galrivio.sopas.framework.sdd.database.IDeviceDatabase;
import de.galrivio.sopas.framework.sdd.database.Ident;
import de.galrivio.sopas.utils.SemanticVersion;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class DeviceMatcher implements IDeviceMatcher {

  /**
   * Sorts by match type first, in MatchType declaration order, then puts the newest version first.
   * Idents with a semantic version sort before those without. At equal versions the ident using
   * full compatibility comes first: when only match1 uses it, Boolean.compare(false, true) = -1
   * puts match1 first. Without semantic versions, versions compare as strings, ignoring case, in
   * descending order. An upload entry has a null ident, which is read only if two entries share
   * that type.
   */
  public static class MatchComparator implements Comparator<Match>, Serializable {

    @Override
    public int compare(Match match1, Match match2) {
      MatchType l_type1 = match1.getType();
      MatchType l_type2 = match2.getType();
      if (l_type1 != l_type2) {
        return l_type1.compareTo(l_type2);
      } else {
        if (match1.getIdent().hasSemanticVersion() && match2.getIdent().hasSemanticVersion()) {
          if (match2.getIdent().getSematicVersion().equals(match1.getIdent().getSematicVersion())) {
            return Boolean.compare(match2.getIdent().useFullCompatibility(), match1.getIdent().useFullCompatibility());
          }
          return match2.getIdent().getSematicVersion().compareTo(match1.getIdent().getSematicVersion());
        } else if (match1.getIdent().hasSemanticVersion()) {
          return -1;
        } else if (match2.getIdent().hasSemanticVersion()) {
          return 1;
        } else{
          if (match2.getIdent().getVersion().equalsIgnoreCase(match1.getIdent().getVersion())) {
        return Boolean.compare(match2.getIdent().useFullCompatibility(), match1.getIdent().useFullCompatibility());
      }
          return match2.getIdent().getVersion().compareToIgnoreCase(match1.getIdent().getVersion());
        }
      }
    }
  }

  /**
   * Declaration order is the sort priority used by MatchComparator: PERFECT_MATCH sorts first and
   * COMPATIBILITY_MATCH last.
   */
  public enum MatchType {

    PERFECT_MATCH, SDD_DEVICE_UPLOAD, SDD_INTERNET_DOWNLOAD, COMPATIBILITY_MATCH;
  }

  /**
   * Pairs an ident with the way it matched; the ident is null for SDD_DEVICE_UPLOAD.
   */
  public static class Match {

    private final Ident m_ident;
    private final MatchType m_type;

    public Match(Ident ident, MatchType type) {
      m_ident = ident;
      m_type = type;
    }

    public Ident getIdent() {
      return m_ident;
    }

    public MatchType getType() {
      return m_type;
    }
  }

  private static final Logger LOG = Logger.getLogger(DeviceMatcher.class.getName());
  private IDeviceDatabase m_deviceDatabase;
  /**
   * Defaults to false. It is passed only to the database lookup for the exact match, not to the
   * compatibility lookup.
   */
  private boolean m_considerDevicesUnderDevelopment;

  public void setDeviceDatabase(final IDeviceDatabase deviceDatabase) {
    m_deviceDatabase = deviceDatabase;
  }

  public void setConsiderDevicesUnderDev(final boolean value) {
    m_considerDevicesUnderDevelopment = value;
  }

  @Override
  public List<Match> match(final String name, final String version, final String firmwareVersion, final String serialNumber,
                           final boolean hasSddUpload) {
    List<Match> l_matches = new ArrayList<>();

    Ident l_perfectMatchIdent = m_deviceDatabase.getIdent(name, version, m_considerDevicesUnderDevelopment);
    if (l_perfectMatchIdent != null) {
      l_matches.add(new Match(l_perfectMatchIdent, MatchType.PERFECT_MATCH));
    }

    // Adds at most one upload entry, and it carries no ident.
    if (hasSddUpload) {
      l_matches.add(new Match(null, MatchType.SDD_DEVICE_UPLOAD));
    }

    List<Ident> l_compatibleIdents = m_deviceDatabase.getCompatibleIdents(name, version, firmwareVersion, serialNumber);
    for (Ident l_ident : l_compatibleIdents) {
      l_matches.add(new Match(l_ident, MatchType.COMPATIBILITY_MATCH));
    }

    Collections.sort(l_matches, new MatchComparator());

    return l_matches;
  }

  @Override
  public List<Match> match(String name, String version) {
    return match(name, version, null, null, false);
  }

  @Override
  public MatchType findMatchType(Ident targetIdent, String name, String version) {
    return findMatchType(targetIdent, name, version, null, null);
  }

  /**
   * Firmware version and serial number are passed as null, so the rules for those targets are not
   * checked.
   */
  @Override
  public MatchType findMatchType(Ident targetIdent, Ident ident) {
    return findMatchType(targetIdent, ident.getName(), ident.getVersion(), null, null);
  }

  @Override
  public MatchType findMatchType(Ident targetIdent, String name, String version, String firmwareVersion, String serialNumber) {
    // A bootstrap ident accepts any device that reports "no program" as its version, whatever its
    // name. Version must not be null at this point because it is dereferenced.
    if (targetIdent.equals(new Ident("BootStrap Device", "1.0")) && version.equalsIgnoreCase("no program")) {
      return MatchType.COMPATIBILITY_MATCH;
    }

    if (targetIdent.getName().equals(name)) {
      // When semantic versioning applies, an incompatible version returns null at once, without
      // trying the compatibility filter. The exact string comparison below is used only when
      // semantic versioning does not apply.
      if (targetIdent.getSematicVersion() != null && SemanticVersion.validateVersionString(version) && m_deviceDatabase
        .useSemanticVersioning(targetIdent)) {
        if (targetIdent.getSematicVersion().isCompatibleTo(SemanticVersion.parseString(version))) {
          return MatchType.PERFECT_MATCH;
        }
        return null;
      } else if (targetIdent.getVersion().equals(version)) {
        LOG.log(Level.INFO, "Found Perfect Match");
        return MatchType.PERFECT_MATCH;
      }
    }

    CompatibilityFilter l_compatibilityFilter = m_deviceDatabase.getCompatibilityFilter(targetIdent);
    if (l_compatibilityFilter != null && l_compatibilityFilter.matches(name, version, firmwareVersion, serialNumber)) {
      return MatchType.COMPATIBILITY_MATCH;
    }

    return null;
  }
}
