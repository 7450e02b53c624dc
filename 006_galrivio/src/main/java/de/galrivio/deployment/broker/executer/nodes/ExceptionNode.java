/*
 * A cluster used as a failure handler; unlike ClusterNode it runs every node even after one has
 * failed. A global handler is left out of printAnnotations of the nodes it serves.
 */
package de.galrivio.deployment.broker.executer.nodes;

import de.galrivio.deployment.broker.Session;

/**
 * The handler run when a node fails: all its nodes run in order, also after one of them failed.
 * The global one (Executor) serves every top-level node without a handler of its own.
 */
public class ExceptionNode extends ClusterNode
{
	private boolean _global;

	public ExceptionNode(boolean global, String markName)
	{
		super(markName);
		_global = global;
	}

	public ExceptionNode(String markName)
	{
		this(false, markName);
	}

	public boolean isGlobal()
	{
		return _global;
	}

	/**
	 * True only if every handler node succeeded.
	 */
	@Override
	public boolean execute(Session session)
	{
		boolean res = true;
		for (ExecutionNode node : _nodes)
			res = node.run(session) && res;
		return res;
	}

	@Override
	protected String printNode()
	{
		// An empty handler prints nothing at all.
		return _nodes.isEmpty() ? "" : "<exception>\n" + printNodes() + "</exception>\n";
	}
}
