/*
 * Two ways content is shown: text or hexadecimal bytes.
 */
package de.galrivio.sopas.terminalfx.internal.data;

/**
 * Content type
 */
public enum ContentType {
	ASCII, HEX
}
