/*
 * Callback through which child handlers append a finished element to their enclosing group.
 */
package de.galrivio.sopas.framework.sudd.vid.controlgroup.xml;

import de.galrivio.sopas.framework.sudd.vid.controlgroup.IControlGroupElement;

public interface IControlGroupElementParseContext
{
    void addControlGroupElement(IControlGroupElement controlGroupElement);
}
