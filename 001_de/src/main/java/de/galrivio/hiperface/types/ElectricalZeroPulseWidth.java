/*
 * Maps the four zero-pulse width and gating options to their EEPROM values and back.
 */
package de.galrivio.hiperface.types;

public enum ElectricalZeroPulseWidth
{
	ZPW_90_GATED_WITH_CHANNELS_A_AND_B(0x00), ZPW_180_GATED_WITH_CHANNEL_B(0x01), ZPW_180_GATED_WITH_CHANNEL_A(
			0x02), ZPW_270_GATED_WITH_CHANNEL_A_OR_B(0x03);

	private final int m_eepromValue;

	private ElectricalZeroPulseWidth(int eepromValue)
	{
		m_eepromValue = eepromValue;
	}

	public int getEepromValue()
	{
		return m_eepromValue;
	}

	/**
	 * Scans every constant, so 0x02 returns ZPW_180_GATED_WITH_CHANNEL_A; values outside 0x00 to
	 * 0x03 throw IllegalArgumentException.
	 */
	public static ElectricalZeroPulseWidth fromEEPROMValue(int value)
	{
		for (ElectricalZeroPulseWidth e : values())
		{
			if (e.getEepromValue() == value)
			{
				return e;
			}
		}
		throw new IllegalArgumentException();
	}
}
