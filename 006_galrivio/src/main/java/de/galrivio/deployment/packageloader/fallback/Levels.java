/*
 * Maps user-level names to numeric index strings offset by two, and maps indices back to names.
 */
package de.galrivio.deployment.packageloader.fallback;

public class Levels 
{
	private static String [] _levels= {
		"Maintenance","Authorized Client",
		"Service","Sick Service","Production",
		"Developer"};
	
	public static String getRealLevelIndex(String sLevel)
	{
		for (int i = 0; i < _levels.length; i++)
		{
			if (sLevel.toLowerCase().equals(_levels[i].toLowerCase()))
			{
				// The match is case-insensitive; for example, "service" is at index 2 and yields
				// "4". No match yields an empty string.
				return Integer.toString(i+2);
			}
		}
		return "";
	}
	
	public static String getLevelName(int i)
	{
		if ((i >= 0)&&(i < _levels.length))
		{
			return _levels[i];
		}
		// An out-of-range index falls back to the first name.
		return _levels[0];
	}
}
