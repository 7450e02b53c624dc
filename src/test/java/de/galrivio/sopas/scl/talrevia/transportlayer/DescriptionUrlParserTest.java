/*
 * Parses a Local register URL whose file extension is upper case ZIP and checks that the parser
 * still marks it as compressed. The visitor turns the register callback into a string of filename,
 * flag, address and length, and any other URL kind gives a fixed word.
 */
package de.galrivio.sopas.scl.talrevia.transportlayer;

import static org.junit.Assert.assertEquals;

import de.galrivio.sopas.scl.talrevia.transportlayer.DescriptionUrlParser.IUrlVisitor;

import org.junit.Test;

/**
 * Register URLs are matched without regard to case, and so is their compression.
 */
public class DescriptionUrlParserTest {

	@Test
	public void upperCaseZipRegisterUrlIsCompressed() {
		IUrlVisitor visitor = new IUrlVisitor() {
			public String acceptInvalidUrl( String invalidUrl ) { return "invalid"; }
			public String acceptRegisterUrl( String filename, boolean isCompressed, long address, int length, Version version ) {
				return filename + " " + isCompressed + " " + address + " " + length;
			}
			public String acceptWebUrl( String urlMinusSchemaVersion, boolean isCompressed, Version version ) { return "web"; }
			public String acceptFileSystemUrl( String filePath, boolean isCompressed, Version version ) { return "file"; }
		};
		// The address 1A and the length 10 are read as hex, giving 26 and 16; the filename keeps
		// its upper case ZIP.
		assertEquals( "5xx.ZIP true 26 16", DescriptionUrlParser.defaulParser().parse( "Local:5xx.ZIP;1A;10", visitor ) );
	}
}
