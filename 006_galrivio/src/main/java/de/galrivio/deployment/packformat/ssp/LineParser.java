/*
 * Splits a header line on spaces into non-empty tokens, stopping at the first token that begins
 * with "#".
 */
package de.galrivio.deployment.packformat.ssp;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
	Parses a line into keywords; Ignores comments.
*/
final class LineParser {
	private static final String DELIM = " ";
	private static final String COMMENT = "#";

	List<String> parse(final String s) {
		final StringTokenizer         l_tok = new StringTokenizer(s, DELIM);
		final ArrayList<String>       l_ret = new ArrayList<String>();
		
		while(l_tok.hasMoreTokens()) {
			final String   l_trimmed = l_tok.nextToken().trim();
			// Only a token that starts with "#" ends the line: "a: 1 #x" gives [a:, 1], but "1#x"
			// is kept as one token.
			if(l_trimmed.startsWith(COMMENT)) {
				break;
			} else if(l_trimmed.length() > 0) {
				l_ret.add(l_trimmed);
			}
		}
		return l_ret;
	}
}
