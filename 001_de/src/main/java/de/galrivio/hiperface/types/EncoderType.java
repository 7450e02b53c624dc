/*
 * Classifies an encoder type string into a product family by testing it against each constant's
 * regular expression in declaration order and returning the first match.
 */
package de.galrivio.hiperface.types;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public enum EncoderType
{
	/**
	 * Order matters: UNKNOWN's ".*" matches any string, so it must stay last as the catch-all.
	 */
	AFX60A("AF[MS]60[AIR]-.{2}[MPZ].{7}|AFM60[AIR]-.{2}[KS].{7}"), AFX60B(
			"AF[MS]60B-.{2}[MPZ].{7}|AFM60B-.{2}[KS].{7}"), AFM60A_SSI_INC(
			"AFM60[AIR]-.{2}[LRT].{7}"), AFM60B_SSI_INC("AFM60B-.{2}[LRT].{7}"), AHX36(
			"AH[MS]36[IA]-.{2}P.{7}"), DFS60A("DFS[56][05]A-.{2}[PMZUVW].{6}"), DFS60B(
			"DFS[56][05]B-.{2}[PMZUVW].{6}"), DFS60I("DFS[56][05]I-.{2}[PMZUVW].{6}"), DFS60R(
			"DFS[56][05]R-.{2}[PMZUVW].{6}"), DFS2X("DFS2.A-.{2}P.{8}"), DFV(
			"DFV60[AIR]-.{2}[PMZUVW].{6}"), VFS60A("VFS60A-.{2}P.{6}"), UNKNOWN(
			".*");

	private Pattern m_pattern;

	private EncoderType(String regExp)
	{
		m_pattern = Pattern.compile(regExp);
	}

	private Pattern getPattern()
	{
		return m_pattern;
	}

	public static EncoderType fromTypeString(String s)
	{
		for (EncoderType e : values())
		{
			Matcher matcher = e.getPattern().matcher(s);
			// matches() needs the whole string to fit the pattern, not just a substring.
			if (matcher.matches())
			{
				return e;
			}
		}
		assert (false);
		return UNKNOWN;
	}
}
