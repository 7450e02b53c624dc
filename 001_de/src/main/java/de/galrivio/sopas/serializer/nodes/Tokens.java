package de.galrivio.sopas.serializer.nodes;

import de.galrivio.sopas.utils.StringWrapper;

import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

/**
 * Represents an array of tokens. It keeps references to the containig value and
 * the default value.
 * 
 */
final class Tokens {
	private static final Logger LOG = Logger.getLogger(Tokens.class.getName());

	/**
	 * Null means there is no default value.
	 */
	private String m_defVal;
	private final List<String> m_values;

	static final char STRING_BEGIN = '"';
	static final char STRING_END = '"';
	private static final char DEFVAL_BEGIN = '[';
	private static final char DEFVAL_END = ']';
	static final char TOKEN_BEGIN = '{';
	static final char TOKEN_END = '}';
	static final char TOKEN_DELIMITER = ',';

	private Tokens(String defVal, List<String> values) {
		this.m_defVal = defVal;
		this.m_values = values;
	}

	/**
	 * Parses an input string into tokens. A leading token enclosed in
	 * DEFVAL_BEGIN and DEFVAL_END is taken as the default value.
	 * 
	 * @param src
	 *            The source String.
	 * @return The parsed tokens.
	 */
	static Tokens parse(String src) {
		try {
			DataTokenizer l_tokenizer = new DataTokenizer(src);
			String l_token;
			ArrayList<String> l_values = new ArrayList<String>();
			String l_defVal = null;

			// Empty tokens are skipped, so they add no value position.
			while ((l_token = l_tokenizer.nextToken()) != null) {
				if (l_token.isEmpty()) {
					continue;
				}

				// A "[...]" token is the default only if it comes first and only once. A second
				// one, or one after a value, throws.
				if (l_token.charAt(0) == DEFVAL_BEGIN) {
					if (l_values.isEmpty() && l_defVal == null) {
						l_defVal = unwrap(l_token, DEFVAL_BEGIN, DEFVAL_END);
					} else {
						throw new IllegalArgumentException("Unexpected token \"" + l_token
								+ "\"");
					}

				} else {
					l_values.add(l_token);
				}
			}
			// The value list is fixed, and only the default can be changed later through
			// setDefaultValue.
			return new Tokens(l_defVal, Collections
					.unmodifiableList(l_values));
		} catch (ParseException e) {
			throw new IllegalArgumentException(e);
		}
	}

	int getValueCount() {
		return m_values.size();
	}

	boolean hasDefaultValue() {
		if (m_defVal != null)
			return true;
		else
			return false;
	}

	String getDefaultValue() {
		return m_defVal;
	}

	void setDefaultValue(String defVal) {
		m_defVal = defVal;
	}

	/**
	 * Positions beyond the explicit values fall back to the default. With values {"1","2"} and
	 * default "0", position 5 yields "0". Without a default it yields null.
	 */
	String getValueFor(int pos) {
		if (pos < getValueCount()) {
			return m_values.get(pos);
		} else if (hasDefaultValue()) {
			return m_defVal;
		} else {
			return null;
		}
	}

	public String toString() {
		return toString(this);
	}

	static String toString(Tokens tokens) {
		// With default "0" and values "1","2", this gives "{[0],1,2}". Without a default it gives
		// "{1,2}". Values are appended as stored, without quoting.
		StringBuffer l_ret = new StringBuffer();
		
		l_ret.append(TOKEN_BEGIN);
		if (tokens.getDefaultValue() != null) {
			l_ret.append(DEFVAL_BEGIN).append(tokens.getDefaultValue()).append(DEFVAL_END);
		}
		for (int i = 0; i < tokens.getValueCount(); i++) {
			// The delimiter also separates the default from the first value.
			if (i > 0 || tokens.hasDefaultValue()) {
				l_ret.append(TOKEN_DELIMITER);
			}
			l_ret.append(tokens.getValueFor(i));
		}
		l_ret.append(TOKEN_END);
		
		return l_ret.toString();
	}
	
 
	/**
	 * Unescapes and returns a string value.
	 * 
	 * @return The unescaped string without escape chars.
	 * @param encoding The desired encoding or <code>null</code>.
	 */
	static String unwrapString(String token, Charset encoding) {
		try {
			// StringWrapper's unescaping is tried first. On a ParseException the quote characters
			// are only stripped, and a token that is not quoted then throws
			// IllegalArgumentException.
			return StringWrapper.unwrap(cleanupStringValue(token, encoding));
		} catch (ParseException e) {
			return unwrap(cleanupStringValue(token, encoding), STRING_BEGIN, STRING_END);
		}
	}

	/**
	 * Removes the begin and end characters of a token.
	 * 
	 * @param token Token that is to be unwrapped.
	 * @param firstChar Expected first character.
	 * @param lastChar Expected last character.
	 * @return The inner part of the string.
	 */
	private static String unwrap(String token, char firstChar, char lastChar) {
		// The token must be non-empty, or charAt(0) throws StringIndexOutOfBoundsException. parse
		// never passes an empty token.
		if (firstChar == token.charAt(0) && lastChar == token.charAt(token.length() - 1)) {
			return token.substring(1, token.length() - 1);
		}

		throw new IllegalArgumentException("Unexpected character in token: \"" + token
				+ "\"");
	}

	/**
	 * Checks, if a string contains tokens.
	 * 
	 * @param s String to check.
	 * @return <code>true</code> if the string is enclosed in TOKEN_BEGIN and
	 *         TOKEN_END, <code>false</code> otherwise.
	 */
	public static boolean containsTokens(String s) {
		// The string must be non-empty, or charAt(0) throws StringIndexOutOfBoundsException.
		if (s.charAt(0) == TOKEN_BEGIN && s.charAt(s.length() - 1) == TOKEN_END) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Purges a string without the illegal characters for a given charset. If
	 * the string contains illegal characters, the missing characters are
	 * replaced with an underscore and an according message logged to the
	 * logger.
	 * 
	 * @param s
	 *            String to be cleaned up.
	 * @param encoding
	 *            The charset that the string is supposed to be translatable to.
	 * @return A String that only contains legal characters.
	 */
	private static String cleanupStringValue(String s, Charset encoding) {
		if (encoding == null) {
			// A null charset falls back to ISO-8859-15.
			encoding = Charset.forName("ISO-8859-15");
		}

		CharsetEncoder l_encoder = encoding.newEncoder();
		
		synchronized (l_encoder) {
			// A null string is returned as is. Each char that cannot be encoded on its own becomes
			// '_', and the length is kept. A character outside the BMP therefore turns into two
			// underscores.
			if (s != null && !l_encoder.canEncode(s)) {
				LOG.warning("The string value <" + s + "> contains illegal characters");

				StringBuffer l_sb = new StringBuffer(s);
				for (int i = 0; i < s.length(); i++) {
					if (!l_encoder.canEncode(s.charAt(i))) {
						l_sb.setCharAt(i, '_');
					}
				}
				return l_sb.toString();
			}

			return s;
		}
	}

}
