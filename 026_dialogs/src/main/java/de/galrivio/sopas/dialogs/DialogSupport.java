package de.galrivio.sopas.dialogs;

import de.galrivio.sopas.help.HelpException;
import de.galrivio.sopas.help.HelpSystem;
import de.galrivio.sopas.help.helppage.IHelpPage;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.JComponent;

/**
 * <p>
 * Supportive tool methods for property sheets and their pages.
 * </p>
 */
public class DialogSupport {

  private static final Logger LOG = Logger.getLogger(DialogSupport.class.getName());

  /**
   * These statics are shared by every sheet and dialog in the process.
   */
  private static Preferences ms_prefs;

  private static HelpSystem ms_helpSystem;

  private static String ms_strDefaultHelpItemId;

  private static String ms_strHelpRedirectContext;

  /**
   * <p>
   * Initializes the help system to use to resolve help ids.
   * </p>
   * 
   * @param hs
   *          The help system to use.
   * @param defaultHelpItemId
   *          The help id used when no help id is given.
   */
  public static void setHelpSystem(final HelpSystem hs, final String defaultHelpItemId) {

    ms_helpSystem = hs;
    ms_strDefaultHelpItemId = defaultHelpItemId;

  }

  /**
   * <p>
   * Sets the name of the active device, so that the help system can resolve corresponding help page.
   * </p>
   * 
   * @param strName
   *          The name of the device to be used.
   */
  public static void setActiveDevice(final String strName) {
    if (ms_helpSystem != null) {
      ms_helpSystem.setActiveDevice(strName);
    }
  }

  /**
   * <p>
   * Sets a String as redirect context for help. Help ids without a context are redirected to this context.
   * </p>
   * 
   * @param strHelpRedirectContext
   *          Content of the redirect context (ID)
   */
  public static void setHelpRedirectContext(final String strHelpRedirectContext) {

    ms_strHelpRedirectContext = strHelpRedirectContext;

  }

  /**
   * <p>
   * Shows a subject in the help system.
   * </p>
   * 
   * @param parent
   *          A component to be used as the parent of the displayed dialog or frame.
   * @param strHelpItemId
   *          The help id of the subject to look up and display.
   * @throws HelpException
   *           If the help system can't be used.
   */
  public static void callHelp(final Component parent, final String strHelpItemId) throws HelpException {

    if (strHelpItemId == null) {
      // A null id falls back to the default id given to setHelpSystem().
      callHelpItemId(parent, ms_strDefaultHelpItemId);
    } else {
      callHelpItemId(parent, strHelpItemId);
    }

  }

  private static void callHelpItemId(final Component parent, String strHelpItemId) throws HelpException {
    // Callers such as DefaultPropertySheet.doHelp catch this and log it, so F1 before
    // initialization does not break the dialog.
    if (ms_helpSystem == null) {
      throw new HelpException("Help system not initialized.");
    }

    if (ms_strHelpRedirectContext != null && ms_strHelpRedirectContext.length() > 0) {
      if (!strHelpItemId.contains("::")) {
        strHelpItemId = ms_strHelpRedirectContext + "::" + strHelpItemId;
      }
    }

    IHelpPage l_help = ms_helpSystem.resolveHelpID(strHelpItemId);
    l_help.show(parent);
  }

  /**
   * <p>
   * Centers a window on its parent window.
   * </p>
   * 
   * @param wnd
   *          The window to be centered.
   */
  public static void centerWindowInOwner(final Window wnd) {

    wnd.setLocationRelativeTo(wnd.getOwner());

  }

  /**
   * <p>
   * Sets the node where dialog settings can be stored. If no preferences are set,
   * <code>IllegalArgumentException</code>s will be thrown whenever a method needs preference access.
   * </p>
   * 
   * @param prefs
   *          An instance of the preferences object, where the dialog related prefs as stored. If none is stored by now,
   *          this one will be created.
   */
  public static void setPreferences(final Preferences prefs) {

    // The child node "Dialogs" is kept, not the given node, so resetDialogSettings only clears
    // keys of that child.
    ms_prefs = prefs.node("Dialogs");

  }

  /**
   * <p>
   * Restores storable dialog settings (e.g. window locations) to their default value.
   * </p>
   * 
   * @throws BackingStoreException
   *           Iff the preferences backend solution is not available.
   */
  public static void resetDialogSettings() throws BackingStoreException {

    // Preferences must be set first; otherwise this throws IllegalArgumentException.
    if (ms_prefs == null) {
      throw new IllegalArgumentException("Preferences not set.");
    }

    ms_prefs.clear();

  }

  /**
   * <p>
   * Returns the preferences node that can be used for storing and restoring dialog related settings (like window
   * positions).
   * </p>
   * 
   * @return The node where dialog related preferences can be stored / restored.
   */
  public static Preferences getPreferences() {

    if (ms_prefs == null) {
      throw new IllegalArgumentException("Preferences not set.");
    }

    return ms_prefs;

  }

  /**
   * <p>
   * Resizes all given buttons to unique width. The width will be that of the most widest button of the given set. The
   * height will be that of the most higher button.<br>
   * By the way a button's preferred size is set and hence the button's minimum size, too.
   * </p>
   * 
   * @param comps
   *          An array consisting of all buttons that should be resized.
   */
  public static void makeSameSize(final JComponent[] comps) {

    // Minimum width of 70
    Dimension l_max = new Dimension(70, -1);
    Dimension l_preferred;

    // The height starts at -1, so any real height wins. For example, 60x23 and 95x25 give 95x25,
    // and widths of only 50 and 60 give 70. An empty array changes nothing.
    for (int i = 0; i < comps.length; i++) {

      l_preferred = comps[i].getPreferredSize();

      // A height above 50 is asked for once more, then clamped to 21 so one bad value cannot make
      // every button tall.
      if (l_preferred.height > 50) { // Implausible preferred height, ask once more
        l_preferred = comps[i].getPreferredSize();
        if (l_preferred.height > 50) { // highest Estimate: 50
          LOG.log(Level.SEVERE, "Due to a very likely incorrect button preferredSize.height (=" + l_preferred.height + ") calculation, the "
              + "preferredSize.height is artifically set to 21.");
          l_preferred.height = 21; // Enforce a good value!!!
        }
      }

      l_max.width = Math.max(l_max.width, l_preferred.width);
      l_max.height = Math.max(l_max.height, l_preferred.height);
    }

    for (int i = 0; i < comps.length; i++) {
      // Setting the minimum as well keeps layouts from shrinking the buttons below the common
      // size.
      comps[i].setMinimumSize(l_max);
      comps[i].setPreferredSize(l_max);
    }

  }

  // --- Tool methods ---//

  /**
   * <p>
   * Returns whether the Microsoft Windows theme XP Style is used.
   * </p>
   * 
   * @return true if XP theme is used.
   */
  public static boolean isWindowsThemeActive() {

    // The desktop property is null on platforms without it, which counts as no XP theme.
    if (Toolkit.getDefaultToolkit().getDesktopProperty("win.xpstyle.themeActive") != null) {
      return Toolkit.getDefaultToolkit().getDesktopProperty("win.xpstyle.themeActive").equals(Boolean.TRUE);
    } else {
      return false;
    }
  }
}
