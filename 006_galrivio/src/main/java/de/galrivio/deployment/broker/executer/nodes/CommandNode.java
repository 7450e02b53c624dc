/*
 * Executes one Command through the Session and turns the result into success or failure; print
 * renders it as a do element holding the command's string form.
 */
package de.galrivio.deployment.broker.executer.nodes;

import de.galrivio.deployment.broker.Command;
import de.galrivio.deployment.broker.Session;

/**
 * Sends one command to the device. A Boolean result is the outcome; any other result counts as
 * success unless it is null or "" (what the connection returns when the call failed).
 */
public class CommandNode extends ExecutionNode
{
	private Command _command;

	public CommandNode(String markName, Command command)
	{
		super(markName);
		_command = command;
	}

	@Override
	public boolean execute(Session session)
	{
		Object res = session.executeCommand(_command);
		if (res instanceof Boolean)
			return (Boolean) res;
		// For example, Boolean.FALSE fails, an Integer 0 succeeds, and null or an empty String
		// fails.
		return res != null && !"".equals(res);
	}

	@Override
	protected String printNode()
	{
		return "<do name=\"" + escape(getMarkName()) + "\" command=\"" + escape(String.valueOf(_command)) + "\">\n"
				+ printAnnotations() + "</do>\n";
	}
}
