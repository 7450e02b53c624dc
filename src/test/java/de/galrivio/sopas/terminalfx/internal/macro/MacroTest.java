/*
 * Feeds macro text to setMacroContent and compares the parsed commands with a list built by
 * MacroBuilder, once for each syntax. It also checks that rejected text leaves the earlier content
 * and commands in place.
 */
package de.galrivio.sopas.terminalfx.internal.macro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import de.galrivio.sopas.terminalfx.internal.macro.parser.MacroFormat;
import de.galrivio.sopas.terminalfx.internal.macro.player.commands.MacroBuilder;

import org.junit.Test;

/**
 * T-04: a macro typed in the profile editor, in either syntax, becomes the command list the player runs.
 */
public class MacroTest {

	@Test
	public void powerSyntaxIsParsedIntoCommands() throws Exception {
		Macro macro = new Macro("Ident", MacroFormat.MACRO);
		// Traced against the expected list: "#0D" becomes a carriage return and the blank line
		// adds nothing. The "$X" bytes are joined without spaces, and "##" in "$A" text becomes
		// "#" with the extra space dropped. "$R" waits 3000 ms and "$C" adds no command.
		macro.setMacroContent("sRN DeviceIdent#0D\r\n\r\n$W 50\n$X 02 73 52 4e\n$A  ##1\n$R\n$P\n$C note\n$L\n");

		assertEquals(new MacroBuilder().addSendAsciiTelegram("sRN DeviceIdent\r").addSleep(50).addSendHexTelegram("0273524e")
				.addSendAsciiTelegram("#1").addWaitForResponse(3000).addPause().addGotoStart().toCommandList(), macro.getCommands());
	}

	@Test
	public void xmlSyntaxIsParsedIntoCommands() throws Exception {
		Macro macro = new Macro("Loop", MacroFormat.XML);
		macro.setMacroContent("<Macro name=\"Loop\"><Telegram delaybefore=\"20\" delayafter=\"0\">sRN A</Telegram>"
				+ "<Loop repeat=\"3\"><Telegram>sMN B</Telegram></Loop></Macro>");

		// A telegram without delay attributes gets a 100 ms sleep after it and none before.
		// delayafter="0" adds no sleep at all.
		assertEquals(new MacroBuilder().addSleep(20).addSendAsciiTelegram("sRN A").addBeginLoop(3).addSendAsciiTelegram("sMN B")
				.addSleep(100).addEndLoop().toCommandList(), macro.getCommands());
	}

	@Test
	public void faultyContentIsRefusedAndOldCommandsStay() throws Exception {
		Macro macro = new Macro("Keep", MacroFormat.MACRO);
		macro.setMacroContent("$W 10");
		for (String bad : new String[] { "$X 123", "$X 0G", "$W soon", "$A" }) {
			try {
				macro.setMacroContent(bad);
				fail(bad);
			}
			catch (Exception e) {
				assertEquals("$W 10", macro.getMacroContent());
			}
		}
		// Switching the format does not reparse, so the power-syntax commands from "$W 10" must
		// survive the failed XML parse unchanged.
		macro.setMacroFormat(MacroFormat.XML);
		try {
			macro.setMacroContent("<Macro><Telegram>x</Telegram></Macro>");
			fail("Macro without name");
		}
		catch (Exception e) {
			assertEquals(new MacroBuilder().addSleep(10).toCommandList(), macro.getCommands());
		}
	}
}
