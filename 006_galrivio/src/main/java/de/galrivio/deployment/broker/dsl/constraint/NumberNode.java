/*
 * Numeric literal leaf: it returns its stored value unchanged and is typed NUMBER.
 */
package de.galrivio.deployment.broker.dsl.constraint;

import de.galrivio.deployment.broker.Command;
import de.galrivio.deployment.broker.Session;

public class NumberNode implements Node
	{
	private Number _val;

	public NumberNode(Number obj)
		{
		_val = obj;
		}

	@Override
	public Object eval(Session session)
		{
		return _val;
		}

	@Override
	public Command.Type getType()
		{
		return Command.Type.NUMBER;
		}

	@Override
	public String print()
		{
		// Printed with a # prefix, so 5 prints as #5.
		return "#" + _val;
		}

	}
