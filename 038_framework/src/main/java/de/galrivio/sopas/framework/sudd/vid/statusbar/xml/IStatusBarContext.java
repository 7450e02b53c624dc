package de.galrivio.sopas.framework.sudd.vid.statusbar.xml;

import de.galrivio.sopas.framework.sudd.vid.devicepages.ControlInfo;

/**
 * The context is filled with all necessary dynamic info (e.g. control infos) while parsing the StatusBar definitions.
 */
public interface IStatusBarContext {
  /**
   * Adds the given control info to the context
   * @param controlInfo
   */
  public void addStatusBarControlInfo(ControlInfo controlInfo);

}
