/*
 * Holds an ordered list of text pieces that forms one text block in a group.
 */
package de.galrivio.sopas.framework.sudd.vid.devicepages;

import java.util.List;

public class TextBlockInfo implements IGroupElement
{
   private final List<?> m_textPieces;

   public TextBlockInfo(List<?> textPieces)
   {
      m_textPieces = textPieces;
   }

   public TextPieceInfo[] getTextPieces()
   {
      // Every list entry must be a TextPieceInfo, or toArray throws ArrayStoreException. A new
      // array is built on each call.
      return m_textPieces.toArray(new TextPieceInfo[0]);
   }
}
