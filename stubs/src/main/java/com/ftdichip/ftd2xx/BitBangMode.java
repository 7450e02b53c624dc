/*
 * Stand-in for com.ftdichip.ftd2xx.BitBangMode of the FTD2xxj FTDI USB driver binding (not on Maven
 * Central): the constant the code uses.
 */
package com.ftdichip.ftd2xx;

/** Bit-bang mode of an FTDI chip. */
public enum BitBangMode {
    ASYNCHRONOUS
}
