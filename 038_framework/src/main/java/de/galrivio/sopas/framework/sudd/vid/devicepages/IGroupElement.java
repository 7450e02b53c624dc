/*
 * Marker type for entries of a GroupInfo element list. It declares no methods.
 */
package de.galrivio.sopas.framework.sudd.vid.devicepages;

public interface IGroupElement
{
}
