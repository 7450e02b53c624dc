/*
 * Execution node whose step returns the session's qualify result; the no-argument constructor
 * names the node SystemPrePhase.
 */
package de.galrivio.deployment.broker.executer.nodes.pl05;

import de.galrivio.deployment.broker.Session;
import de.galrivio.deployment.broker.executer.nodes.ExecutionNode;

public class ApprovalNode extends ExecutionNode
{
	public ApprovalNode()
	{
		this("SystemPrePhase");
	}
	
	public ApprovalNode(String name)
	{
		super(name);
	}
	
	@Override
	public boolean execute(Session session)
	{
		return session.qualify();
	}

}
