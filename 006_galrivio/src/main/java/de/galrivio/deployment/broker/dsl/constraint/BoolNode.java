/*
 * Constant true or false leaf of the constraint tree, typed BOOL whatever the session holds.
 */
package de.galrivio.deployment.broker.dsl.constraint;

import de.galrivio.deployment.broker.Command;
import de.galrivio.deployment.broker.Session;

public enum BoolNode implements Node
	{
	TRUE(true),
	FALSE(false);
	
	private Boolean _bool;
	
	BoolNode(boolean b)
		{
		_bool = b;
		}

	@Override
	public Object eval(Session session)
		{
		return _bool;
		}

	@Override
	public Command.Type getType()
		{
		return Command.Type.BOOL;
		}

	@Override
	public String print()
		{
		// Printed with a % prefix, so TRUE prints as %true.
		return "%" + _bool.toString();
		}
	}
