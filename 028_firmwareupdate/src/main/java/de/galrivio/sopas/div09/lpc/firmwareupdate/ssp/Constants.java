/*
 * Keyword tokens that start SSP header and part lines. Each one includes its trailing colon,
 * because LineParser splits only on spaces: "board: 1" yields the token "board:", which is what
 * gets compared against these.
 */
package de.galrivio.sopas.div09.lpc.firmwareupdate.ssp;

/**
 * All constants are kept here.
 * The following SSP characteristic keywords are recognized.
 */
final class Constants {
    static final String KEYWORD_DEVICE_TYPE = "deviceType:";
    static final String KEYWORD_VERSION = "version:";
    static final String KEYWORD_DOWNLOADER_VERSION = "downloaderVersion:";
    static final String KEYWORD_HW_UPDATE_NUMBER = "hwUpdateNumber:";
    static final String KEYWORD_COMPONENT = "component:";
    static final String KEYWORD_BOARD = "board:";
    static final String KEYWORD_PART = "part:";
}
