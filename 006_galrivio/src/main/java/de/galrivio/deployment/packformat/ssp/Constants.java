/*
 * Keywords that open header and part lines. Each ends in a colon, which FlexSSPHeader strips to
 * form global keys, so "deviceType:" becomes "deviceType".
 */
package de.galrivio.deployment.packformat.ssp;

/*
 * Common file format constants.
 */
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
