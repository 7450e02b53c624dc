/*
 * Always returns true without touching the session, so it can stand anywhere in a node tree
 * without changing the flow.
 */
package de.galrivio.deployment.broker.executer.nodes.general;

import de.galrivio.deployment.broker.Session;
import de.galrivio.deployment.broker.executer.nodes.ExecutionNode;

/**
 * Does nothing and succeeds; the builder uses it for a state type it can't find.
 */
public class NopNode extends ExecutionNode
{
	public NopNode(String markName)
	{
		super(markName);
	}

	@Override
	public boolean execute(Session session)
	{
		return true;
	}
}
