/*
 * Estimates how much heap memory the JVM can still provide and renders a byte count as text in
 * bytes, kilobytes or megabytes.
 */
package de.galrivio.sopas.datalogger.apiimpl.logoutput.file;

import de.galrivio.sopas.resources.ResourceDriver;

import java.math.RoundingMode;
import java.text.DecimalFormat;

final class MemoryHelper {

  private final static ResourceDriver RES = ResourceDriver.getResourceDriver(MemoryHelper.class);

  private static final Runtime RT = Runtime.getRuntime();

  private MemoryHelper() {
  }

  /**
   * Returns the amount of free memory for objects.
   */
  public static long getAvailableMemory() {
    // The heap can still grow up to maxMemory, so the unreserved part is added to the free part of
    // the reserved heap.
    return RT.maxMemory() - RT.totalMemory() + RT.freeMemory();
  }

  public static String memSizeToString(long bytes) {
    if (bytes < 1024.0) {
      return formatImpl(bytes, RES.getString("excelexport.memory.bytes"));
    }
    // Units step by 1024; for example, 1536 bytes becomes 1.5 kilobytes.
    double l_kilobytes = bytes / 1024.0;
    if (l_kilobytes < 1024.0) {
      return formatImpl(l_kilobytes, RES.getString("excelexport.memory.kilobytes"));
    }
    double l_megabytes = l_kilobytes / 1024.0;
    return formatImpl(l_megabytes, RES.getString("excelexport.memory.megabytes"));
  }

  private static String formatImpl(double value, String unit) {
    // The number pattern comes from the resource message, with the unit passed as its argument.
    String l_formatString = RES.getMessage("excelexport.memory.format", unit);
    DecimalFormat l_decimalFormat = new DecimalFormat(l_formatString);
    l_decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
    return l_decimalFormat.format(value);
  }
}
