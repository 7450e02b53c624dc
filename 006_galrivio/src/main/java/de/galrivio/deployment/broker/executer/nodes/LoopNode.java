/*
 * Repeats one child node over the session's units. The source is rewound, then each loaded unit ID
 * gets one run of the body, until a run fails or no unit is left.
 */
package de.galrivio.deployment.broker.executer.nodes;

import de.galrivio.deployment.broker.Session;

/**
 * Runs its body once per unit of the source, from the first unit on, and stops at the first
 * failing run.
 */
public class LoopNode extends ExecutionNode
{
	private ExecutionNode _body;

	public LoopNode(String markName, ExecutionNode body)
	{
		super(markName);
		_body = body;
	}

	@Override
	public boolean execute(Session session)
	{
		boolean res = true;
		session.resetSource();
		while (res && session.loadNextUnitID())
			res = _body == null || _body.run(session);
		return res;
	}

	@Override
	protected String printNode()
	{
		return "<loop name=\"" + escape(getMarkName()) + "\">\n" + (_body == null ? "" : _body.printNode())
				+ printAnnotations() + "</loop>\n";
	}
}
