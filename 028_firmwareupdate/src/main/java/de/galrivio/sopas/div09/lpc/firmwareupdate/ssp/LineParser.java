/*
 * Turns one header or part line into tokens and drops the comment tail. The SSPHeader and
 * FirmwareHeader builders then read keywords and values by token position.
 */
package de.galrivio.sopas.div09.lpc.firmwareupdate.ssp;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Splits a string into several tokens, using a space delimiter.
 * The # sign is the comment sign for the rest of the line.
 */
final class LineParser {
    private static final String DELIM = " "; // fixed delimiter of the individual terms.
    private static final String COMMENT = "#"; // all chars behind this sign are ignored.

    /**
     * Parses a line.
     * @return List of trimmed tokens.
     */
    List<String> parse(String s) {
        // Only spaces act as delimiters, so a tab stays inside a token and is removed by trim only
        // at the token's ends.
        StringTokenizer l_tok = new StringTokenizer(s, DELIM);
        ArrayList<String> l_ret = new ArrayList<String>();

        while (l_tok.hasMoreTokens()) {
            String l_trimmed = l_tok.nextToken().trim();
            // Only a token that starts with # ends the line: "version: 1.2 # note" gives
            // [version:, 1.2], while "a#b" stays one token.
            if (l_trimmed.startsWith(COMMENT)) { // are we in comment?
                break;
            }
            if (l_trimmed.length() > 0) {
                l_ret.add(l_trimmed);
            }
        }

        return l_ret;
    }
}
