/*
 * Describes a byte range in an EEPROM as an offset and a length, fixed once built. Named constants
 * give the known fields, and create builds any other range, as EEPROMCheckSum does for its checked
 * blocks and checksum bytes. Nothing checks that offset or length are positive, or that ranges
 * stay apart; several constants overlap or repeat.
 */
package de.galrivio.sopas.scl.hiperface;

public class EEPROMPosition {
   public final static EEPROMPosition PART_NUMBER = new EEPROMPosition(192, 7);
   public final static EEPROMPosition TYPE = new EEPROMPosition(176, 16);
   public final static EEPROMPosition TYPE_OPTIONAL_1CHAR = new EEPROMPosition(203, 1);
   /**
    * Both optional type constants start at 203; the 2-char one also covers 204.
    */
   public final static EEPROMPosition TYPE_OPTIONAL_2CHAR = new EEPROMPosition(203, 2);
   public final static EEPROMPosition PROGRAMMABLE_FLAG = new EEPROMPosition(207, 1);
   public final static EEPROMPosition SERIAL_NUMBER_A_SHORT = new EEPROMPosition(56, 5);
   public final static EEPROMPosition SERIAL_NUMBER_A_LONG = new EEPROMPosition(56, 9);
   public final static EEPROMPosition SERIAL_NUMBER_B = new EEPROMPosition(199, 4);
   public final static EEPROMPosition NUMBER_OF_LINES = new EEPROMPosition(33, 3);
   /**
    * An alias, not a copy: it is the same object as NUMBER_OF_LINES, offset 33, length 3.
    */
   public final static EEPROMPosition NUMBER_OF_STEPS_PER_REVOLUTION = NUMBER_OF_LINES;
   /**
    * ZERO_PULSE_WIDTH has the same offset and length but is a separate instance, and equals is not
    * overridden, so the two objects compare unequal; compare getOffset and getLength instead.
    */
   public final static EEPROMPosition ELECTRICAL_ZERO_PULSE_WIDTH = new EEPROMPosition(8, 1);
   public final static EEPROMPosition CODE_0 = new EEPROMPosition(73, 1);
   public final static EEPROMPosition NUMBER_SET = new EEPROMPosition(160, 8);
   public final static EEPROMPosition SI_OFF_SYNC = new EEPROMPosition(135, 1);
   /**
    * COUNTING_DIRECTION also names byte 167, which is the last byte of NUMBER_SET (160 to 167).
    */
   public final static EEPROMPosition FLAG_REGISTER = new EEPROMPosition(167, 1);
   public final static EEPROMPosition SINGLE_MULTI = new EEPROMPosition(146, 1);
   public final static EEPROMPosition FILTER_BIT = new EEPROMPosition(7, 1);
   public final static EEPROMPosition SSI_CLOCK = new EEPROMPosition(139, 4);
   /**
    * Offset 12 for 24 bytes covers 12 to 35, which takes in ENVTS_BIT at 15 and NUMBER_OF_LINES at
    * 33 to 35; 24 is also the size of the block ICLYConfig.getConfigData returns.
    */
   public final static EEPROMPosition STEPS_0X0C = new EEPROMPosition(0xc, 24);
   public final static EEPROMPosition ZERO_PULSE_WIDTH = new EEPROMPosition(8, 1);
   public final static EEPROMPosition SSI_CLOCK_MULTIBITRES = new EEPROMPosition(145, 1);
   public final static EEPROMPosition SSI_CLOCK_SINGLEBITRES = new EEPROMPosition(142, 1);
   public final static EEPROMPosition ENVTS_BIT = new EEPROMPosition(15, 1);
   public final static EEPROMPosition OFFSET_POSITION = new EEPROMPosition(78, 4);
   public final static EEPROMPosition CHECKSUM_OFFSET_POSITION = new EEPROMPosition(82, 1);
   public final static EEPROMPosition ELECTRICAL_INTERFACE = new EEPROMPosition(69, 1);
   public final static EEPROMPosition CHK_RNG_ELECTRICAL_INTERFACE = new EEPROMPosition(66, 6);
   public final static EEPROMPosition CHK_POS_ELECTRICAL_INTERFACE = new EEPROMPosition(72, 1);
   public final static EEPROMPosition COUNTING_DIRECTION = new EEPROMPosition(167, 1);
   public final static EEPROMPosition COUNTING_DIRECTION_LY_REGISTER =   new EEPROMPosition(11, 1);
   
	
   public static EEPROMPosition create (int offset, int length) {
      return new EEPROMPosition (offset, length);
   }
   
	/**
	 * Private, so instances come only from the constants and from create.
	 */
	private EEPROMPosition(int offset, int length) {
      m_offset = offset;
      m_length = length;
   }

	public int getOffset() {
		return m_offset;
	}



	public int getLength() {
		return m_length;
	}

	private final int m_offset;
	private final int m_length;
   
   @Override
   public String toString() {
      // Prints both values in hex with at least two digits, e.g. PART_NUMBER gives m_offset=0xc0,
      // m_length=0x07.
      return String.format("EEPROMPosition [m_offset=0x%02x, m_length=0x%02x]", m_offset, m_length);
   }
	
}
