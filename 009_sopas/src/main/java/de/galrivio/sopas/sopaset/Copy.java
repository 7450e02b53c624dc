package de.galrivio.sopas.sopaset;

import de.galrivio.sopas.framework.VersionInfo;
import de.galrivio.sopas.utils.SemanticVersion;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Objects;
import java.util.Optional;

import org.apache.commons.io.FileUtils;

public class Copy {
  /**
   * Copies the user settings of a previous version into <code>destDir</code>,
   * if <code>destDir</code> does not yet contain user preferences.
   * 
   * @param destDir Settings folder of the current version.
   * @throws IOException if searching or copying fails.
   */
  public static void userSettingsInto(final File destDir) throws IOException {
    // Copying runs only when user_prefs.xml is absent, so existing settings of the current version
    // are never overwritten.
    if (Files.notExists(Paths.get(destDir.toString(), "user_prefs.xml"))) {
      // we do not have preferences on the current user's config folder
      
      Optional<Path> l_userAppDataFolderOfOldVersion = findPreviousUserSettingsFolder(destDir.getParentFile());
      
      // If no earlier folder qualifies, destDir is left unchanged.
      if (l_userAppDataFolderOfOldVersion.isPresent()) {
        // we have a previous version's config folder
        FileUtils.copyDirectory(l_userAppDataFolderOfOldVersion.get().toFile(), destDir);
      }
    }
  }
  
  /**
   * Matches names made of two dot-separated decimal numbers, such as "5.2". Because matches()
   * checks the whole name, "5.2.1" and "5.2-beta" are skipped.
   */
  private static final String FOLDER_REGEX = "([0-9][0-9]*)\\.([0-9][0-9]*)";
  
  /**
   * Finds the closest version folder for preferences.
   * 
   * Uses the major and minor version of the running application, see
   * {@link #findPreviousUserSettingsFolder(File, int, int)}.
   *
   * @param parent closet version parent
   * @return closes version folder in <code>parent</code>
   * @throws IOException if <code>parent</code> cannot be listed.
   */
  protected static Optional<Path> findPreviousUserSettingsFolder(final File parent) throws IOException {
    return findPreviousUserSettingsFolder(parent, VersionInfo.getMajorVersion().intValue(),
        VersionInfo.getMinorVersion().intValue());
  }
  
  /**
   * Finds the closest version folder for preferences.
   * 
   * We search for folders named <code>major.minor</code> with major <code>majorNumber</code> or <code>majorNumber-1</code>
   * within <code>parent</code> folder which are lower than <code>majorNumber.minorNumber</code>, and return the highest one.
   *
   * @param parent Folder in which to search for previous version.
   * @param majorNumber Major Version number of current code.
   * @param minorNumber Minor Version number of current code.
   * @return closes version folder in <code>parent</code>
   * @throws IOException if <code>parent</code> cannot be listed.
   * @throws IllegalArgumentException if majorNumber or minorNumber is smaller than 0.
   */
  protected static Optional<Path> findPreviousUserSettingsFolder(final File parent, int majorNumber,
      int minorNumber) throws IOException {
    Objects.requireNonNull(parent, "parent is null");
    // With majorNumber 0, the "previous major" is -1, which no folder name can match.
    if (majorNumber < 0) {
      throw new IllegalArgumentException("majorNumber must be greater or equal to 0.");
    }
    if (minorNumber < 0) {
      throw new IllegalArgumentException("minorNumber must be greater or equal to 0.");
    }
    
    // user preferences do not exist, try the closest lower version
    return Files
      .list(parent.toPath())
      // only folder
      .filter(path -> Files.isDirectory(path))
      // named like a major.minor version number
      .filter(p -> p.getFileName().toString().matches(FOLDER_REGEX))
      // same or previous major version
      .filter(p -> {
        String l_pFileName = p.getFileName().toString();
        // The regex guarantees a dot, so indexOf never returns -1 here.
        int l_pMajorNumber = Integer.valueOf(l_pFileName.substring(0, l_pFileName.indexOf(".")));
        // Only the current or the directly preceding major version qualifies. For 5.3, folders 5.x
        // and 4.x are candidates but 3.x is not.
        if (l_pMajorNumber != majorNumber && l_pMajorNumber != (majorNumber - 1)) { return false; }
        return true;
      })
      // lower version
      .filter(p -> {
        // Only strictly lower versions remain. For 5.3, both "5.3" itself and "5.4" are dropped.
        SemanticVersion l_version = buildSemanticVersion(majorNumber + "." + minorNumber);
        SemanticVersion l_pVersion = buildSemanticVersion(p.getFileName().toString());
        
        return l_pVersion.lt(l_version);
      })
      // sort descending
      .sorted((p1, p2) -> {
        SemanticVersion l_p1Version = buildSemanticVersion(p1.getFileName().toString());
        SemanticVersion l_p2Version = buildSemanticVersion(p2.getFileName().toString());
        
        // The arguments are swapped to sort in descending order, so findFirst yields the highest
        // lower version. Among 4.9, 5.1 and 5.2, it picks 5.2.
        return l_p2Version.compareTo(l_p1Version);
      })
      // take the first
      .findFirst();
  }
  
  private static SemanticVersion buildSemanticVersion(String majorMinorBase) {
    String l_artificialVersionString = majorMinorBase + ".0.0R";
    SemanticVersion l_version = SemanticVersion.parseString(l_artificialVersionString);
    
    return l_version;
  }
  
}
