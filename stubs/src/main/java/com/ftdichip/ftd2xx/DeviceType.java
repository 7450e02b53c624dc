/*
 * Stand-in for com.ftdichip.ftd2xx.DeviceType of the FTD2xxj FTDI USB driver binding (not on Maven
 * Central): the FTDI chip types the code asks for.
 */
package com.ftdichip.ftd2xx;

/** FTDI chip type. */
public enum DeviceType {
    FT_DEVICE_232R,
    FT_DEVICE_2232C
}
