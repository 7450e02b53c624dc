/*
 * Describes one group on a device page: names, caption key, visibility, layout settings, an
 * optional GroupInfoInfo, and an ordered mixed list of TextBlockInfo and EditBlockInfo entries.
 * The three block getters split that single list by position. Text before the first edit block
 * counts as the top, all edit blocks are collected, and text after the last edit block counts as
 * the bottom. Every list entry must be an IGroupElement, or the casts in those getters throw
 * ClassCastException.
 */
package de.galrivio.sopas.framework.sudd.vid.devicepages;

import de.galrivio.sopas.framework.sudd.vid.GroupGridBagConstraints;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GroupInfo
{
   private final String m_name;
   private final String m_pageName;
   private final String m_caption;
   private final VisibilityConstraints m_visibility;
   private final String m_resourceSet;
   private final GroupGridBagConstraints m_gridBagConstraints;
   private final String m_layout;
   /**
    * The order of this list decides which text blocks count as top or bottom. It is stored without
    * a copy and returned as is by getGroupElements.
    */
   private final List<?> m_groupElements;
   private final GroupInfoInfo m_groupInfoInfo;
   private final boolean m_alignAllControls;
   private final String m_labelVariable;

   public GroupInfo(String name, String pageName, String caption,
      VisibilityConstraints visibility,
      String resourceSet,
      GroupGridBagConstraints gridBagConstraints,
      String layout, boolean alignAllControls,
      String labelVariable,
      List<?> groupElements,
      GroupInfoInfo groupInfoInfo)
   {
      m_name = name;
      m_pageName = pageName;
      m_caption = caption;
      m_visibility = visibility;
      m_resourceSet = resourceSet;
      m_gridBagConstraints = gridBagConstraints;
      m_layout = layout;
      m_alignAllControls = alignAllControls;
      m_labelVariable = labelVariable;
      m_groupElements = groupElements;
      m_groupInfoInfo = groupInfoInfo;
   }

   public String getName()
   {
      return m_name;
   }

   public String getPageName()
   {
      return m_pageName;
   }

   public String getCaptionKey()
   {
      return m_caption;
   }

   public VisibilityConstraints getVisibilityConstraints()
   {
      return m_visibility;
   }

   public GroupGridBagConstraints getGridBagConstraints()
   {
      return m_gridBagConstraints;
   }

   public String getLayout()
   {
      return m_layout;
   }

   public boolean isAlignAllControls()
   {
      return m_alignAllControls;
   }

   public String getLabelVariable()
   {
      return m_labelVariable;
   }

   /**
    * Scans from the start and stops at the first EditBlockInfo. With elements [T1, E1, T2, E2,
    * T3], the result is [T1]. With no edit block at all, every text block is returned.
    */
   public TextBlockInfo[] getTopTextBlocks()
   {
      List<IGroupElement> l_topTextBlocks = new ArrayList<IGroupElement>();
      Iterator<?> i = m_groupElements.iterator();
      while (i.hasNext())
      {
         IGroupElement l_groupElement = (IGroupElement)i.next();
         if (l_groupElement instanceof TextBlockInfo)
         {
            l_topTextBlocks.add(l_groupElement);
         }
         else if (l_groupElement instanceof EditBlockInfo)
         {
            break;
         }
      }
      return l_topTextBlocks.toArray(new TextBlockInfo[0]);
   }

   /**
    * Collects every EditBlockInfo in list order, skipping any text blocks between them. For [T1,
    * E1, T2, E2, T3], the result is [E1, E2].
    */
   public EditBlockInfo[] getEditBlockInfos()
   {
      List<IGroupElement> l_editBlocks = new ArrayList<IGroupElement>();
      Iterator<?> i = m_groupElements.iterator();
      while (i.hasNext())
      {
         IGroupElement l_groupElement = (IGroupElement)i.next();
         if (l_groupElement instanceof EditBlockInfo)
         {
            l_editBlocks.add(l_groupElement);
         }
      }
      return l_editBlocks.toArray(new EditBlockInfo[0]);
   }


   /**
    * Text blocks that sit between two edit blocks, like T2 in [T1, E1, T2, E2, T3], are returned
    * by neither this method nor getTopTextBlocks.
    */
   public TextBlockInfo[] getBottomTextBlocks()
   {
      List<IGroupElement> l_bottomTextBlocks = new ArrayList<IGroupElement>();
      // Stays -1 when no EditBlockInfo exists. The second loop then starts at 0, so the result
      // repeats the whole set that getTopTextBlocks returns.
      int l_lastEditBlockPos = -1;
      // Walks backwards so that the first match is the last edit block. For [T1, E1, T2, E2, T3],
      // this finds index 3, and the next loop yields [T3].
      for (int i = m_groupElements.size() - 1; i >= 0; i--)
      {
         IGroupElement l_groupElement = (IGroupElement)m_groupElements.get(i);
         if (l_groupElement instanceof EditBlockInfo)
         {
            l_lastEditBlockPos = i;
            break;
         }
      }
      for (int i = l_lastEditBlockPos + 1; i < m_groupElements.size(); i++)
      {
         IGroupElement l_groupElement = (IGroupElement)m_groupElements.get(i);
         if (l_groupElement instanceof TextBlockInfo)
         {
            l_bottomTextBlocks.add(l_groupElement);
         }
      }
      return l_bottomTextBlocks.toArray(new TextBlockInfo[0]);
   }

   public GroupInfoInfo getGroupInfo()
   {
      return m_groupInfoInfo;
   }

   public String getResourceSetKey()
   {
      return m_resourceSet;
   }

   public List<?> getGroupElements()
   {
      return m_groupElements;
   }
}
