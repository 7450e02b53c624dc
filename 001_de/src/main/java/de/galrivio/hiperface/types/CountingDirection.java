/*
 * Lists the four counting-direction settings and maps an EEPROM value to one by its declaration
 * position.
 */
package de.galrivio.hiperface.types;

public enum CountingDirection
{
	CCW_EXTERNAL_WIRE_INACTIVE, // 0x00
	CW_EXTERNAL_WIRE_INACTIVE, // 0x01
	EXTERNAL_WIRE_ACTIVE_CW, // 0x02
	EXTERNAL_WIRE_ACTIVE_CCW; // 0x03

	public static CountingDirection fromEEPROMValue(int value)
	{
		for (CountingDirection d : values())
		{
			// Matching uses ordinal, so constant order must match the listed EEPROM values.
			if (d.ordinal() == value)
			{
				return d;
			}
		}
		throw new IllegalArgumentException();
	}
}
