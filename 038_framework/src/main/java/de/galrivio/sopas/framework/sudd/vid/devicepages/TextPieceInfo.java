/*
 * One fragment of text with an optional action name and its own visibility rules, all fixed at
 * construction.
 */
package de.galrivio.sopas.framework.sudd.vid.devicepages;

public class TextPieceInfo
{
   private final String m_text;
   private final String m_actionName;
   private final VisibilityConstraints m_visibility;

   public TextPieceInfo(String text, String actionName,
                        VisibilityConstraints visibility)
   {
      m_text = text;
      m_actionName = actionName;
      m_visibility = visibility;
   }

   public String getText()
   {
      return m_text;
   }

   public String getActionName()
   {
      return m_actionName;
   }

   public VisibilityConstraints getVisibilityConstraints()
   {
      return m_visibility;
   }
}
