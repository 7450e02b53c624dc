/*
 * Stand-in for com.ftdichip.ftd2xx.Parity of the FTD2xxj FTDI USB driver binding (not on Maven
 * Central): the constant the code uses.
 */
package com.ftdichip.ftd2xx;

/** Parity of the UART. */
public enum Parity {
    EVEN
}
