/*
 * Converts between DAUserLevel values and display texts. Static tables, built once, map each level
 * to its default-locale text. They also map lowercased default, English and German texts, plus
 * space-free English and German variants, back to levels. Each instance copies these tables and,
 * when given a device, overlays them with the device's own texts once the device is available,
 * either at construction or later through a listener.
 */
package de.galrivio.sopas.etlogic.auth;

import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.etlogic.deviceimporter.CredentialsPage;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.zero.api.IZAResourceDriver;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.beans.value.WeakChangeListener;
import javafx.util.StringConverter;

/**
 * A String converter for DAUserLevel that is able to support both language independent userlevel enumeration keys and
 * resource bundle dependent texts. Works only one way, meaning either from String to Enum or from Enum to String. Only
 * make sense in combination with combobox where on value is returned by selection. Additionally, this converter is able
 * to pull the actual userlevel texts from a device given in the constructor.
 */
public class DAUserLevelConverter extends StringConverter<DAUserLevel> {

  private static final Logger LOG = Logger.getLogger(DAUserLevelConverter.class.getName());
  private static final String BUNDLE_PATH = "de/galrivio/sopas/etlogic/auth/";

  /**
   * The bundles load through the class loader of CredentialsPage; a missing bundle or key throws
   * MissingResourceException, so the class fails to initialize.
   */
  private static final ResourceBundle RES_DEFAULT = ResourceBundle.getBundle(BUNDLE_PATH + "userLevels", Locale.getDefault(),
      CredentialsPage.class.getClassLoader());
  private static final ResourceBundle RES_EN = ResourceBundle.getBundle(BUNDLE_PATH + "userLevels", Locale.ENGLISH,
      CredentialsPage.class.getClassLoader());
  private static final ResourceBundle RES_DE = ResourceBundle.getBundle(BUNDLE_PATH + "userLevels", Locale.GERMAN,
      CredentialsPage.class.getClassLoader());
  private static final HashMap<DAUserLevel, String> USERLEVEL_KEYS;
  private static final HashMap<DAUserLevel, String> USERLEVEL_TO_STRING;
  private static final HashMap<String, DAUserLevel> STRING_TO_USERLEVEL;

  static {
    USERLEVEL_KEYS = new HashMap<>();
    USERLEVEL_KEYS.put(DAUserLevel.RUN, "TOOL_USERLEVEL_RUN");
    USERLEVEL_KEYS.put(DAUserLevel.OPERATOR, "TOOL_USERLEVEL_OPERATOR");
    USERLEVEL_KEYS.put(DAUserLevel.MAINTENANCE, "TOOL_USERLEVEL_MAINTENANCE");
    USERLEVEL_KEYS.put(DAUserLevel.AUTHORIZEDCLIENT, "TOOL_USERLEVEL_AUTHORIZEDCLIENT");
    USERLEVEL_KEYS.put(DAUserLevel.SERVICE, "TOOL_USERLEVEL_SERVICE");
    USERLEVEL_KEYS.put(DAUserLevel.SICKSERVICE, "TOOL_USERLEVEL_SICKSERVICE");
    USERLEVEL_KEYS.put(DAUserLevel.PRODUCTION, "TOOL_USERLEVEL_PRODUCTION");
    USERLEVEL_KEYS.put(DAUserLevel.DEVELOPER, "TOOL_USERLEVEL_DEVELOPER");

    USERLEVEL_TO_STRING = new HashMap<>();
    STRING_TO_USERLEVEL = new HashMap<>();
    for (Map.Entry<DAUserLevel, String> e : USERLEVEL_KEYS.entrySet()) {
      String l_key = e.getValue();
      String l_string = RES_DEFAULT.getString(l_key);
      DAUserLevel l_ul = e.getKey();
      USERLEVEL_TO_STRING.put(l_ul, l_string);
      // Reverse keys are lowercased so fromString matches regardless of case. If two levels yield
      // the same text, the entry written later in the unspecified HashMap order wins.
      STRING_TO_USERLEVEL.put(l_string.toLowerCase(), l_ul);
      String l_english = RES_EN.getString(l_key).toLowerCase();
      STRING_TO_USERLEVEL.put(l_english, l_ul);
      // Space-free variant, so a text "a b" is also found when given as "ab".
      STRING_TO_USERLEVEL.put(l_english.replace(" ", ""), l_ul);
      String l_german = RES_DE.getString(l_key).toLowerCase();
      STRING_TO_USERLEVEL.put(l_german, l_ul);
      STRING_TO_USERLEVEL.put(l_german.replace(" ", ""), l_ul);
    }
  }

  private final IETDevice m_device;
  private final HashMap<DAUserLevel, String> m_userLevelToString;
  private final HashMap<String, DAUserLevel> m_stringToUserLevel;
  /**
   * Held in a field because the device sees it only through a WeakChangeListener; this strong
   * reference keeps the listener alive as long as the converter.
   */
  private final ChangeListener<Boolean> m_availableChangeListener;

  /**
   * Standard constructor.
   */
  public DAUserLevelConverter() {
    this(null);
  }

  /**
   * Constructor supporting device specific text values to be read from last used sdd file.
   *
   * @param device device to read the current sdd from or null to avoid device support at all
   */
  public DAUserLevelConverter(IETDevice device) {
    m_device = device;
    // Per-instance copies let device texts be added without touching the static defaults shared by
    // all converters.
    m_userLevelToString = new HashMap<>(USERLEVEL_TO_STRING);
    m_stringToUserLevel = new HashMap<>(STRING_TO_USERLEVEL);
    m_availableChangeListener = (observable, oldValue, newValue) -> availabilityChanged(observable, oldValue, newValue);
    if (m_device != null) {
      if (m_device.isAvailable()) {
        // An already available device is read at once; otherwise the listener waits for
        // availability to become true.
        availabilityChanged(m_device.availableProperty(), m_device.isAvailable(), m_device.isAvailable());
      } else {
        m_device.availableProperty().addListener(new WeakChangeListener<>(m_availableChangeListener));
      }
    }
  }

  private void availabilityChanged(ObservableValue<? extends Boolean> observable, boolean oldValue, boolean newValue) {
    if (m_device != null) {
      // A change to unavailable keeps the texts already loaded.
      if (newValue) {
        try {
          IZAResourceDriver l_resources = m_device.getResources();
          for (Map.Entry<DAUserLevel, String> e : USERLEVEL_KEYS.entrySet()) {
            try {
              String l_string = l_resources.getString(e.getValue());
              // A device text replaces the display text for its level, but the reverse map only
              // gains the lowercased device text, so the default texts still convert.
              if (l_string != null) {
                DAUserLevel l_ul = e.getKey();
                m_userLevelToString.put(l_ul, l_string);
                m_stringToUserLevel.put(l_string.toLowerCase(), l_ul);
              }
            } catch (Exception ignored) {
            }
          }
        } catch (Exception ex) {
          // If the resources cannot be obtained at all, the failure is logged and the default
          // texts remain. A failure on a single key is ignored and the loop moves on.
          LOG.log(Level.WARNING, "Failed to access SDD resources", ex);
        }
      }
    }
  }

  @Override
  public DAUserLevel fromString(String level) {
    // The argument must be non-null because it is lowercased before the lookup; an unknown text
    // returns null.
    return m_stringToUserLevel.get(level.toLowerCase());
  }

  @Override
  public String toString(DAUserLevel level) {
    // A null level is looked up as an empty string, which is never a key, so null is returned.
    return m_userLevelToString.get(level == null ? "" : level);
  }

}
