/*
 * Base of the executor script nodes: subclasses supply execute, and run wraps it with the report
 * message before and, on failure, the failure message and exception node after. Nodes are linked
 * backwards through _prep, and catchUp and print both go back to the start of that chain first, so
 * the oldest node runs or prints first. setParameter stores the text for printing and passes it to
 * onSetParameter. printNode and printAnnotations build the XML-like script text, with every
 * attribute and text value passed through escape.
 */
package de.galrivio.deployment.broker.executer.nodes;

import de.galrivio.deployment.broker.Session;

/**
 * One step of an executor script. Top-level nodes form a chain through their previous node
 * (setPrep): catchUp runs the chain from its start up to this node and stops at the first failure.
 * When a node fails, its failure message is reported and its exception node runs.
 */
public abstract class ExecutionNode
{
	private String _markName;
	/**
	 * The previous node in the top-level chain; null for the first node.
	 */
	private ExecutionNode _prep = null;
	private ExceptionNode _exceptionNode = null;
	private String _reportMessage = null;
	private String _failureMessage = null;
	private String _parameter = null;

	public ExecutionNode(String markName)
	{
		_markName = markName;
	}

	/**
	 * The work of this node; true on success.
	 */
	public abstract boolean execute(Session session);

	/**
	 * Runs the nodes before this one (oldest first) and then this node, as long as all succeed.
	 */
	public boolean catchUp(Session session)
	{
		// The recursion reaches the first node before anything runs, and a failure stops every
		// later node because && skips run; for a chain A, B, C, calling C.catchUp runs A, then B,
		// then C.
		boolean res = _prep == null || _prep.catchUp(session);
		return res && run(session);
	}

	/**
	 * Runs this node alone: reports its message, executes it, and on failure reports the failure
	 * message and runs the exception node. The exception node does not change the result.
	 */
	public boolean run(Session session)
	{
		if (_reportMessage != null)
			session.report(_reportMessage);
		boolean res = execute(session);
		if (!res)
		{
			if (_failureMessage != null)
				session.report(_failureMessage);
			if (_exceptionNode != null)
				_exceptionNode.run(session);
		}
		return res;
	}

	/**
	 * Called with the text of the script's parameter element; nodes that take a parameter
	 * override it. By default the parameter is only kept for print.
	 */
	public void onSetParameter(String parameter)
	{
	}

	public void setParameter(String parameter)
	{
		_parameter = parameter;
		// The value is stored before the hook runs, so an override does not need to call super for
		// the parameter to be printed.
		onSetParameter(parameter);
	}

	public String getMarkName()
	{
		return _markName;
	}

	public void setPrep(ExecutionNode prep)
	{
		_prep = prep;
	}

	public boolean hasExceptionNode()
	{
		return _exceptionNode != null;
	}

	public void setExceptionNode(ExceptionNode exceptionNode)
	{
		_exceptionNode = exceptionNode;
	}

	public void setReportMessage(String message)
	{
		_reportMessage = message;
	}

	public void setFailureMessage(String message)
	{
		_failureMessage = message;
	}

	/**
	 * The script (model file) form of the chain up to this node, as ExecutorBuilder reads it.
	 */
	public String print()
	{
		// Recurses to the start of the chain, so the text lists nodes oldest first, in the same
		// order catchUp runs them.
		return (_prep == null ? "" : _prep.print()) + printNode();
	}

	/**
	 * This node alone; by default a state element whose type is the class name.
	 */
	protected String printNode()
	{
		// getSimpleName gives the class name without its package, for example CommandNode.
		return "<state name=\"" + escape(_markName) + "\" type=\"" + getClass().getSimpleName() + "\">\n"
				+ printAnnotations() + "</state>\n";
	}

	/**
	 * Message, error text, parameter and the node's own exception block.
	 */
	protected String printAnnotations()
	{
		String res = "";
		if (_reportMessage != null)
			res += "<message>" + escape(_reportMessage) + "</message>\n";
		if (_failureMessage != null)
			res += "<errortext>" + escape(_failureMessage) + "</errortext>\n";
		if (_parameter != null)
			res += "<parameter>" + escape(_parameter) + "</parameter>\n";
		// A global handler is skipped here so that it is not repeated under every node it serves.
		if (_exceptionNode != null && !_exceptionNode.isGlobal())
			res += _exceptionNode.printNode();
		return res;
	}

	protected static String escape(String text)
	{
		// & must be replaced first, because doing it later would turn the & of &lt; into &amp;lt;;
		// null gives an empty string, and a<"b" becomes a&lt;&quot;b&quot;.
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
