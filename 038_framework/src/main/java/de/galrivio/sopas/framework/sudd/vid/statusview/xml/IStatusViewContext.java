package de.galrivio.sopas.framework.sudd.vid.statusview.xml;

import de.galrivio.sopas.framework.sudd.vid.controlgroup.ControlGroupInfo;

/**
 * The context is filled with all necessary dynamic info (e.g. control infos) while parsing StatusView definition.
 */
public interface IStatusViewContext {
  /**
   * Adds the given control group info to the context
   * @param controlGroupInfo
   */
  public void addStatusViewControlGroup(final ControlGroupInfo controlGroupInfo);

}
