package de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo;

import java.text.ParseException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Tokenizer for the data string of a Struct-like
 * representation surrounded by curly braces.
 *
 */
public class DataTokenizer
{
    private static final Logger LOG = Logger.getLogger (de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo.DataTokenizer.class.getName ());

    /** defines legal delimiters */
    private static final String DELIM = ",;";

    /** defines whitespace */
    private static final String WS = " \t";

    /** string quoting character */
    private static final char QUOTE_CHAR = '"';

    /** bracket definitions */
    private static final char OPEN_BRACKET = '{';
    private static final char CLOSE_BRACKET = '}';

    /** internal state definitions */
    private static final int PARSE_START = 0;
    private static final int PARSE_NORMAL = 1;
    private static final int PARSE_STRING = 2;
    private static final int PARSE_STRUCT = 3;
    private static final int PARSE_DONE = 4;

    /** input data string */
    private String m_data;

    /** holds current state */
    private int m_state = PARSE_START;

    /** internal offset into data */
    private int m_offset = 0;

    
    /**
     * Null data is accepted, and nextToken then returns null at once. Nothing is parsed here, so
     * format errors surface only from nextToken.
     */
    public DataTokenizer (String data) throws ParseException
    {
        m_data = data;
    }


    /**
     * retrieves next Token, possibly surrounded by whitespace.
     * This method expects that the data passed to the constructor
     * is surrounded by curly braces, i.e. an internal struct-like
     * representation.
     * <br>
     * The following characters have a special meaning, and have
     * to be coded when occurring in the data string:
     * <ul>
     * 	<li>,;<ws>{}"
     * </ul>
     *
     * @return the token as a string, null if no further token exists
     *
     * @throws ParseException
     *
     */
    public String nextToken () throws ParseException
    {
        // The token buffer, nesting depth and escape flag are per call; only m_state, m_data and
        // m_offset carry over between calls.
        StringBuffer l_token = new StringBuffer ();
        int l_structLevel = 0;
        char l_literal = 0;
        boolean l_escapeMode = false;

        //...no point parsing something undefined
        if (m_data == null)
        {
            return null;
        }

        //...parse out next token
        while (true)
        {
            //...get next character from data
            if (m_data.length () == 0)
            {
                // Running out of characters before the closing brace is always an error, and the
                // message is named after the state reached.
                try
                {
                    switch (m_state)
                    {
                        case PARSE_START  :
                            throw new ParseException ("opening bracket not found", m_offset);
                        case PARSE_NORMAL :
                            throw new ParseException ("closing bracket not found", m_offset);
                        case PARSE_STRING :
                            throw new ParseException ("string not terminated", m_offset);
                        case PARSE_STRUCT :
                            throw new ParseException ("struct not complete", m_offset);
                        default           :
                            throw new ParseException ("unexpected end of data", m_offset);
                    }
                }
                catch (ParseException ex)
                {
                    LOG.log (Level.WARNING, ex.getMessage ());
                    throw ex;
                }
            }
            // Characters are consumed from the front, and m_offset counts them for the
            // ParseException positions.
            l_literal = m_data.charAt (0);
            m_data = m_data.substring (1);
            ++m_offset;

            //...at state start skip contents until opening bracket
            switch (m_state)
            {
                case PARSE_START  :
                    // Anything before the first '{' is discarded.
                    if (l_literal == OPEN_BRACKET)
                    {
                        m_state = PARSE_NORMAL;
                    }
                    break;

                case PARSE_NORMAL :
                    //...test for char trigger
                    if (l_literal == QUOTE_CHAR)
                    {
                        // An opening quote or brace falls through and is appended below. String
                        // tokens therefore keep their quotes and nested structs keep their braces,
                        // e.g. {1, "x y", {2,3}} yields 1, "x y" and {2,3}.
                        m_state = PARSE_STRING;
                    }
                    if (l_literal == OPEN_BRACKET)
                    {
                        ++l_structLevel;
                        m_state = PARSE_STRUCT;
                    }
                    if (l_literal == CLOSE_BRACKET)
                    {
                        //...end of struct, no further tokens
                        m_state = PARSE_DONE;
                        // m_data is cleared so every later call returns null at the top. "{}"
                        // yields one empty token before that.
                        m_data = null;
                        return l_token.toString ();
                    }
                    //...parse until end of token
                    if (DELIM.indexOf (l_literal) != -1)
                    {
                        // A delimiter ends the token even when it is empty, e.g. {a,,b} yields a,
                        // an empty token, and b.
                        return l_token.toString ();
                    }
                    // Whitespace outside strings is dropped wherever it occurs, so "a b" becomes
                    // "ab".
                    if (WS.indexOf (l_literal) == -1)
                    {
                        l_token.append (l_literal);
                    }
                    break;

                case PARSE_STRING :
                    //...just collect data
                    l_token.append (l_literal);

                    //...check for end quote - failed, if escapechar before
                    if ((l_escapeMode == false) && (l_literal == QUOTE_CHAR))
                    {
                        m_state = PARSE_NORMAL;
                    }
                    // A backslash escapes only the next character, so \" stays inside the string,
                    // while an escaped backslash does not escape the character after it.
                    l_escapeMode = ((l_escapeMode == false) && (l_literal == '\\'));
                    break;

                case PARSE_STRUCT :
                    //...check structure level
                    if (l_literal == OPEN_BRACKET)
                    {
                        ++l_structLevel;
                    }
                    if (l_literal == CLOSE_BRACKET)
                    {
                        --l_structLevel;
                    }

                    //...store and check for exit state
                    l_token.append (l_literal);
                    // Back at depth 0 the whole nested struct has been collected as one token;
                    // delimiters inside it do not split it.
                    if (l_structLevel == 0)
                    {
                        m_state = PARSE_NORMAL;
                    }
                    break;

                case PARSE_DONE :
                    //...return null
                    return null;

                default :
                    // This is reached only if m_state holds a value outside the defined states.
                    LOG.log (Level.SEVERE, "Illegal ParserState: {0}", new Integer (m_state));
                    throw new ParseException ("Illegal ParserState", m_offset);
            }
        }
    }

}
