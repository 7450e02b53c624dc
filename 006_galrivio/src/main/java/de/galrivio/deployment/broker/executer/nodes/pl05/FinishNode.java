/*
 * Execution node whose step calls finishLoader on the session and returns that call's boolean
 * outcome.
 */
package de.galrivio.deployment.broker.executer.nodes.pl05;

import de.galrivio.deployment.broker.Session;
import de.galrivio.deployment.broker.executer.nodes.ExecutionNode;

public class FinishNode extends ExecutionNode
{
	public FinishNode(String markName)
	{
		super(markName);
	}
	
	@Override
	public boolean execute(Session session)
	{
		return session.finishLoader();
	}

}
