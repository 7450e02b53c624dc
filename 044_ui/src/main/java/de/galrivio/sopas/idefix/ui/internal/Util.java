package de.galrivio.sopas.idefix.ui.internal;

/**
 *  Class with static utility methods for the panels.
 */
final class Util
{
  /**
   * Removes every character outside the ASCII range (0..127), e.g. "Übersicht" gives "bersicht".
   *
   * @param p_text the text.
   * @return the text with only its ASCII characters.
   */
  static String removeNonAscii(String p_text)
  {
    return p_text.replaceAll("[^\\x00-\\x7F]", "");
  }

  private Util()
  {
  }
}
