/*
 * Splits a braced, delimited text such as {1, "a,b", {2;3}} into top-level tokens, one per
 * nextToken call. A state machine skips to the opening brace and then cuts tokens at ',' or ';'.
 * Delimiters inside double-quoted strings and nested braces are ignored. The closing brace yields
 * the last token and drops the data, so later calls return null. Running out of input first throws
 * a ParseException whose message depends on the state reached.
 */
package de.galrivio.sopas.serializer.nodes;

import java.text.ParseException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Parses incoming data token by token.
 */
final class DataTokenizer {

  private final static Logger LOG = Logger.getLogger(DataTokenizer.class.getName());

  private final static char [] DELIM = new char [] {',', ';'};
  private final static char [] WHITESPACE = new char[] {' ', '\t'};
  private final static char QUOTE_CHAR = '"';
  private final static char OPEN_BRACKET = '{';
  private final static char CLOSE_BRACKET = '}';

  private final static int PARSE_START  = 0;
  private final static int PARSE_NORMAL = 1;
  private final static int PARSE_STRING = 2;
  private final static int PARSE_STRUCT = 3;
  private final static int PARSE_DONE   = 4;

  private String m_data;
  /**
   * The parser state persists between calls. The escape flag and brace depth are local because a
   * token is never returned inside a string or a nested struct.
   */
  private int m_state = PARSE_START;
  private int m_offset = 0;


  DataTokenizer(String data) throws ParseException {

    m_data = data;

  }


  /**
   * Gets the next data token.
   */
  String nextToken() throws ParseException {
    int l_startPos = m_offset;
    int l_endPos = m_offset;
    int l_structLevel = 0;
    char l_literal = 0;
    boolean l_escapeMode = false;

    if(m_data == null) {
      return null;
    }

    while(true) {

      if(l_endPos >= m_data.length()) {
        try {
          String msg;
          switch(m_state) {
          case PARSE_START:
            msg = "opening bracket not found";
            break;
          case PARSE_NORMAL:
            msg = "closing bracket not found";
            break;
          case PARSE_STRING:
            msg = "string not terminated";
            break;
          case PARSE_STRUCT:
            msg = "struct not complete";
            break;
          default:
            msg = "unexpected end of data";
            break;
          }
          throw new ParseException(msg, m_offset);
        }
        catch(ParseException ex) {
          LOG.log(Level.WARNING, ex.getMessage());
          throw ex;
        }
      }

      l_literal = m_data.charAt(l_endPos);
      ++l_endPos;
      ++m_offset;

      switch(m_state) {
      case PARSE_START:
        if(l_literal == OPEN_BRACKET) {
          m_state = PARSE_NORMAL;
          // The start moves past only one character here, so the data is expected to begin
          // directly with the brace.
          ++l_startPos;
        }
        break;

      case PARSE_NORMAL:
        if(l_literal == QUOTE_CHAR) {
          m_state = PARSE_STRING;
        }
        if(l_literal == OPEN_BRACKET) {
          ++l_structLevel;
          m_state = PARSE_STRUCT;
        }
        if(l_literal == CLOSE_BRACKET) {
          m_state = PARSE_DONE;
        }
        if(m_state == PARSE_DONE) {
          try {
            // Example: for "{ 1, 2}" the first call returns "1" at the comma and the second
            // returns "2" at the brace. The finally block clears m_data after the substring is
            // taken, so a third call returns null.
            return m_data.substring(l_startPos, l_endPos - 1);
          }
          finally {
            m_data = null;
          }
        }
        if(isDelim(l_literal)) {
          return m_data.substring(l_startPos, l_endPos - 1);
        }
        // Leading spaces and tabs are skipped only while the token is still empty; trailing ones
        // stay in the token.
        if(isWhitespace(l_literal) && l_startPos == l_endPos - 1) {
          ++l_startPos;
        }
        break;

      case PARSE_STRING:
        if(!l_escapeMode && l_literal == QUOTE_CHAR) {
          m_state = PARSE_NORMAL;
        }
        // A backslash escapes the next character, so \" does not close the string and \\ does not
        // escape the character that follows.
        l_escapeMode = !l_escapeMode && l_literal == '\\';
        break;

      case PARSE_STRUCT:
        if(l_literal == OPEN_BRACKET) {
          ++l_structLevel;
        }
        if(l_literal == CLOSE_BRACKET) {
          --l_structLevel;
        }
        // Returns to normal scanning once the brace that opened the struct and all nested braces
        // are closed.
        if(l_structLevel == 0) {
          m_state = PARSE_NORMAL;
        }
        break;

      case PARSE_DONE:
        return null;
      
      default:
        LOG.log(Level.SEVERE, "Illegal ParserState: {0}", new Integer(m_state));
        throw new ParseException("Illegal ParserState", m_offset);
      }

    }

  }


  private static boolean isDelim(char c) {
    if(c == DELIM[0] || c == DELIM[1]) {
      return true;
    }
    else {
      return false;
    }
  }


  private static boolean isWhitespace(char c) {
    if(c == WHITESPACE[0] || c == WHITESPACE[1]) {
      return true;
    }
    else {
      return false;
    }
  }

}
