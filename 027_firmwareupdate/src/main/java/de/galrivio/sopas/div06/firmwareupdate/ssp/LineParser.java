/*
 * Splits a header line into tokens at spaces and drops everything from the first token that begins
 * with #. For part: 0 1 100 # note, it returns [part:, 0, 1, 100].
 */
package de.galrivio.sopas.div06.firmwareupdate.ssp;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

final class LineParser
{
  private static final String DELIM = " ";
  private static final String COMMENT = "#";
  
  List<String> parse(String s)
  {
    final StringTokenizer l_tok = new StringTokenizer(s, DELIM);
    final ArrayList<String> l_ret = new ArrayList<String>();
    
    while (l_tok.hasMoreTokens())
    {
      final String l_trimmed = l_tok.nextToken().trim();
      
      // everything after a comment token is ignored
      if (l_trimmed.startsWith(COMMENT))
        break;
      else if (l_trimmed.length() > 0)
        l_ret.add(l_trimmed);
    }
    
    return l_ret;
  }
}
