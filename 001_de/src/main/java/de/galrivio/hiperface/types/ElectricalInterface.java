/*
 * Maps the encoder's electrical interface setting to and from its EEPROM value.
 */
package de.galrivio.hiperface.types;

public enum ElectricalInterface
{
	TTL_RS422(0x00), HTL_PUSH_PULL(0x01);

	private final int m_eepromValue;

	private ElectricalInterface(int eepromValue)
	{
		m_eepromValue = eepromValue;
	}

	public int getEepromValue()
	{
		return m_eepromValue;
	}

	/**
	 * Scans both constants, so 0x01 yields HTL_PUSH_PULL; any unlisted value throws
	 * IllegalArgumentException.
	 */
	public static ElectricalInterface fromEEPROMValue(int value)
	{
		for (ElectricalInterface e : values())
		{
			if (e.getEepromValue() == value)
			{
				return e;
			}
		}
		throw new IllegalArgumentException();
	}
}
