/*
 * Stand-in for com.ftdichip.ftd2xx.DataBits of the FTD2xxj FTDI USB driver binding (not on Maven
 * Central): the constant the code uses.
 */
package com.ftdichip.ftd2xx;

/** Number of data bits of the UART. */
public enum DataBits {
    DATA_BITS_8
}
