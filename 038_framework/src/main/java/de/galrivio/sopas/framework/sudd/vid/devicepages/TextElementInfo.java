/*
 * A text block that can also sit inside an edit block, because it adds visibility rules and grid
 * placement to the inherited text pieces.
 */
package de.galrivio.sopas.framework.sudd.vid.devicepages;

import de.galrivio.sopas.framework.sudd.vid.GroupGridBagConstraints;

import java.util.List;

public class TextElementInfo extends TextBlockInfo implements IEditBlockElement
{
   private VisibilityConstraints m_visibility;
   private GroupGridBagConstraints m_gridBagConstraints;

   public TextElementInfo(List<?> textPieces,
                          VisibilityConstraints visibility,
                          GroupGridBagConstraints gridBagConstraints)
   {
      // The pieces go to TextBlockInfo, so getTextPieces here behaves exactly as for a plain text
      // block.
      super(textPieces);
      m_visibility = visibility;
      m_gridBagConstraints = gridBagConstraints;
   }

   public VisibilityConstraints getVisibilityConstraints()
   {
      return m_visibility;
   }

   public GroupGridBagConstraints getGridBagConstraints()
   {
      return m_gridBagConstraints;
   }
}
