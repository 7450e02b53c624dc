/*
 * Asks the session to start the loader, passing the session itself as the argument, and returns
 * the session's answer unchanged as the node's result.
 */
package de.galrivio.deployment.broker.executer.nodes.general;

import de.galrivio.deployment.broker.Session;
import de.galrivio.deployment.broker.executer.nodes.ExecutionNode;

/**
 * Puts the device into its loader state; the node's result is the connection's answer.
 */
public class StartLoaderNode extends ExecutionNode
{
	public StartLoaderNode(String markName)
	{
		super(markName);
	}

	@Override
	public boolean execute(Session session)
	{
		return session.startLoader(session);
	}
}
