/*
 * Leaf node of the constraint expression tree. It runs its stored Command against the session
 * through CommandInterpreter and takes its type from the command's return type.
 */
package de.galrivio.deployment.broker.dsl.constraint;

import de.galrivio.deployment.broker.Command;
import de.galrivio.deployment.broker.Session;
import de.galrivio.deployment.broker.dsl.CommandInterpreter;

public class Access implements Node
	{
	private Command _cmd;
	
	public Access(Command command)
		{
		_cmd = command;
		}
	
	@Override
	public Object eval(Session session)
		{
		return CommandInterpreter.call(_cmd, session);
		}

	@Override
	public Command.Type getType()
		{
		return _cmd.getReturnType();
		}

	@Override
	public String print()
		{
		return _cmd.toString();
		}
	}
