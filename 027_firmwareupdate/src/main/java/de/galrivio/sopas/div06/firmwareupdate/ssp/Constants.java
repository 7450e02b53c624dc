/*
 * Keywords that open each header line, colon included. Builders compare a parsed line's first
 * token against them exactly, so case and colon must both match.
 */
package de.galrivio.sopas.div06.firmwareupdate.ssp;

final class Constants
{
  static final String KEYWORD_DEVICE_TYPE = "deviceType:";
  static final String KEYWORD_VERSION = "version:";
  static final String KEYWORD_DOWNLOADER_VERSION = "downloaderVersion:";
  static final String KEYWORD_HW_UPDATE_NUMBER = "hwUpdateNumber:";
  static final String KEYWORD_COMPONENT = "component:";
  static final String KEYWORD_BOARD = "board:";
  static final String KEYWORD_PART = "part:";
}
