/*
 * Guards one node with a condition in the Constraint language; the condition is parsed again on
 * every execution and checked against the session.
 */
package de.galrivio.deployment.broker.executer.nodes;

import de.galrivio.deployment.broker.Session;
import de.galrivio.deployment.broker.dsl.Constraint;

/**
 * Runs its node only when the condition (constraint DSL, e.g.
 * "config(global:'appspace')=='true'") holds; otherwise it succeeds without doing anything. A
 * condition that does not parse fails the node.
 */
public class ConditionalNode extends ExecutionNode
{
	private ExecutionNode _node;
	private String _condition;

	public ConditionalNode(String markName, ExecutionNode node, String condition)
	{
		super(markName);
		_node = node;
		_condition = condition;
	}

	@Override
	public boolean execute(Session session)
	{
		Constraint constraint = new Constraint(_condition);
		if (constraint.hasError())
		{
			// The node reports the error and returns false, so run then also reports the failure
			// message and runs the exception node.
			session.report("condition of " + getMarkName() + " has an error: " + _condition);
			return false;
		}
		// Evaluated in this order: a false condition succeeds without running the node, a true
		// condition with no node succeeds, and otherwise the node's run result is returned.
		return !constraint.check(session) || _node == null || _node.run(session);
	}

	@Override
	protected String printNode()
	{
		return "<if name=\"" + escape(getMarkName()) + "\" condition=\"" + escape(_condition) + "\">\n"
				+ (_node == null ? "" : _node.printNode()) + printAnnotations() + "</if>\n";
	}
}
