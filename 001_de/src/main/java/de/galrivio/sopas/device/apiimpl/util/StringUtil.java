/*
 * Splits a string at every occurrence of a single separator character and keeps empty pieces.
 */
package de.galrivio.sopas.device.apiimpl.util;

import java.util.ArrayList;
import java.util.List;

public class StringUtil
{

    /**
     * We just need a prototype to make toArray() return an array of the right type.
     */
    private static final String[] EMPTY_STRING_ARRAY_PROTOTYPE = new String[0];

    public static String[] tokenize(String path, char separator)
    {
        List<String> l_tokenList = new ArrayList<String>();
        int l_parseIndex = 0;
        int l_delimiterIndex = 0;

        // Loops until indexOf finds no further separator, and the text after the last separator is
        // always added: with '.', "a.b" gives ["a","b"], "a." gives ["a",""], "a..b" gives
        // ["a","","b"] and "" gives [""].
        while (l_delimiterIndex != -1)
        {
            l_delimiterIndex = path.indexOf(separator, l_parseIndex);
            String l_token;
            if (l_delimiterIndex == -1)
            {
                l_token = path.substring(l_parseIndex);
            } else
            {
                l_token = path.substring(l_parseIndex, l_delimiterIndex);
                l_parseIndex = l_delimiterIndex + 1;
            }
            l_tokenList.add(l_token);
        }
        return l_tokenList.toArray(EMPTY_STRING_ARRAY_PROTOTYPE);
    }
}
