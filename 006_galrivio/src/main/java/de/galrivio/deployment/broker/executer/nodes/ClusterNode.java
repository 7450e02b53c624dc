/*
 * A node that runs a list of child nodes in order and fails at the first child that fails. Each
 * child is called through run, so its own messages and exception node still apply. print renders
 * it as a body element that wraps the children's elements.
 */
package de.galrivio.deployment.broker.executer.nodes;

import de.galrivio.deployment.broker.Session;

import java.util.ArrayList;
import java.util.List;

/**
 * A body: runs its nodes in the order added and stops at the first that fails.
 */
public class ClusterNode extends ExecutionNode
{
	protected List<ExecutionNode> _nodes = new ArrayList<ExecutionNode>();

	public ClusterNode(String markName)
	{
		super(markName);
	}

	/**
	 * A node the builder could not create (null) is left out.
	 */
	public void addNode(ExecutionNode node)
	{
		if (node != null)
			_nodes.add(node);
	}

	@Override
	public boolean execute(Session session)
	{
		boolean res = true;
		// The loop stops as soon as res is false, so later nodes are skipped, and an empty body
		// succeeds.
		for (int i = 0; res && i < _nodes.size(); i++)
			res = _nodes.get(i).run(session);
		return res;
	}

	@Override
	protected String printNode()
	{
		return "<body name=\"" + escape(getMarkName()) + "\">\n" + printNodes() + printAnnotations() + "</body>\n";
	}

	protected String printNodes()
	{
		String res = "";
		for (ExecutionNode node : _nodes)
			res += node.printNode();
		return res;
	}
}
