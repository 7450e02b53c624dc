/*
 * Hands the connection to the session and uses the session's success flag unchanged as the node
 * result. The node keeps no state of its own besides its mark name.
 */
package de.galrivio.deployment.broker.executer.nodes.general;

import de.galrivio.deployment.broker.Session;
import de.galrivio.deployment.broker.executer.nodes.ExecutionNode;

/**
 * Connects to the device with the session's settings (and logs in where the device needs it).
 */
public class ConnectNode extends ExecutionNode
{
	public ConnectNode(String markName)
	{
		super(markName);
	}

	@Override
	public boolean execute(Session session)
	{
		return session.connect();
	}
}
