package de.galrivio.sopas.framework.sudd.vid.controlgroup;

/**
 * Marker interface for elements contained within a control group,
 * e.g. line breaks, static text, or other control groups.
 */
public interface IControlGroupElement
{

}
