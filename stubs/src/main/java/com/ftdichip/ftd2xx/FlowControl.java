/*
 * Stand-in for com.ftdichip.ftd2xx.FlowControl of the FTD2xxj FTDI USB driver binding (not on Maven
 * Central): the constant the code uses.
 */
package com.ftdichip.ftd2xx;

/** Flow control of the UART. */
public enum FlowControl {
    NONE
}
