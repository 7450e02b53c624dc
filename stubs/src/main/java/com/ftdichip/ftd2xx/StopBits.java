/*
 * Stand-in for com.ftdichip.ftd2xx.StopBits of the FTD2xxj FTDI USB driver binding (not on Maven
 * Central): the constant the code uses.
 */
package com.ftdichip.ftd2xx;

/** Number of stop bits of the UART. */
public enum StopBits {
    STOP_BITS_1
}
