package de.galrivio.sopas.div06.firmwareupdate.ssp;

/**
 * This interface defines a range for HardwareNumbers. 
 * All HardwareNumbers in this range are valid for update
 */
public interface IHwRange
{
  /**
   * Returns the minimal range number.
   */
  HwNumber getMinValue();
  
  /**
   * Returns the maximum range number.
   */
  HwNumber getMaxValue();
  
  /**
   * Determines of the given hardware number is inside the range.
   * If so the SICK Service Pack is valid for applying the new firmware to this device
   * @param number - number to test
   * @return true if the given number is inside the range.
   */
  boolean contains(HwNumber number);
}
