/*
 * String literal leaf: it returns its text as is and is typed STRING.
 */
package de.galrivio.deployment.broker.dsl.constraint;

import de.galrivio.deployment.broker.Command;
import de.galrivio.deployment.broker.Session;

public class StringNode implements Node
	{
	private String _val;
	
	public StringNode(String val)
		{
		_val = val;
		}

	@Override
	public Object eval(Session session)
		{
		return _val;
		}

	@Override
	public Command.Type getType()
		{
		return Command.Type.STRING;
		}

	@Override
	public String print()
		{
		// Wrapped in single quotes, so abc prints as 'abc'.
		return "'" + _val + "'";
		}
	}
