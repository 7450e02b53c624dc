/*
 * Bundles the saved parts of a simple layout: the current page, the task help state, splitter
 * states keyed by String, and one untyped object. The constructor stores each reference as given,
 * and the getters return them unchanged.
 */
package de.galrivio.sopas.framework.frontend.layout.legacysimpleui.persist;

import java.util.Map;

class SimpleLayoutInfo
{

   private final CurrentPageInfo m_currentPage;
   private final TaskHelpInfo m_taskHelpInfo;
   private final Map<String, SplitterInfo> m_splittersMap;
   /**
    * Typed as Object, so a reader must cast it to whatever type the writer put in.
    */
   private final Object m_gfbInfo;

   SimpleLayoutInfo(final CurrentPageInfo currentPage, final TaskHelpInfo taskHelpInfo,
                    final Map<String, SplitterInfo> splittersMap, final Object gfbInfo)
   {
      m_currentPage = currentPage;
      m_taskHelpInfo = taskHelpInfo;
      m_splittersMap = splittersMap;
      m_gfbInfo = gfbInfo;
   }

   public CurrentPageInfo getCurrentPage()
   {
      return m_currentPage;
   }

   public TaskHelpInfo getTaskHelpInfo()
   {
      return m_taskHelpInfo;
   }

   /**
    * Returns the map that was passed in, not a copy, so edits made through it show up in this
    * object.
    */
   public Map<String, SplitterInfo> getSplittersMap()
   {
      return m_splittersMap;
   }

   public Object getGfbInfo()
   {
      return m_gfbInfo;
   }

}
