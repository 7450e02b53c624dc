/*
 * Names each checksummed EEPROM block as an inclusive address range plus the single byte that
 * holds its checksum, both stored as EEPROMPosition values. The constructors turn the inclusive
 * end address into a length, and the getters hand back the two positions.
 */
package de.galrivio.sopas.scl.hiperface;

public enum EEPROMCheckSum {
	CS_01_IC_LY            (  0,  46,  47),
	CS_05_ENCODER_DATA     ( 66,  71,  72),
	CS_07_POS_OFFSET       ( 78,  81,  82),
	CS_12                  (139, 153, 154),
	CS_14_NUMBER_SET       (160, 167, 168),
	CS_02_MEMORY_AREA      ( 48,  49,  50),
	CS_03_COUNTER          ( 51,  54,  55),
	CS_04_SERIAL_NO        ( 56,  64,  65),
	CS_06_ACCESS_CODE      ( 73,  76,  77),
	CS_08_DF_STATUS        ( 83, 105, 106),
	CS_09                  (107, 114, 115),
	CS_10_OFFSET_AND_AMPLITUDE (116, 133, 134),
	CS_11_SYNCHRONISATION  (135, 137, 138),
	CS_13                  (155, 158, 159);

	private EEPROMCheckSum (int rangeStart, int rangeEnd, int checkSumPosition) {
		// The end address is inclusive, so the length is end minus start plus one:
		// CS_05_ENCODER_DATA (66, 71, 72) checks 6 bytes from offset 66, and its checksum is the
		// 1-byte position at 72.
		this (EEPROMPosition.create (rangeStart, rangeEnd - rangeStart + 1), checkSumPosition);
	}
	
	private EEPROMCheckSum (EEPROMPosition checkedRange, int checkSumPositionStart) {
		m_checkedRange = checkedRange;
		m_checkSumPosition = EEPROMPosition.create(checkSumPositionStart, 1); 
	}
	
	@Override
	public String toString() {
		return "EEPROMCheckSum [m_checkedRange=" + m_checkedRange
				+ ", m_checkSumPosition=" + m_checkSumPosition + "]";
	}



	public EEPROMPosition getCheckedRange() {
		return m_checkedRange;
	}

	public EEPROMPosition getCheckSumPosition() {
		return m_checkSumPosition;
	}

	private final EEPROMPosition m_checkedRange;
	private final EEPROMPosition m_checkSumPosition;
}
