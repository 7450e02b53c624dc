/*
 * Enclosing context for control groups: supplies the compact flag and collects finished groups.
 */
package de.galrivio.sopas.framework.sudd.vid.controlgroup.xml;

import de.galrivio.sopas.framework.sudd.vid.controlgroup.ControlGroupInfo;

public interface IControlGroupParseContext
{
    boolean isCompactLayout();

    void addControlGroupInfo(ControlGroupInfo controlGroupInfo);
}
