/*
 * Describes one firmware part line: which board and component the image belongs to, and how many
 * bytes it spans. The Builder parses the tokenized line, and build() rejects any negative value.
 */
package de.galrivio.sopas.div06.firmwareupdate.ssp;

import java.util.List;

final class FirmwareHeader implements IFirmwareHeader
{
  /**
   * Token positions within a part line: keyword, board index, component index and image length.
   */
  private static final int IDX_KEYWORD = 0;
  private static final int IDX_BOARD_INDEX = IDX_KEYWORD + 1;
  private static final int IDX_COMPONENT_INDEX = IDX_BOARD_INDEX + 1;
  private static final int IDX_IMAGE_LENGTH = IDX_COMPONENT_INDEX + 1;
  
  private final int m_boardIndex;
  private final int m_componentIndex;
  private final int m_imageLength;
  
  private FirmwareHeader(int boardIndex, int componentIndex, int imageLength)
  {
    if ((boardIndex < 0) || (componentIndex < 0) || (imageLength < 0))
      throw new IllegalArgumentException();
    
    m_boardIndex = boardIndex;
    m_componentIndex = componentIndex;
    m_imageLength = imageLength;
  }
  
  @Override
  public int getBoardIndex()
  { return m_boardIndex; }

  @Override
  public int getComponentIndex()
  { return m_componentIndex; }

  @Override
  public int getImageLength()
  { return m_imageLength; }

  @Override
  public String toString()
  { return "FirmwareHeader{boardIndex=" + getBoardIndex() + "; componentIndex=" + getComponentIndex() + "; imageLength=" + getImageLength() + "}"; }
  
  static final class Builder
  {
    private final int m_boardIndex;
    private final int m_componentIndex;
    private final int m_imageLength;
    
    Builder(List<String> line)
    { 
      // Requires exactly four tokens, starting with the part keyword. For [part:, 0, 1, 2048] the
      // header gets board 0, component 1 and image length 2048.
      if (!Constants.KEYWORD_PART.equals(line.get(IDX_KEYWORD)) || (line.size() != (IDX_IMAGE_LENGTH + 1)))
        throw new IllegalArgumentException("Can't build from line: " + line);

      // Integer.parseInt throws NumberFormatException on a non-numeric token. Negative values pass
      // this step and are rejected only in build().
      m_boardIndex = Integer.parseInt(line.get(IDX_BOARD_INDEX));
      m_componentIndex = Integer.parseInt(line.get(IDX_COMPONENT_INDEX));
      m_imageLength = Integer.parseInt(line.get(IDX_IMAGE_LENGTH));
    }
    
    FirmwareHeader build()
    { return new FirmwareHeader(m_boardIndex, m_componentIndex, m_imageLength); }
  }
}
