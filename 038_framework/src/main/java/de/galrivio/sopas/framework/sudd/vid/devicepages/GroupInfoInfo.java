/*
 * Holds extra group information that is either a list of text blocks or a single group image. Each
 * constructor fills exactly one of the two.
 */
package de.galrivio.sopas.framework.sudd.vid.devicepages;

import java.util.Collections;
import java.util.List;

public class GroupInfoInfo
{
   private final List<?> m_textBlockInfos;
   private final GroupImageInfo m_groupImageInfo;

   public GroupInfoInfo(GroupImageInfo groupImageInfo)
   {
      // The shared empty list makes getTextBlocks return an empty array for image-only instances
      // instead of failing.
      m_textBlockInfos = Collections.EMPTY_LIST;
      m_groupImageInfo = groupImageInfo;
   }

   public GroupInfoInfo(List<?> textBlockInfos)
   {
      m_textBlockInfos = textBlockInfos;
      // The image is null for instances built from text blocks, so callers must check it before
      // use.
      m_groupImageInfo = null;
   }

   public GroupImageInfo getGroupImageInfo()
   {
      return m_groupImageInfo;
   }

   public TextBlockInfo[] getTextBlocks()
   {
      return m_textBlockInfos.toArray(new TextBlockInfo[0]);
   }
}
