/*
 * Defines multicam mode flags as string codes: eight numbered codes, plus automatic and invalid.
 */
package de.galrivio.svs.api.diagnostics;

/**
 * Flags interface for IMulticamMode
 *
 */

public interface IMulticamMode {
    String CODE_1 = "1";
    String CODE_2 = "2";
    String CODE_3 = "3";
    String CODE_4 = "4";
    String CODE_5 = "5";
    String CODE_6 = "6";
    String CODE_7 = "7";
    String CODE_8 = "8";
    String AUTOMATIC = "9";
    /**
     * Only negative code here.
     */
    String INVALID = "-1";
}
