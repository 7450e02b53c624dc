/*
 * Release stage letters that can follow a build number.
 */
package de.galrivio.sopas.framework.sdd.packagexml;

public enum ReleaseType
{
	PREVIEW('P'),
	BETA('B'),
	RELEASE('R');
	
	private static final int FIRST_POSITION = 0; 
	
	private Character m_buildNumberAddition;
	
	private ReleaseType(Character addition)
	{
		m_buildNumberAddition = addition;
	}
	
	/**
	 * Only the first character counts: "B..." gives BETA and "R..." gives RELEASE. Null, empty,
	 * "P" or any other letter gives PREVIEW.
	 */
	public static ReleaseType parseReleaseType(String buildNumberAddition){
		if(buildNumberAddition == null || buildNumberAddition.isEmpty()){
			return PREVIEW;
		}
		char l_firstCharacter = buildNumberAddition.charAt(FIRST_POSITION);
		
		if( BETA.m_buildNumberAddition.equals(l_firstCharacter) ){
			return BETA;
		}
		else if( RELEASE.m_buildNumberAddition.equals(l_firstCharacter) ){
			return RELEASE;
		}
		else{
			return PREVIEW;
		}
	}

	
	/**
	 * Returns the letter, such as "B", not the constant name.
	 */
	@Override
	public String toString()
	{
		return  m_buildNumberAddition.toString();
	}
}
