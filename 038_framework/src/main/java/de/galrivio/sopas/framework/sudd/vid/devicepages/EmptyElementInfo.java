/*
 * Carries no data. Its only role is to fill a slot in an edit block's element list, where it is
 * recognised by its type.
 */
package de.galrivio.sopas.framework.sudd.vid.devicepages;

public class EmptyElementInfo implements IEditBlockElement
{
}
