/*
 * Execution node that reboots through the session, passing a reconnection flag that starts true
 * and can be switched off by a node parameter.
 */
package de.galrivio.deployment.broker.executer.nodes.pl05;

import de.galrivio.deployment.broker.Session;
import de.galrivio.deployment.broker.executer.nodes.ExecutionNode;

public class RebootNode extends ExecutionNode
{
	boolean _reconnection;
	
	public RebootNode(String markName)
	{
		super(markName);
		_reconnection = true;
	}
	
	@Override
	public boolean execute(Session session)
	{
		return session.reboot(_reconnection);
	}
	
	@Override
	public void onSetParameter(String parameter)
	{
		// Only the word false, in any case, turns reconnection off; every other parameter value
		// turns it on.
		_reconnection = !parameter.equalsIgnoreCase("false");
	}

}
