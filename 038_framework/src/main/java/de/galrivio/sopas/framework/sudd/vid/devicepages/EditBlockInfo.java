/*
 * Wraps an ordered list of edit block elements as one entry in a group's element list.
 */
package de.galrivio.sopas.framework.sudd.vid.devicepages;

import java.util.List;

public class EditBlockInfo implements IGroupElement
{
   private final List<?> m_editBlockElements;

   public EditBlockInfo(List<?> editBlockElements)
   {
      m_editBlockElements = editBlockElements;
   }

   public IEditBlockElement[] getElementInfos()
   {
      return m_editBlockElements.toArray(new IEditBlockElement[0]);
   }
}
