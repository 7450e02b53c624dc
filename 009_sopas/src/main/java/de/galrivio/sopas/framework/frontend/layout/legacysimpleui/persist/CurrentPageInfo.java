/*
 * Holds where the user was in a page layout, as the page name, the prefix, the tree node id and
 * the scroll offset. The constructor sets these once in final fields, and the getters read them
 * back.
 */
package de.galrivio.sopas.framework.frontend.layout.legacysimpleui.persist;

import java.awt.Point;

class CurrentPageInfo
{
   private final String m_prefix;
   private final String m_pageName;
   private final String m_treeNodeId;
   private final Point m_scrollPos;

   /**
    * The page name comes before the prefix here, unlike the field order, so swapping the two
    * strings still compiles. scrollX and scrollY are joined into one Point, such as (0, 120).
    */
   CurrentPageInfo(final String pageName, final String prefix, final int scrollX, final int scrollY,
                   final String treeNodeId)
   {
      m_pageName = pageName;
      m_prefix = prefix;
      m_scrollPos = new Point(scrollX, scrollY);
      m_treeNodeId = treeNodeId;
   }

   public String getPrefix()
   {
      return m_prefix;
   }

   public String getTreeNodeId()
   {
      return m_treeNodeId;
   }

   public String getPageName()
   {
      return m_pageName;
   }

   /**
    * Returns the stored mutable Point itself, so a caller that moves it also changes this object's
    * scroll position.
    */
   public Point getScrollPos()
   {
      return m_scrollPos;
   }

}
