/*
 * Logical negation node, always typed BOOL.
 */
package de.galrivio.deployment.broker.dsl.constraint;

import de.galrivio.deployment.broker.Command;
import de.galrivio.deployment.broker.Session;

public class NotOperation implements Node
	{
	private Node _node;

	public NotOperation(Node node)
		{
		_node = node;
		}
	
	@Override
	public Object eval(Session session)
		{
		// True only when the child yields exactly Boolean.FALSE. TRUE, null or any non-Boolean
		// value all give false.
		return Boolean.FALSE.equals(_node.eval(session));
		}

	@Override
	public Command.Type getType()
		{
		return Command.Type.BOOL;
		}

	@Override
	public String print()
		{
		return "!" + _node.print();
		}

	}
