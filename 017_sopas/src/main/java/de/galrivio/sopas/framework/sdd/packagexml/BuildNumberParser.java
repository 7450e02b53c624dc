/*
 * Splits a build number string such as "123B" into a numeric part and a release type. Both values
 * are computed once, in the constructor.
 */
package de.galrivio.sopas.framework.sdd.packagexml;

public class BuildNumberParser {
	private static final String RELEASE_TYPE_PART = "$2";
	private static final String BUILD_NUMBER_PART = "$1";
	// leading digits, optionally followed by one release type letter
	private static final String BUILD_NUMBER_EXPRESSION = "^(\\d+)([PBR]{0,1}).*";
	private static final int DEFAULT_BUILD_NUMBER = 0;

	private final int m_buildNumber;
	private final ReleaseType m_releaseType;
	
	public BuildNumberParser(String buildNumber) {
		if(buildNumber == null){
			throw new NullPointerException("null is not allowed as input.");
		}
		
		// Keeps only group 1, so "123B-x" becomes "123". Input without leading digits does not
		// match, so replaceAll returns it unchanged.
		String l_buildNumberPart = buildNumber.replaceAll(BUILD_NUMBER_EXPRESSION, BUILD_NUMBER_PART);
		m_buildNumber = convertToBuildNumber(l_buildNumberPart);
		
		// Group 2 is empty when no P, B or R follows the digits, and parseReleaseType maps empty
		// text to PREVIEW.
		String l_releaseTypePart = buildNumber.replaceAll(BUILD_NUMBER_EXPRESSION, RELEASE_TYPE_PART);
		m_releaseType = ReleaseType.parseReleaseType(l_releaseTypePart);
	}
	
	/**
	 * Any text that is not a valid int yields 0, including a digit run too large for an int.
	 */
	private int convertToBuildNumber(String number){
		try{
			return Integer.parseInt(number);
		}catch(NumberFormatException e){
			return DEFAULT_BUILD_NUMBER;
		}
	}
	
	public int getBuildNumber() {
		return m_buildNumber;
	}

	public ReleaseType getReleaseType() {
		return m_releaseType;
	}

}
