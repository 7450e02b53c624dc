/*
 * Turns the token lists of header lines into global string attributes and a list of boards.
 * Builder.appendLine must get the lines in file order: a board line closes the previous board and
 * opens a new one, and component lines join the board opened most recently. build closes the last
 * board and returns the globals together with a read-only board list.
 */
package de.galrivio.deployment.packformat.ssp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Flex version of {@link SSPHeader} containing {@link Map} of global
 * attributes.
 *
 */
public final class FlexSSPHeader
{
  private final List<IBoard> m_boards;
  private final Map<String, String> m_globals;

  public FlexSSPHeader(Map<String, String> globals, List<IBoard> boards)
  {
    m_globals = globals;
    m_boards = boards;
  }

  public List<IBoard> getBoards()
  {
    return m_boards;
  }

  public Map<String, String> getGlobals()
  {
    return this.m_globals;
  }

  static final class Builder
  {
    private Board.Builder m_boardBuilder = null;

    private final ArrayList<IBoard> m_boards = new ArrayList<IBoard>();

    private Map<String, String> m_globals = new HashMap<String, String>();

    Builder appendLine(List<String> line)
    {
      String l_keyword = line.get(0);
      // Drops the last character, the colon, to make the global key: "version:" gives "version".
      String l_keywordClean = l_keyword.substring(0, l_keyword.length() - 1);

      if (l_keyword.equals(Constants.KEYWORD_DEVICE_TYPE))
      {
        // Repeated device type lines are joined with "|", so values A then B are stored as "A|B".
        if (m_globals.containsKey(l_keywordClean))
        {
          String s = m_globals.get(l_keywordClean) + "|" + line.get(1);
          m_globals.put(l_keywordClean, s);
        }
        else
        {
          m_globals.put(l_keywordClean, line.get(1));
        }
      }
      else if (l_keyword.equals(Constants.KEYWORD_HW_UPDATE_NUMBER))
      {
        // Hardware update ranges are parsed by HwRange and joined the same way, using their
        // toString form.
        HwRange range = new HwRange.Builder(line).build();
        if (m_globals.containsKey(l_keywordClean))
        {
          String s = m_globals.get(l_keywordClean) + "|" + range.toString();
          m_globals.put(l_keywordClean, s);
        }
        else
        {
          m_globals.put(l_keywordClean, range.toString());
        }
      }
      else if (l_keyword.equals(Constants.KEYWORD_VERSION))
      {
        // Versions are normalized through toShortString; a later version line replaces an earlier
        // one.
        m_globals.put(l_keywordClean, Version.parse(line.get(1)).toShortString());

      }
      else if (l_keyword.equals(Constants.KEYWORD_DOWNLOADER_VERSION))
      {
        m_globals.put(l_keywordClean, Version.parse(line.get(1)).toShortString());
      }
      else if (l_keyword.equals(Constants.KEYWORD_BOARD))
      {
        finishBoard();
        m_boardBuilder = new Board.Builder(Integer.parseInt(line.get(1)));
      }
      else if (l_keyword.equals(Constants.KEYWORD_COMPONENT))
      {
        // Component lines before any board line are dropped.
        if (m_boardBuilder != null)
        {
          m_boardBuilder.append(new Component.Builder(line).build());
        }
      }
      else
      {
        // Any other keyword stores its second token as is, and the last such line wins.
        m_globals.put(l_keywordClean, line.get(1));
      }

      return this;
    }

    FlexSSPHeader build()
    {
      finishBoard();
      return new FlexSSPHeader(m_globals, Collections.unmodifiableList(m_boards));
    }

    private void finishBoard()
    {
      if (m_boardBuilder != null)
      {
        m_boards.add(m_boardBuilder.build());
        m_boardBuilder = null;
      }
    }
  }
}
