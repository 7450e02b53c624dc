package de.galrivio.sopas.div09.lpc.firmwareupdate.ui;

import de.galrivio.sopas.resources.ResourceDriver;

import java.awt.FontMetrics;
import java.util.StringTokenizer;

import javax.swing.JTextField;

/**
 * A non editable JTextField for file paths.
 * <p>
 * If the preferred size is set, the text field automatically displays the most interesting part of the path without exceeding the preferred
 * size.
 * </p>
 */
final class FilePathTextField extends JTextField {

	/** the system dependent file separator */
	private static final String DELIM = System.getProperty("file.separator");

	/** the shared resource driver for this package */
	private static final ResourceDriver RES = ResourceDriver.getResourceDriver(FilePathTextField.class);

	/**
	 *
	 * @param a_columns the number of columns
	 */
	public FilePathTextField(final int a_columns) {
		super(a_columns);

		// set non-editable
		super.setEditable(false);
	}

	/**
	 * Inserts ellipsis into the path using the following algorithm:
	 * <ol type="1">
	 * <li>display the whole path</li>
	 * <li>while the text width exceeds the preferred width and more than two tokens would remain do
	 * <ul type="a">
	 * <li>decrement the number of tokens to display</li>
	 * <li>display the first token, the ellipsis sequence and the remaining terminal tokens</li>
	 * </ul>
	 * </li>
	 * </ol>
	 * The full path is set as tooltip text.
	 */
	@Override
	public void setText(String a_text) {
		// The first pass shows the whole path; each further pass drops one token while the text is
		// wider than the preferred width. For "a/b/c/d/e" the passes give "a/b/c/d/e",
		// "a/…/c/d/e", "a/…/d/e"; the loop never goes below the first token, the ellipsis and the
		// last two tokens.
		final FontMetrics l_fontMetrics = getFontMetrics(getFont());
		int i = countTokens(a_text, DELIM);
		do {
			super.setText(insertEllipsis(a_text, i, DELIM));
		} while (--i > 2 && l_fontMetrics.stringWidth(getText()) > getPreferredSize().width);
		// Goes to super because this class's own setToolTipText always throws.
		super.setToolTipText(a_text);
	}

	/**
	 * Not implemented to prevent overriding the tooltip text.
	 */
	@Override
	public void setToolTipText(String a_text) {
		// The tooltip is reserved for the full path set by setText.
		throw new UnsupportedOperationException();
	}

	/**
	 * Counts the number of tokens.
	 *
	 * @return the number of tokens for the specified path using the specified delimiter
	 */
	static int countTokens(final String a_path, final String a_delim) {
		return new StringTokenizer(a_path, a_delim).countTokens();
	}

	/**
	 * Inserts ellipsis sequence. If the path has more than <code>a_tokenCount</code> tokens, the resulting string contains the following
	 * sequence of tokens:
	 * <ol type="1">
	 * <li>first token from specified path</li>
	 * <li>ellipsis (resource String retrieved from property file)</li>
	 * <li>last <code>a_tokenCount - 1</code> tokens from non-empty tokens from specified path</li>
	 * </ol>
	 * Otherwise the path is returned unchanged.
	 *
	 * @param a_path the path
	 * @param a_tokenCount the maximum number of tokens to display
	 * @param a_delim the token delimiter
	 * @return string with inserted ellipsis
	 */
	static String insertEllipsis(final String a_path, final int a_tokenCount, final String a_delim) {
		final StringTokenizer l_tokenizer = new StringTokenizer(a_path, a_delim);
		// StringTokenizer skips empty tokens, so a leading separator is lost in a shortened path:
		// "/x/y/z" with a count of 2 yields "x/…/z".
		if (l_tokenizer.countTokens() <= a_tokenCount) {
			return a_path;
		}
		final StringBuffer ret = new StringBuffer();
		ret.append(l_tokenizer.nextToken());
		ret.append(a_delim);
		ret.append(RES.getString("FilePathTextField.ellipsis"));
		// Skips middle tokens until exactly a_tokenCount - 1 remain to be appended.
		while (l_tokenizer.countTokens() > a_tokenCount - 1) {
			l_tokenizer.nextToken();
		}
		while (l_tokenizer.hasMoreTokens()) {
			ret.append(a_delim).append(l_tokenizer.nextToken());
		}
		return ret.toString();
	}

}
