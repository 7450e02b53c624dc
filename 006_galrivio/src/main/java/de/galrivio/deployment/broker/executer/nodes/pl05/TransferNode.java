/*
 * Execution node whose step calls transferCurrentUnit on the session and returns that call's
 * boolean result as its outcome.
 */
package de.galrivio.deployment.broker.executer.nodes.pl05;

import de.galrivio.deployment.broker.Session;
import de.galrivio.deployment.broker.executer.nodes.ExecutionNode;

public class TransferNode extends ExecutionNode
{
	
	public TransferNode(String markName)
	{
		super(markName);
	}
	
	@Override
	public boolean execute(Session session)
	{
		return session.transferCurrentUnit();
	}

}
