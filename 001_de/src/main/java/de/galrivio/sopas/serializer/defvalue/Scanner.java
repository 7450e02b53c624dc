/*
 * Tokenizes a default value text: the whole reader is drained into one string at the first
 * nextSymbol, then each call skips separators, picks a symbol kind from the next character and
 * moves a cursor past its text. The span of the last symbol is kept, so yytext, yylength and
 * yycharat describe it; call nextSymbol before yytext, since the input is unread until then.
 */
package de.galrivio.sopas.serializer.defvalue;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Splits a default value string into symbols (see {@link ISymbols}):
 * <ul>
 * <li><code>{</code> and <code>}</code> open and close a group (struct, array, flexible length);</li>
 * <li><code>true</code>, <code>false</code>: Boolean;</li>
 * <li>integers, decimal or hexadecimal (<code>0x1F</code>), optionally signed: BigInteger;</li>
 * <li>floats (<code>1.5</code>, <code>-2e3</code>, <code>1.0f</code>): Double;</li>
 * <li>character literals (<code>'a'</code>, <code>'\n'</code>, <code>'\101'</code>): Character;</li>
 * <li>quoted strings with the escapes of {@link StringHelper#unwrapString(String)}: String;</li>
 * <li>identifiers (letters, digits, '_'): String.</li>
 * </ul>
 * Whitespace, ',' and ';' separate symbols. At the end of the input EOF is returned (with
 * {@link #yylength()} 0). A character that starts no symbol raises an IOException.
 */
public class Scanner extends ScannerBase
{

  /**
   * Matches an optional sign, then either 0x with hex digits (group 1) or a decimal with optional
   * point, exponent and f/F/d/D suffix; a lone sign or point does not match, because at least one
   * digit is required.
   */
  private static final Pattern NUMBER = Pattern.compile(
      "[+-]?(?:(0[xX][0-9a-fA-F]+)|(?:[0-9]+\\.?[0-9]*|\\.[0-9]+)(?:[eE][+-]?[0-9]+)?[fFdD]?)");

  private final Reader m_reader;

  /** The whole input; read at the first call of {@link #nextSymbol()}. */
  private String m_input;

  private int m_pos;

  /** Start and end (exclusive) of the last symbol's text in m_input. */
  private int m_start;
  private int m_end;


  public Scanner(InputStream in)
  {
    this(new InputStreamReader(in));
  }


  public Scanner(Reader in)
  {
    m_reader = in;
  }


  /**
   * Reads the next symbol.
   *
   * @return the symbol; EOF (repeatedly) at the end of the input
   * @throws IOException if the input cannot be read or holds a character that starts no symbol
   */
  public Symbol nextSymbol() throws IOException
  {
    if (m_input == null)
    {
      readInput();
    }
    while (m_pos < m_input.length() && isSeparator(m_input.charAt(m_pos)))
    {
      m_pos++;
    }
    // The span is emptied before the EOF check, so at the end yylength is 0 and yytext is empty.
    m_start = m_pos;
    m_end = m_pos;
    if (m_pos >= m_input.length())
    {
      return symbol(EOF);
    }

    char l_c = m_input.charAt(m_pos);
    if (l_c == '{')
    {
      return take(1, LBRACE, null);
    }
    if (l_c == '}')
    {
      return take(1, RBRACE, null);
    }
    if (l_c == '"')
    {
      int l_end = findClosingQuote('"');
      // The STRING value is the literal with its quotes passed to unwrap; the span covers the
      // quotes, so yytext shows the raw literal.
      return take(l_end - m_pos, STRING, unwrap(m_input.substring(m_pos, l_end)));
    }
    if (l_c == '\'')
    {
      int l_end = findClosingQuote('\'');
      return take(l_end - m_pos, CHAR, readCharLiteral(m_input.substring(m_pos + 1, l_end - 1)));
    }
    Matcher l_number = NUMBER.matcher(m_input).region(m_pos, m_input.length());
    // Numbers are tried only for a digit, point or sign; when the pattern fails, as for a lone
    // '-', the character falls through to the identifier test and, starting none, ends in the
    // IOException below.
    if (Character.isDigit(l_c) || l_c == '.' || l_c == '-' || l_c == '+')
    {
      if (l_number.lookingAt())
      {
        return readNumber(l_number);
      }
    }
    if (Character.isJavaIdentifierStart(l_c))
    {
      int l_end = m_pos + 1;
      while (l_end < m_input.length() && Character.isJavaIdentifierPart(m_input.charAt(l_end)))
      {
        l_end++;
      }
      String l_text = m_input.substring(m_pos, l_end);
      // Only exact lower-case true and false become BOOLEAN; TRUE stays an IDENTIFIER.
      if ("true".equals(l_text) || "false".equals(l_text))
      {
        return take(l_end - m_pos, BOOLEAN, Boolean.valueOf(l_text));
      }
      return take(l_end - m_pos, IDENTIFIER, l_text);
    }
    throw new IOException("Illegal character '" + l_c + "' at position " + m_pos + " in: " + m_input);
  }


  /**
   * @return length of the text of the last symbol (0 for EOF)
   */
  public int yylength()
  {
    return m_end - m_start;
  }


  @Override
  public char yycharat(int index)
  {
    return m_input.charAt(m_start + index);
  }


  @Override
  public String yytext()
  {
    return m_input.substring(m_start, m_end);
  }


  private void readInput() throws IOException
  {
    StringBuilder l_sb = new StringBuilder();
    char[] l_buf = new char[1024];
    int l_read;
    while ((l_read = m_reader.read(l_buf)) != -1)
    {
      l_sb.append(l_buf, 0, l_read);
    }
    m_input = l_sb.toString();
  }


  private static boolean isSeparator(char c)
  {
    return Character.isWhitespace(c) || c == ',' || c == ';';
  }


  /**
   * Records the span from m_pos to m_pos+length as the current symbol and moves the cursor behind
   * it.
   */
  private Symbol take(int length, int type, Object value)
  {
    m_start = m_pos;
    m_end = m_pos + length;
    m_pos = m_end;
    return symbol(type, value);
  }


  private Symbol readNumber(Matcher number)
  {
    int l_length = number.end() - m_pos;
    String l_text = number.group();
    m_start = m_pos;
    m_end = number.end();
    m_pos = m_end;
    boolean l_negative = l_text.startsWith("-");
    int l_signLength = (l_negative || l_text.startsWith("+")) ? 1 : 0;
    // Group 1 is set only for the hex form; its digits start behind the sign and the 0x, and the
    // sign is applied by negating, so -0x1F gives start 3, digits 1F, value -31.
    if (number.group(1) != null)
    {
      BigInteger l_value = parseBigInteger(l_signLength + 2, l_length, 16);
      return symbol(INTEGER, l_negative ? l_value.negate() : l_value);
    }
    // Any point, exponent or non-digit last character (an f or d suffix) makes a FLOAT: 1.5, 2e3,
    // 7f and 1. become Double, while 42 and -42 become BigInteger.
    boolean l_isFloat = l_text.indexOf('.') >= 0 || l_text.indexOf('e') >= 0 || l_text.indexOf('E') >= 0
        || !Character.isDigit(l_text.charAt(l_text.length() - 1));
    if (l_isFloat)
    {
      return symbol(FLOAT, Double.valueOf(parseDouble(0, l_length)));
    }
    return symbol(INTEGER, parseBigInteger(0, l_length, 10));
  }


  /**
   * @return index behind the closing quote of the literal starting at m_pos
   */
  private int findClosingQuote(char quote) throws IOException
  {
    int l_i = m_pos + 1;
    while (l_i < m_input.length())
    {
      char l_c = m_input.charAt(l_i);
      if (l_c == '\\')
      {
        // A backslash skips the following character, so an escaped quote inside the literal does
        // not close it.
        l_i += 2;
        continue;
      }
      if (l_c == quote)
      {
        return l_i + 1;
      }
      l_i++;
    }
    throw new IOException("Unterminated literal at position " + m_pos + " in: " + m_input);
  }


  private static String unwrap(String quoted) throws IOException
  {
    try
    {
      return StringHelper.unwrapString(quoted);
    }
    catch (java.text.ParseException e)
    {
      throw new IOException(e.getMessage(), e);
    }
  }


  private static Character readCharLiteral(String content) throws IOException
  {
    String l_value = content;
    // An escaped character is wrapped in double quotes and decoded by the string rules, so '\n'
    // and '\101' use the same escapes as strings.
    if (content.startsWith("\\"))
    {
      l_value = unwrap("\"" + content + "\"");
    }
    // After decoding exactly one character must remain; '' and 'ab' raise an IOException.
    if (l_value.length() != 1)
    {
      throw new IOException("Invalid character literal '" + content + "'");
    }
    return Character.valueOf(l_value.charAt(0));
  }
}
