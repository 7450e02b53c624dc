package de.galrivio.sopas.terminalfx.internal.macro.player.commands;

import java.util.ArrayList;
import java.util.List;

/**
 * Used to create macros. One instance should only used to create one macro, use this builder's methods to add each
 * macro command for this macro.
 */
public class MacroBuilder {

	/**
	 * Commands are kept in the order the add methods are called; that order is the macro's order.
	 */
	private ArrayList<IMacroCommand> m_operations = new ArrayList<>();

	/**
	 * Adds a telegram to be sent in ASCII-format as macro command to this builder.
	 * 
	 * @param telegramData the telegram in ASCII-format to be sent to the device
	 * @return this MacroBuilder's instance allowing chaining macro's commands
	 */
	public MacroBuilder addSendAsciiTelegram(String telegramData) {
		// The text is stored as given; nothing here checks its format.
		m_operations.add(new CmdSendAsciiTelegram(telegramData));
		return this;
	}

	/**
	 * Adds a telegram to be sent in hex-format as macro command to this builder.
	 * 
	 * @param telegramData the telegram in hex-format to be sent to the device
	 * @return this MacroBuilder's instance allowing chaining macro's commands
	 */
	public MacroBuilder addSendHexTelegram(String telegramData) {
		m_operations.add(new CmdSendHexTelegram(telegramData));
		return this;
	}

	/**
	 * Adds a goto start to let Macro jump back to it's first command as macro command to this builder.
	 * 
	 * @return this MacroBuilder's instance allowing chaining macro's commands
	 */
	public MacroBuilder addGotoStart() {
		m_operations.add(new CmdGotoStart());
		return this;
	}

	/**
	 * Adds a wait for response instruction with given timeout as macro command to this builder.
	 * 
	 * @param timeoutInMs the number of milliseconds for timeout
	 * @return this MacroBuilder's instance allowing chaining macro's commands
	 */
	public MacroBuilder addWaitForResponse(long timeoutInMs) {
		// The long is boxed to Long for CmdWaitForResponse; addSleep does the same for CmdSleep.
		m_operations.add(new CmdWaitForResponse(timeoutInMs));
		return this;
	}

	/**
	 * Adds a pause as macro command to this builder.
	 * 
	 * @return this MacroBuilder's instance allowing chaining macro's commands
	 */
	public MacroBuilder addPause() {
		m_operations.add(new CmdPause());
		return this;
	}

	/**
	 * Adds sleep for given time period (in milliseconds)as macro command to this builder.
	 * 
	 * @param timeInMs the number of milliseconds for sleep/delay
	 * @return this MacroBuilder's instance allowing chaining macro's commands
	 */
	public MacroBuilder addSleep(long timeInMs) {
		m_operations.add(new CmdSleep(timeInMs));
		return this;
	}

	/**
	 * Adds loop start for looping all following macro commands for provided number of times as macro command to this
	 * builder. A loop is terminated using addEndLoop().
	 * 
	 * @param loopCount the number of times to repeat all following macro commands
	 * @return this MacroBuilder's instance allowing chaining macro's commands
	 * @see #addEndLoop()
	 */
	public MacroBuilder addBeginLoop(int loopCount) {
		// The builder does not pair begin and end; nesting follows only from the order of calls.
		m_operations.add(new CmdBeginLoop(loopCount));
		return this;
	}

	/**
	 * Ends a loop started with addBeginLoop(int).
	 * 
	 * @return this MacroBuilder's instance allowing chaining macro's commands
	 * @see #addBeginLoop(int)
	 */
	public MacroBuilder addEndLoop() {
		m_operations.add(new CmdEndLoop());
		return this;
	}

	/**
	 * Returns list of all macro commands added to this builder.
	 * 
	 * @return list of all macro commands added to this builder
	 */
	public List<IMacroCommand> toCommandList() {
		// Returns the builder's own list, not a copy, so commands added afterwards also appear in
		// it.
		return m_operations;
	}
}
