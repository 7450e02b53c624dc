/*
 * Execution node whose step calls setCurrentConfigs on the session and returns the boolean that
 * call gives back.
 */
package de.galrivio.deployment.broker.executer.nodes.pl05;

import de.galrivio.deployment.broker.Session;
import de.galrivio.deployment.broker.executer.nodes.ExecutionNode;

public class UnitConfigNode extends ExecutionNode
{
	public UnitConfigNode(String markName)
	{
		super(markName);
	}
	
	@Override
	public boolean execute(Session session)
	{
		return session.setCurrentConfigs();
	}

}
