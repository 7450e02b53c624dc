package de.galrivio.sopas.firmwaredownload.common;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.filechooser.FileFilter;

/**
 * File filter used in RelGen wizard to filter file names according to a regular
 * expression.
 * 
 */
public class RegExpFileFilter extends FileFilter
{
	/**
	 * Compiled once in the constructor. An invalid expression throws PatternSyntaxException there,
	 * not in accept.
	 */
	private Pattern m_pattern = null;

	/**
	 * Created lazily on the first accept call and reset with each new name after that, so one
	 * matcher serves all calls.
	 */
	private Matcher m_matcher = null;

	private String m_description;

	/**
	 * Creates a case insensitive filter for the given regular expression.
	 * 
	 * @param regExp
	 *            builds the acceptance criteria
	 * @param descr
	 *            the description of this filter
	 * @see RegExpFileFilter#accept(File)
	 */
	public RegExpFileFilter(String regExp, String descr)
	{
		super();
		// CASE_INSENSITIVE alone folds only ASCII letters; UNICODE_CASE extends the folding to
		// other letters.
		m_pattern = Pattern.compile(regExp, Pattern.CASE_INSENSITIVE
				| Pattern.UNICODE_CASE);
		m_description = descr;
	}

	/**
	 * Whether the given file is accepted by this filter.
	 */
	public boolean accept(File file)
	{
		if (m_matcher == null)
		{
			m_matcher = m_pattern.matcher(file.getName());
		} else
		{
			m_matcher.reset(file.getName());
		}

		// Directories are always accepted so the chooser can still navigate. matches() needs the
		// whole name to match: ".*\\.sdv" accepts "FW.SDV" but not "FW.SDV.bak".
		return (file.isDirectory() || m_matcher.matches());
	}

	/**
	 * Returns the human readable description of this filter.
	 */
	public String getDescription()
	{
		return m_description;
	}
}
