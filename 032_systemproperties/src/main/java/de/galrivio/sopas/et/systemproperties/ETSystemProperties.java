package de.galrivio.sopas.et.systemproperties;

import de.galrivio.sopas.et.systemproperties.converter.RangeConverter;
import de.galrivio.sopas.et.systemproperties.converter.StringConverter;
import de.galrivio.sopas.et.systemproperties.validator.PortRangeValidator;
import de.galrivio.sopas.et.systemproperties.validator.PortValidator;
import de.galrivio.sopas.et.systemproperties.validator.StandardPortRange;

import java.net.URL;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.logging.Level;

/**
 * Definitions for all system properties used in SOPAS ET.
 */
public class ETSystemProperties {

  /**
   * Constructor.
   */
  private ETSystemProperties() {
    // only static accesses to class required
  }

  /**
   * System property for copying of the user settings at startup.
   */
  public static final SystemProperty<Boolean> SOPASET_COPY_USERSETTINGS_AT_STARTUP = new BooleanTrueSystemProperty("sopaset.core.copy.usersettings",
                                                                                                                 Boolean.TRUE);

  /**
   * System property for activation/deactivation update check at startup.
   */
  public static final SystemProperty<Boolean> SOPASET_CHECK_FOR_UPDATES_AT_STARTUP = new BooleanTrueSystemProperty("check.sopaset.update", Boolean.TRUE);

  /**
   * Level for logging all proxy events.
   */
  public static final SystemProperty<Level> SOPASET_PROXY_LOGGING = new LogLevelSystemProperty("sopaset.proxy.logging", Level.OFF);

  /**
   * Proxy whitelist system property.
   */
  public static final SystemProperty<List<String>> SOPASET_PROXY_WHITELIST = new ListSystemProperty<>("sopaset.proxy.whitelist", new StringConverter(), Collections.<String>emptyList());

  /**
   * Script source for automatic proxy configuration.
   */
  public static final SystemProperty<URL> SOPASET_PROXY_PAC_SCRIPT_SOURCE = new URLSystemProperty("sopaset.proxy.pac.scriptsource",
                                                                                                   null);

  /**
   * Cache size for automatic proxy configuration.
   */
  public static final SystemProperty<Integer> SOPASET_PROXY_PAC_SCRIPT_CACHESIZE = new IntegerSystemProperty("sopaset.proxy.pac.cachesize",
                                                                                                                32);

  /**
   * Cache TTL for automatic proxy configuration.
   */
  public static final SystemProperty<Long> SOPASET_PROXY_PAC_SCRIPT_CACHETTL = new LongSystemProperty("sopaset.proxy.pac.cachettl",
                                                                                                            300000L);

  /**
   * Free memory threshold in MB.
   */
  public static final SystemProperty<Integer> SOPASET_FREEMEMORY_THRESHOLD_MB = new IntegerSystemProperty("sopaset.freememory.threshold.mb", 200);

  /**
   * Logging level IPC.
   */
  public static final SystemProperty<Level> SOPASET_JXBROWSER_IPC_LOGGING_LEVEL = new LogLevelSystemProperty("sopaset.jxbrowser.logging.ipc", Level.SEVERE);

  /**
   * Logging level BROWSER.
   */
  public static final SystemProperty<Level> SOPASET_JXBROWSER_BROWSER_LOGGING_LEVEL = new LogLevelSystemProperty("sopaset.jxbrowser.logging.browser", Level.SEVERE);

  /**
   * Logging level Chromium Process.
   */
  public static final SystemProperty<Level> SOPASET_JXBROWSER_CHROMIUMPROCESS_LOGGING_LEVEL = new LogLevelSystemProperty("sopaset.jxbrowser.logging.chromium", Level.SEVERE);

  /**
   * Switches for the Chromium engine.
   */
  public static final SystemProperty<List<String>> SOPASET_JXBROWSER_CHROMIUM_SWITCHES = new ListSystemProperty<>("sopaset.jxbrowser.chromium.switches", new StringConverter());

  /**
   * Rendering mode for the Chromium engine.
   */
  public static final SystemProperty<String> SOPASET_JXBROWSER_ENGINE_RENDERINGMODE = new StringSystemProperty("sopaset.jxbrowser.engine.renderingmode", "HARDWARE_ACCELERATED");

  /**
   * Boolean system property to open the developer tools for remotedebugging.
   */
  public static final SystemProperty<Boolean> ETONAIR_OPEN_DEVELOPERTOOLS = new BooleanTrueSystemProperty("sopaset.etonair.remotedebugging.developertools.open",
          Boolean.TRUE);

  /**
   * System property for activation/deactivation remotedebugging.
   */
  public static final SystemProperty<Boolean> ETONAIR_ENABLE_REMOTEDEBUGGING = new BooleanSystemProperty("sopaset.etonair.remotedebugging.enable",
          Boolean.FALSE);

  /**
   * Integer system property to define port for remotedebugging.
   */
  public static final SystemProperty<Integer> ETONAIR_REMOTEDEBUGGING_PORT = new IntegerSystemProperty("sopaset.etonair.remotedebugging.port",
          9222,
          new PortValidator(EnumSet.allOf(StandardPortRange.class)));

  /**
   * System property for etonair webserver portrange.
   */
  public static final SystemProperty<Integer[]> ETONAIR_WEBSERVER_PORTRANGE = new SystemProperty<>("sopaset.etonair.webserver.portrange",
                                                                                                   new RangeConverter(),
                                                                                                   new PortRangeValidator(new PortValidator(StandardPortRange.USER_PORTS, StandardPortRange.DYNAMIC_PORTS)),
                                                                                                   new Integer[]{50_000, 52_000});
}
