/*
 * Marker type for anything that may appear inside an EditBlockInfo. It declares no methods.
 */
package de.galrivio.sopas.framework.sudd.vid.devicepages;

public interface IEditBlockElement
{
}
